/*
 * Builds a city detail record from one JSON object, copying scalar keys with optString, optBoolean
 * and optInt. Each JSON array (links, travelnotes, sights, tag_list) becomes an array of Link,
 * TravelNote, Sight or Tag, with one element per entry. A null object leaves every field at its
 * default. A missing array leaves its field null rather than empty, so callers must null-check the
 * arrays.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public  class CityInfo 
{	
	public CityInfo(JSONObject json)
	{
		if (json != null)
		{
			cityCode = json.optString("citycode");
			zoneOnCity = json.optString("zoneOnCity");
			cityZoneName = json.optString("cityzonename");
			cityZone = json.optString("cityzone");
			countryCode = json.optString("countrycode");
			countryName = json.optString("countryname");
			followsCount = json.optString("followscount");
			name = json.optString("name");
			info = json.optString("info");
			// The "tags" key is read here as a plain string; the separate "tag_list" array is
			// parsed further down into tagList.
			tags = json.optString("tags");
			scenes = json.optString("scenes");
			bookChannel = json.optString("bookchannel");
			isDepartZone = json.optBoolean("isdepartzone");
			timeZone = json.optString("timezone");
			ctripid = json.optString("ctripid");
			lat = json.optString("lat");
			lot = json.optString("lot");
			enName = json.optString("enname");
			continent = json.optString("continent");
			continentCode = json.optString("continent_code");
			imageUrl = json.optString("image_url");
			// The local array shares the field's name, so this.links is needed to reach the field
			// inside this block.
			JSONArray links = json.optJSONArray("links");
			if(links!=null)
			{
				this.links = new Link[links.length()];
				for(int i=0;i<links.length();i++)
					this.links[i] = new Link(links.optJSONObject(i));
			}
			// zone is built even when the key is missing, in which case Zone receives null.
			zone = new Zone(json.optJSONObject("zone"));
			executeTime = json.optString("execute_time");
			mfw_url = json.optString("mfw_url");
			alias = json.optString("alias");
			JSONArray travelnotes = json.optJSONArray("travelnotes");
			if(travelnotes!=null)
			{
				this.travelNotes = new TravelNote[travelnotes.length()];
				for(int i=0;i<travelnotes.length();i++)
					this.travelNotes[i] = new TravelNote(travelnotes.optJSONObject(i));
			}
			JSONArray sights = json.optJSONArray("sights");
			if(sights!=null)
			{
				this.sights = new Sight[sights.length()];
				for(int i=0;i<sights.length();i++)
					this.sights[i] = new Sight(sights.optJSONObject(i));
			}
			// Here tags names the local array, hiding the string field tags for the rest of this
			// block.
			JSONArray tags = json.optJSONArray("tag_list");
			if(tags!=null)
			{
				this.tagList = new Tag[tags.length()];
				for(int i=0;i<tags.length();i++)
					this.tagList[i] = new Tag(tags.optJSONObject(i));
			}		
			isFollowed=json.optBoolean("isfollowed");
			briefIntro=json.optString("briefintro");
			// departorder and arriveorder become 0 when missing.
			departOrder=json.optInt("departorder");
			arriveOrder=json.optInt("arriveorder");
			status=json.optString("status");
		}
	}	
	public boolean isFollowed;
	public Tag[] tagList;
	public Sight[] sights;
	public TravelNote[] travelNotes;
	public String alias;
	public String mfw_url;
	public String executeTime;
	public Zone zone;
	public Link[] links;
	public String cityCode;
	public String zoneOnCity;
	public String cityZoneName;
	public String cityZone;
	public String countryCode;
	public String countryName ;
	public String followsCount;
	public String name;
	public String info;
	public String tags;
	public String scenes;
	public String bookChannel;
	public boolean isDepartZone;
	public String timeZone;
	public String ctripid;
	public String lat;
	public String lot;
	public String enName;
	public String continent;
	public String continentCode;
	public String imageUrl;	
	public String briefIntro;	
	public int departOrder;
	public int arriveOrder;
	public String status;
	
	/**
	 * A non-static inner class, so it can only be created through a CityInfo instance. Its
	 * constructor reads json directly, so each travelnotes entry must be a JSON object.
	 */
	public class TravelNote
	{
		public TravelNote(JSONObject json)
		{
			title=json.optString("title");
			imagePath=json.optString("imagepath");
			link=json.optString("link");
			channelName=json.optString("channelname");
		}
		public String title;
		public String imagePath;
		public String link;
		public String channelName;
	}
	
	
}
