/*
 * Holds a destination country read from JSON; json must be non-null, and order becomes 0 when
 * missing.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class DesCountry {

	public DesCountry(JSONObject json) {
		name=json.optString("cnname");
		countryCode=json.optString("countrycode");
		image_url=json.optString("image");
		order=json.optInt("order");
		type=json.optString("type");
		cityCode=json.optString("citycode");
		

	}

    public String name;
    public String countryCode;
    public String image_url;
    public int order;
    public String type;
    public String cityCode;
}
