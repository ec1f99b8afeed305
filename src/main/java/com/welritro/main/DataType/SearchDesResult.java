/*
 * Wraps one destination search hit read from JSON. The one-letter type code decides the kind, and
 * the is-methods test it with null-safe equals, so a missing type makes all four false.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class SearchDesResult {
	public String code;
	public String sightName;
	public String cityName;
	public String countryName;
	public String type;
	public String description;

	/**
	 * json must be non-null, since this constructor has no null check.
	 */
	public SearchDesResult(JSONObject json) {
		code = json.optString("code");
		sightName = json.optString("sightname");
		cityName = json.optString("cityname");
		countryName = json.optString("countryname");
		type = json.optString("type");
		description = json.optString("description");
	}

	public boolean isCity() {
		return "C".equals(type);
	}

	public boolean isSight() {
		return "S".equals(type);
	}

	public boolean isCountry() {
		return "U".equals(type);
	}

	public boolean isNearCity() {
		return "N".equals(type);
	}
}
