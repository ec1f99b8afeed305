/*
 * Describes one segment of a trip with its cities, airline, type and an optional list of
 * transfers. It is built either from JSON or from six display values.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSegment {
	public String segmentNo;
	public String airlineName;
	public String arriveCityName;
	public String departCityName;
	public String segmentType;
	public String arriveType;
	public String dTime;
	public Transfer[] transferList;
	public String airline;
	public String departCity;
	public String arriveCity;
	public String transType;

	/**
	 * A null json leaves every field null, including transferList.
	 */
	public MainSegment(JSONObject json) {
		if (json != null) {
			this.segmentNo = json.optString("sementno");
			this.airline = json.optString("airlingname");
			this.airlineName = json.optString("airlinename");
			this.departCity = json.optString("departcity");
			this.departCityName = json.optString("departcityname");
			this.arriveCity = json.optString("arrivecity");
			this.arriveCityName = json.optString("arrivecityname");
			this.segmentType = json.optString("segmenttype");
			this.arriveType = json.optString("arrivetype");
			this.transType = json.optString("transtype");
			this.dTime = json.optString("dtime");
			JSONArray array = json.optJSONArray("transferlist");
			// transferList stays null when "transferlist" is absent, and it is an array, possibly
			// empty, when the key is present. Each element that is not an object reaches Transfer
			// as null.
			if (array != null) {
				transferList = new Transfer[array.length()];
				for (int i = 0; i < array.length(); i++) {
					transferList[i] = new Transfer(array.optJSONObject(i));
				}
			}
		}
	}

	/**
	 * Sets only the display fields, so airline, the city codes, dTime and transferList remain
	 * null. transType is set to "" rather than null.
	 */
	public MainSegment(String segmentOrder, String airLineName,
			String arriveCityName, String departCityName, String segType,
			String endType) {
		this.segmentNo = segmentOrder;
		this.airlineName = airLineName;
		this.arriveCityName = arriveCityName;
		this.departCityName = departCityName;
		this.segmentType = segType;
		this.arriveType = endType;
		this.transType = "";
	}

	public MainSegment() {
	}

}
