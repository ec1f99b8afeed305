/*
 * Loads the visa list at construction: connect fetches the route with no parameters, builds one
 * VISA per "message" element, and publishes this object in Constance.visaList. Request errors
 * escape the constructor.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.VISA;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VISAList {
	public int retCode;
	public VISA[] visaList;


	public VISAList() throws ParseException, IOException, JSONException{
		connect();
	}
	
	public void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/visa/list.php", new String[]{}, new String[]{}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		this.retCode = json.optInt("retcode");
		JSONArray arr = json.optJSONArray("message");
		// A missing array counts as empty, giving a zero-length visaList rather than null.
		if (arr == null) arr = new JSONArray();
		visaList = new VISA[arr.length()];
		for(int i = 0;i<arr.length();i++){
			visaList[i] = new VISA(arr.optJSONObject(i));
		}
		// Set only after the list is complete; an exception earlier leaves the shared reference as
		// it was.
		Constance.visaList = this;
	}
}
