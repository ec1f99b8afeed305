/*
 * Sends a vote request for the given wleid during construction and stores only the returned
 * retcode; request or parse errors reach the caller.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class Votes {
	
	public int retCode;

	private String wleid;


	public Votes(String wleid) throws ParseException, IOException, JSONException{
		this.wleid = wleid;
		// connect runs last because it reads wleid.
		connect();
	}
	
	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/weilv/votes.php", new String[]{"wleid"}, new String[]{wleid}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		this.retCode = json.optInt("retcode");
	}
}
