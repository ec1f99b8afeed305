/*
 * Reads a city code and name from JSON; parse returns null for a null object instead of an empty
 * Stop.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Stop {
	public String cityCode;
	public String cityName;

	public static Stop parse(JSONObject jsonObject) {
		Stop stop = null;
		if (jsonObject != null) {
			stop = new Stop();
			stop.cityCode = jsonObject.optString("citycode");
			stop.cityName = jsonObject.optString("cityname");
		}
		return stop;
	}
}
