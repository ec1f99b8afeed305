/*
 * Maps a destination city's JSON onto City's fields, using cnname as name and logo as image_url;
 * lowestPrice stays null.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class DesCity extends City
{
	public String order;
	
	public DesCity(JSONObject json){
		if(json!=null)
		{
			cityCode=json.optString("citycode");	
			name = json.optString("cnname");
			image_url = json.optString("logo");
			order=json.optString("order");
		}
    }
    
}
