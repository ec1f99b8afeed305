/*
 * Copies route fields (city, types, coordinates as text, intro, numbers, transport, country and
 * image) out of a JSON object. Missing keys become empty strings or 0, and a null object leaves
 * strings null and ints 0.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Route {

	public String cityCode;
	public String city;
	public String departType;
	public String arriveType;
	public String lat;
	public String lot;
	public String briefIntro;
	public int routeNo;
	public int newTag;
	public String transportation;
	public String country;
	public String img;

	public Route(JSONObject jsonObject) {
		if (jsonObject != null) {
			cityCode = jsonObject.optString("citycode");
			city = jsonObject.optString("city");
			departType = jsonObject.optString("departtype");
			arriveType = jsonObject.optString("arrivetype");
			// lat and lot stay as strings, so callers parse them when they need numbers.
			lat = jsonObject.optString("lat");
			lot = jsonObject.optString("lot");
			briefIntro = jsonObject.optString("briefintro");
			routeNo = jsonObject.optInt("routeno");
			newTag = jsonObject.optInt("newtag");
			transportation = jsonObject.optString("transportation");
			country = jsonObject.optString("country");
			img = jsonObject.optString("img");
		}
	}
}
