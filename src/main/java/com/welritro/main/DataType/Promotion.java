/*
 * Groups promotions under one date string, building a Promote for each element of "promotelist";
 * promoteList stays null when that key is missing or the object is null.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion {
	public String date;
	public Promote[] promoteList;

	public Promotion(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		date = jsonObject.optString("date");
		JSONArray jsonArray = jsonObject.optJSONArray("promotelist");
		if (jsonArray != null) {
			promoteList = new Promote[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				promoteList[i] = new Promote(jsonArray.optJSONObject(i));
			}
		}
	}

	public Promotion() {
		super();
	}
}
