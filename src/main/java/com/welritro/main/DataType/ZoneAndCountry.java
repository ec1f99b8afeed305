/*
 * Parses one region and its countries from JSON. zone must be non-null and must contain a
 * country_list array; otherwise the constructor throws a NullPointerException.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 存储一个大区的数据
 */

public class ZoneAndCountry {
	public String zoneCode;
	
	public String followsCount;
	public String name;
	public String zoneImage;
	public boolean isFollowed;
	
	public Country[] countryList;
	
	public ZoneAndCountry(JSONObject zone) {
		followsCount = zone.optString("follows_count");
		name = zone.optString("name");
		zoneImage = zone.optString("zone_image");
		isFollowed = zone.optBoolean("isfollowed");
		zoneCode = zone.optString("zonecode");
		JSONArray array = zone.optJSONArray("country_list");
		countryList = new Country[array.length()];
		for (int i=0; i<array.length(); i++) {
			countryList[i] = new Country(array.optJSONObject(i));
		}
	}
	
	/**
	 * Country is an inner, non-static class, so each instance is created through an enclosing
	 * ZoneAndCountry, as the constructor above does.
	 */
	public class Country{
		public String imageUrl;
		public String cnName;
		public String countryCode;
		
		public Country(JSONObject object) {
			cnName = object.optString("cnname");
			countryCode = object.optString("countrycode");
			imageUrl = object.optString("image_url");
		}
	}
}
