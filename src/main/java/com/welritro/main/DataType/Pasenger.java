/*
 * Holds one traveller's name, identity document, country, gender and birth date, read from JSON,
 * filled with sample values or written back to JSON. parse keeps the source JSON text in json.
 * checked is a local selection flag that starts false and is never read from or written to JSON.
 */
package com.welritro.main.DataType;

import org.json.JSONException;
import org.json.JSONObject;

public class Pasenger {
	public String lastName;
	public int travelerId;
	public String firstName;
	public String id_type;
	public String id_typeName;
	public String id_number;
	public String countryName;
	public String countryCode;
	public String gender;
	public String birth;

	/**
	 * Raw text of the object this instance was parsed from. It is "" for the default sample and
	 * null for an instance built from null JSON.
	 */
	public String json;
	private boolean checked=false;

	public static Pasenger parse(JSONObject json) {
		Pasenger pasenger = new Pasenger();
		// A null json yields an empty Pasenger with travelerId 0 rather than null.
		if (json != null) {
			pasenger.travelerId = json.optInt("travelerid");
			pasenger.lastName = json.optString("lastname");
			pasenger.firstName = json.optString("firstname");
			pasenger.id_type = json.optString("id_type");
			pasenger.id_typeName = json.optString("id_typename");
			pasenger.id_number = json.optString("id_number");
			pasenger.countryName = json.optString("countryname");
			pasenger.countryCode = json.optString("countrycode");
			pasenger.gender = json.optString("gender");
			pasenger.birth = json.optString("birth");
			pasenger.json = json.toString();
		}
		return pasenger;
	}
	/**
	 * Creates a new fixed sample traveller on each call.
	 */
	public static Pasenger getDefault(){
		Pasenger pasenger = new Pasenger();

		pasenger.travelerId=3;
		pasenger.lastName="Wang";
		pasenger.firstName="XX";
		pasenger.id_type="TBZ";
		pasenger.id_typeName="TBZ";
		pasenger.id_number="1456875";
		pasenger.countryName="中国台湾";
		pasenger.countryCode="TW";
		pasenger.gender="female";
		pasenger.birth="1972-05-09";
		pasenger.json="";
		return pasenger;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Writes the ten data fields under the same keys that parse reads, so parse can read the
	 * output back. checked and json are not written.
	 */
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("travelerid", travelerId);
			json.put("lastname", lastName);
			json.put("firstname", firstName);
			json.put("id_type", id_type);
			json.put("id_typename", id_typeName);
			json.put("id_number", id_number);
			json.put("countryname", countryName);
			json.put("countrycode", countryCode);
			json.put("gender", gender);
			json.put("birth", birth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
