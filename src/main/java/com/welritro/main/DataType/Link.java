/*
 * Holds a named, coded link entry read from JSON, and a null object leaves every field null and
 * isDeptart 0.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Link {
	public int isDeptart;
	public String owned;
	public String code;
	public String name;
	public String type;

	public Link(JSONObject json) {
		if (json != null) {
			this.name = json.optString("name");
			this.code = json.optString("code");
			this.type = json.optString("type");
			this.owned = json.optString("owned");
			this.isDeptart = json.optInt("isDepart");
		}
	}
}
