/*
 * Loads a city's main-line routing list synchronously. The constructor stores the city code and
 * the before_id and after_id bounds, then connect sends them to
 * /pages/routing/citymroutinglist.php and builds one CityMainRouting per message entry.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.CityMainRouting;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市主线行程列表
 */
public class CityMRoutingList {
	private String citycode,before_id,after_id;
	public CityMainRouting [] cityMainRoutingList;
	public int retCode;
	/**
	 * Blocks on the request and passes its exceptions to the caller.
	 */
	public CityMRoutingList(String citycode,String before_id,String after_id) throws ParseException, IOException, JSONException{
		this.citycode = citycode;
		this.before_id=before_id;
		this.after_id=after_id;
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/routing/citymroutinglist.php", new String [] {"citycode","before_id","after_id"}, new String[]{citycode,before_id,after_id}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		retCode = json.optInt("retcode");
		JSONArray array = json.optJSONArray("message");
		// When message is not an array the list stays null, so callers must check it.
		if(array!=null){
			cityMainRoutingList = new CityMainRouting[array.length()];
			for(int i = 0;i<array.length();i++){
				JSONObject json2 = array.optJSONObject(i);
				cityMainRoutingList[i] = new CityMainRouting(json2);
			}
		}
	}
}
