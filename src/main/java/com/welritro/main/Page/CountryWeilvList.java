/*
 * Loads a country's Weilver list synchronously. The constructor stores the country code and the
 * new_starttime and next_starttime bounds, then connect posts them to
 * /pages/routing/countryweilvlist.php and wraps each message entry in a Weilver.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取国家微旅列表
 */
public class CountryWeilvList {
	private String countrycode,new_starttime,next_starttime;
	public Weilver[] weilverList;
	public int retCode;
	/**
	 * Blocks on the network, and request and JSON exceptions reach the caller.
	 */
	public CountryWeilvList(String countrycode,String new_starttime,String next_starttime) throws ParseException, IOException, JSONException{
		this.countrycode = countrycode;
		this.new_starttime=new_starttime;
		this.next_starttime=next_starttime;
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/routing/countryweilvlist.php", new String [] {"countrycode","new_starttime","next_starttime"}, new String[]{countrycode,new_starttime,next_starttime}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		retCode = json.optInt("retcode");
		JSONArray array = json.optJSONArray("message");
		// A non-array message leaves weilverList null, while retCode is set either way.
		if(array!=null){
			weilverList = new Weilver[array.length()];
			for(int i = 0;i<array.length();i++){
				// Non-object entries reach Weilver as null.
				JSONObject json2 = array.optJSONObject(i);
				weilverList[i] = new Weilver(json2);
			}
		}
	}
}
