/*
 * Fetches the city list for a tag synchronously. The constructor calls connect, which builds a
 * WeilverRequest, reads its JSON and fills tagCitys with one TagCity per message entry.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.TagCity;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityList {
	private String tag;
	public int retCode;
	/**
	 * Blocks until the request finishes and passes on its parse, I/O or JSON exceptions.
	 */
	public CityList(String tag) throws ParseException, IOException, JSONException{
		this.tag = tag;
		connect();
	}
	public TagCity[] tagCitys;
	private void connect() throws ParseException, IOException, JSONException {
		WeilverRequest request = new WeilverRequest("/pages/routing/citylist.php", new String[]{"tag"}, 
				new String[]{tag}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		retCode = json.optInt("retcode");
		// "message" must be an array. If it is absent, getJSONArray throws a JSONException.
		JSONArray array = json.getJSONArray("message");
		tagCitys = new TagCity[array.length()];
		for(int i = 0;i<array.length();i++){
			// A non-object entry gives null here, and that null is passed to TagCity.
			JSONObject json2 = array.optJSONObject(i);
			tagCitys[i] = new TagCity(json2);
		}
	}
}
