/*
 * Fetches the departure city list with no request parameters and builds one DCity per entry of
 * message.departcity. The constructor copies type into the inherited type field, because the field
 * declared here shadows it.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.DCity;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartCityApi extends API{
	public String[] keys = new String[]{};
	public String[] value = new String[]{};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute = "/city/departlist.json";
	
	public DCity[] departCityArray;
	public int retCode;
	
	public DepartCityApi(Context context){
		super(context);
		super.type = type;
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	
	/**
	 * The array is as long as the departcity entry count. Index i holds the DCity built from entry
	 * i, and retCode is stored alongside.
	 */
	@Override
	public void parse(JSONObject json){
		retCode = json.optInt("retcode");
		JSONObject message = json.optJSONObject("message");
		
		JSONArray dcity = message.optJSONArray("departcity");
		this.departCityArray = new DCity[dcity.length()];
		
		for (int i = 0; i < dcity.length(); i++){			
			this.departCityArray[i] = new DCity(dcity.optJSONObject(i));
		}
	}
}
