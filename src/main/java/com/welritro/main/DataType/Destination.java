/*
 * Holds a destination city name and order; json must be non-null, and order is 0 when missing.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Destination
{
	   public Destination(JSONObject json){
			cityName = json.optString("cityname");
			order=json.optInt("order");
	    }
	   
    public String cityName;
    public int order;
    
}
