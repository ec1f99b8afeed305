/*
 * Parses booking details from a raw JSON string and keeps that string in the private json field.
 * parse returns null when the text is not valid JSON, so callers must check for null. Missing
 * numeric keys give 0 and missing text keys give "".
 */
package com.welritro.main.DataType;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo {

	public int stock;
	public String endTime;
	public String endDate;
	public String beginTime;
	public String beginDate;
	public String latestPrice;
	public String wleid;
	public int travelerLimitMax;
	
	public static BookInfo parse(String postJson){
		BookInfo obj = new BookInfo();
		try {
			JSONObject json = new JSONObject(postJson);

			obj.wleid = json.optString("wleid");
			obj.latestPrice = json.optString("latestprice");
			obj.beginDate = json.optString("begindate");
			obj.beginTime = json.optString("begintime");
			obj.endDate = json.optString("enddate");
			obj.endTime = json.optString("endtime");
			obj.stock = json.optInt("stock");
			obj.travelerLimitMax = json.optInt("travelerlimit_max");
			obj.json = postJson;
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	private String json = "";
}
