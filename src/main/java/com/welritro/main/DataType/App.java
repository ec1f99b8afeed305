/*
 * Holds one app entry read from JSON; with a null object all fields stay null, and missing keys
 * become empty strings.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class App {

	public String name;
	public String intro;
	public String logo;
	public String link_ios;
	public String link_android;

	public App(JSONObject json){
		
		if (json != null) 
		{
			name = json.optString("name");
			intro = json.optString("intro");
			logo = json.optString("logo");
			link_ios = json.optString("link_ios");
			link_android = json.optString("link_android");
		}
	}
}
