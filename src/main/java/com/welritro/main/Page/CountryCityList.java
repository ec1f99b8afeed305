/*
 * Loads the cities of one country code synchronously from /pages/routing/countrycitylist.php,
 * building one City per message entry.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.City;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取国家城市列表
 */
public class CountryCityList {
	private String countryCode;
	public City [] cityList;
	public int retCode;
	/**
	 * Blocks while connect runs, and request and JSON exceptions propagate.
	 */
	public CountryCityList(String countryCode) throws ParseException, IOException, JSONException{
		this.countryCode = countryCode;
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/routing/countrycitylist.php", new String [] {"countrycode"}, new String[]{countryCode}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		retCode = json.optInt("retcode");
		JSONArray array = json.optJSONArray("message");
		// Without an array message, cityList stays null while retCode still holds the reply's
		// value.
		if(array!=null){
			cityList = new City[array.length()];
			for(int i = 0;i<array.length();i++){
				// Non-object entries become null before they reach City.
				JSONObject json2 = array.optJSONObject(i);
				cityList[i] = new City(json2);
			}
		}
	}
}
