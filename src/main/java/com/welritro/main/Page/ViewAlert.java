/*
 * Marks an alert as viewed by posting uid, uraid and wleid once at construction and keeping only
 * the retcode; failures propagate as exceptions.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAlert {
	
	public int retCode;

	// 请求用的数据
	private String uid;
	private String uraid;
	private String wleid;


	public ViewAlert(String uid,String uraid,String wleid) throws ParseException, IOException, JSONException{
		this.uid = uid;
		this.wleid = wleid;
		// All three ids must be stored before connect, which reads them to build the request.
		this.uraid = uraid;
		connect();
	}
	
	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/alert/viewed.php", new String[]{"uid","uraid","wleid"}, new String[]{uid,uraid,wleid}, WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST);
		JSONObject json = request.getJson();
		this.retCode = json.optInt("retcode");
	}
}
