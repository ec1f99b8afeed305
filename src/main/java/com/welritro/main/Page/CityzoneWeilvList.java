/*
 * Loads the Weilver list for a city zone and location synchronously. The constructor stores four
 * parameters, and connect sends them to /pages/weilv/cityzoneweilvlist.php and builds one Weilver
 * per message entry.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityzoneWeilvList {
	private String zonecode,location,new_starttime,next_starttime;
	public Weilver[] weilverList;
	public int retCode;
	/**
	 * Blocks on the network and passes request and JSON exceptions to the caller.
	 */
	public CityzoneWeilvList(String  zonecode,String location,String new_starttime,String next_starttime) throws ParseException, IOException, JSONException{
		this.zonecode = zonecode;
		this.location=location;
		this.new_starttime=new_starttime;
		this.next_starttime=next_starttime;
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException {
		WeilverRequest request = new WeilverRequest("/pages/weilv/cityzoneweilvlist.php", new String[]{"zonecode","location","new_starttime","next_starttime"}
															, new String[]{zonecode,location,new_starttime,next_starttime}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		 retCode = json.optInt("retcode");
		JSONArray array = json.optJSONArray("message");
		// A non-array message leaves weilverList null.
		if(array!=null){
			weilverList = new Weilver[array.length()];
			for(int i = 0;i<array.length();i++){
				// getJSONObject throws JSONException on a non-object entry, which aborts connect
				// and the constructor, unlike the optJSONObject reads in the other list classes.
				JSONObject o = array.getJSONObject(i);
				weilverList[i] = new Weilver(o);
			}
		}
	}
}
