/*
 * Reads a wleid with its price, time and stock fields from JSON into a Relation.
 */
package com.welritro.main.DataType;

import org.json.JSONException;
import org.json.JSONObject;

public class Relation {

	public String wleid;
	public String latestPrice;
	public String dTime;
	public int stock;

	public static Relation parse(JSONObject jsonObject) {
		Relation relation = null;
		if (jsonObject != null) {
			relation = new Relation();
			// wleid is the one required key: getString throws when it is missing and parse then
			// returns null, as it also does for a null object.
			try {
				relation.wleid = jsonObject.getString("wleid");
			} catch (JSONException e) {
				return null;
			}
			relation.latestPrice = jsonObject.optString("latestprice");
			relation.dTime = jsonObject.optString("dtime");
			relation.stock = jsonObject.optInt("stock");
		}
		return relation;
	}
}
