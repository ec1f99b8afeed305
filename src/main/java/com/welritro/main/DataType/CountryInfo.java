/*
 * Builds a country detail record from one JSON object, copying strings with optString. The arrays
 * links, cityimages and multiTimeZones become arrays of Link, CityImage and TimeZone, and zone,
 * capital and visa become objects. A null object leaves every field at its default, and a missing
 * array leaves its field null rather than empty.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public  class CountryInfo
{

	public CountryInfo(JSONObject json) {
		if (json != null) 
		{
			countryCode = json.optString("countrycode");
			currencyCode = json.optString("currencycode");
			cnName = json.optString("cnname");
			enName = json.optString("enname");
			continent = json.optString("continent");
			continentCode = json.optString("continent_code");
			// JSON keys are case-sensitive, and these use mixed case ("countryZoneCode",
			// "CaptialTimeZone") unlike most others, so they must match that spelling exactly.
			countryZoneCode = json.optString("countryZoneCode");
			countryZoneName = json.optString("countryZoneName");
			timeZoneM = json.optString("timezonem");
			timeZone = json.optString("timezone");
			captialTimeZone = json.optString("CaptialTimeZone");
			cnyrate = json.optString("cnyrate");
			currencycnName = json.optString("currencycnname");
			language = json.optString("language");
			imageUrl = json.optString("image_url");
			cityZone = json.optString("cityzone");
			JSONArray links = json.optJSONArray("links");
			if (links != null) 
			{
				this.links = new Link[links.length()];

				for (int i = 0; i < links.length(); i++) 
					this.links[i] = new Link(links.optJSONObject(i));
			}

			zone = new Zone(json.optJSONObject("zone"));
			isFollowed = json.optBoolean("isfollowed");
			// Capital reads its argument without a null check, so the "capital" key must hold a
			// JSON object.
			capital = new Capital(json.optJSONObject("capital"));
			JSONArray cityimages = json.optJSONArray("cityimages");
			if (cityimages != null) 
			{
				this.cityImages = new CityImage[cityimages.length()];

				for (int i = 0; i < cityimages.length(); i++) 
					this.cityImages[i] = new CityImage(cityimages.optJSONObject(i));
			}
			
			// The local array shares the field's name, so this.multiTimeZones is needed to reach
			// the field.
			JSONArray multiTimeZones = json.optJSONArray("multiTimeZones");
			if (multiTimeZones != null) 
			{
				this.multiTimeZones = new TimeZone[multiTimeZones.length()];

				for (int i = 0; i < multiTimeZones.length(); i++) 
					this.multiTimeZones[i] = new TimeZone(multiTimeZones.optJSONObject(i));
			}
			
			visa = new VISA(json.optJSONObject("visa"));
			visa_url = json.optString("visa_url");
			visa_text = json.optString("visa_text");
			localTime = json.optString("localtime");
			mfw_url = json.optString("mfw_url");
		}
	}

	public VISA visa;
	public TimeZone[] multiTimeZones;
	public Capital capital;
	public boolean isFollowed;
	public Zone zone;
	public Link[] links;
	public CityImage[] cityImages;
	public String visa_url;
	public String visa_text;

	public String countryCode;
	public String currencyCode;
	public String cnName;
	public String enName;
	public String continent;
	public String continentCode;
	public String countryZoneCode;
	public String countryZoneName;
	public String timeZoneM;
	public String timeZone;
	public String cnyrate;
	public String captialTimeZone;
	public String currencycnName;
	public String language;
	public String cityZone;
	public String imageUrl;
	public String localTime;
	public String mfw_url;

	/**
	 * Capital, CityImage and TimeZone are inner classes: each needs an enclosing CountryInfo and a
	 * non-null json.
	 */
	public class Capital {
		public Capital(JSONObject json) {
			cityCode = json.optString("citycode");
			lat = json.optString("lat");
			lot = json.optString("lot");
			imageUrl = json.optString("image_url");
			name = json.optString("name");
		}

		public String cityCode;
		public String lat;
		public String lot;
		public String imageUrl;
		public String name;
	}

	public class CityImage {
		public CityImage(JSONObject json) {
			cityCode = json.optString("citycode");
			imageUrl = json.optString("image_url");
			name = json.optString("name");
		}

		public String cityCode;
		public String imageUrl;
		public String name;
	}

	/**
	 * This TimeZone is the nested class, not java.util.TimeZone, which is not imported here.
	 */
	public class TimeZone {

		public TimeZone(JSONObject json) {
			timezone = json.optString("timezone");
			area = json.optString("area");
			countryCode = json.optString("countrycode");
		}

		public String timezone;
		public String area;
		public String countryCode;
	}
}
