/*
 * Fetches a transaction number for an order: setOrderid fills the single value, getData posts it
 * to the app-order route, and parse keeps retcode and the "tn" string from the message.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class TnGetApi extends API{
	
	
	public int retCode;
	public String tn;
	// keys
	public String[] keys = {"orderid"};
	// value
	public String[] value = {""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/pay/unionpaywap/apporder.php";
	
	public TnGetApi(Context context) {
		super(context);
	}
	
	public void setOrderid(String orderid){
		value[0] = orderid;
	}

	@Override
	protected void parse(JSONObject jsonObject) {
		this.retCode = jsonObject.optInt("retcode");
		JSONObject message = jsonObject.optJSONObject("message");
		// A missing "message" object leaves tn null rather than an empty string.
		this.tn = message != null ? message.optString("tn") : null;
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}

}
