/*
 * Holds a city's name, code, image and lowest price; the JSON constructor needs a non-null object,
 * and DesCity builds on the empty one.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class City 
{
	public City()
	{}
	
	public City(JSONObject json){
		name = json.optString("name");
		image_url = json.optString("image_url");
		cityCode = json.optString("citycode");	
		lowestPrice = json.optString("lowestprice");			
	}
	
    public String lowestPrice;
    public String name;
    public String image_url;
    public String cityCode;

}
