/*
 * Holds a price quote's id, total and creation time. The JSON constructor has no null check, and
 * the no-arg constructor sets an empty id, a total of "0" and a fixed timestamp.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Price {
	public String wleid;
	public String totalPrice;
	public String createTime;

	public Price(JSONObject json) {
		this.wleid = json.optString("wleid");
		this.totalPrice = json.optString("totalprice");
		this.createTime = json.optString("createtime");
	}

	public Price() {
		this.wleid = "";
		this.totalPrice = "0";
		this.createTime = "2013-12-17 05:29:22";
	}
}
