/*
 * Holds one country's visa entry with its price, link and image, built from separate values or
 * from JSON.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class VISA {
	public String countryCode;
	public String countryName;
	public String link;
	public String image;
	public String price;
	
	/**
	 * The logo argument is stored in image.
	 */
	public VISA(String cCode, String cName, String link, String logo, String price){
		this.countryCode = cCode;
		this.countryName = cName;
		this.link = link;
		this.image = logo;
		this.price = price;
	}

	/**
	 * A null object leaves all fields null, and missing keys give empty strings.
	 */
	public VISA(JSONObject jo) {
		if (jo != null) {
			countryCode = jo.optString("countrycode");
			countryName = jo.optString("countryname");
			price = jo.optString("price");
			link = jo.optString("link");
			image = jo.optString("image");
		}
	}
}
