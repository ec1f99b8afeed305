/*
 * Holds a transfer's city and airline read from JSON. Absent keys become empty strings, and a null
 * object leaves all four fields null.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Transfer {
	public String cityCode;
	public String cityName;
	public String airline;
	public String airlineName;

	public Transfer(JSONObject jo) {
		if (jo != null) {
			cityCode = jo.optString("citycode");
			cityName = jo.optString("cityname");
			airline = jo.optString("airline");
			airlineName = jo.optString("airlinename");
		}
	}
}
