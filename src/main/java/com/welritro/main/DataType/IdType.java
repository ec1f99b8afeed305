/*
 * Describes an identity document type with a display name, a short code, a document number and a
 * selection flag. It can be built from a fixed list or from JSON, and written back to JSON.
 */
package com.welritro.main.DataType;

import org.json.JSONException;
import org.json.JSONObject;

public class IdType {
	public String number;
	public String name;
	public String code;
	public boolean selected;
	public IdType() {

	}
	public IdType(String name, String code) {
		super();
		this.name = name;
		this.code = code;
		this.selected = false;
	}

	/**
	 * Builds a new array of five unselected types on each call, so callers can change selected
	 * without affecting one another.
	 */
	public static IdType[] GetIdTypeList() {
		return new IdType[] { new IdType("护照", "HZ"),
				new IdType("港澳通行证", "GATXZ"), new IdType("台胞证", "TBZ"),
				new IdType("回乡证", "HXZ"), new IdType("台湾通行证", "TWTXZ") };
	}

	public static IdType parse(JSONObject json) {
		IdType idType = new IdType();
		if (json != null) {
			try {
				// getString throws on a missing key, so parsing stops at the first absent key.
				// Fields read before it stay set, and the rest stay null or false.
				idType.code = json.getString("code");
				idType.name = json.getString("name");
				idType.number = json.getString("number");
				idType.selected = json.getBoolean("selected");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return idType;
	}
	public String getJson(){
		JSONObject json = new JSONObject();
		try {
			// A null name, number or code leaves that key out, because org.json's put removes the
			// key for a null value.
			json.put("name", name);
			json.put("number", number);
			json.put("code", code);
			json.put("selected", selected);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
