/*
 * Holds one weather record for a city read from JSON. The img key fills image and missing keys
 * give empty strings. A null object throws NullPointerException because nothing checks it first.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Weather {
	public String image;
	public String temp;
	public String text;
	public String date;
	public String day;
	public String low;
	public String high;
	public String createTime;
	public String cityCode;

	public Weather(JSONObject jo) {
		image = jo.optString("img");
		temp = jo.optString("temp");
		text = jo.optString("text");
		date = jo.optString("date");
		day = jo.optString("day");
		low = jo.optString("low");
		high = jo.optString("high");
		createTime = jo.optString("createtime");
		cityCode = jo.optString("citycode");
	}
}
