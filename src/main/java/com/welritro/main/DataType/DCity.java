/*
 * Holds a departure city's code, Chinese name and order; json must be non-null, and departorder
 * stays a string.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class DCity 
{
	public DCity(JSONObject json){
		cityCode=json.optString("citycode");
		cnName = json.optString("cnname");
		departOrder=json.optString("departorder");
    }
    
    public String cityCode;//"citycode",
    public String cnName;//"cnname",
    public String departOrder;//"departorder"
    
}
