/*
 * Creates a preorder for a wleid and keeps the preorderid returned in message when retcode is 0.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class PreOrderApi extends API{
	public String[] keys	= new String[]{"wleid", "sessionguid", "guid"};
	public String[] value	= new String[]{"", "", ""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String	apiRoute	 = "/order/addpreorder.json";

	public int retCode;
	public String preorderId = null;

	public PreOrderApi(Context context) {
		super(context);
	}

	public void setWleid(String wleid){
		value[0] = wleid;
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	/**
	 * preorderId is reset to null on any nonzero retcode, so an id from an earlier call never
	 * survives a failed one, and callers can test it for null.
	 */
	@Override
	public void parse(JSONObject json){
		retCode = json.optInt("retcode");
		
		if (retCode == 0) {
			preorderId = json.optJSONObject("message").optString("preorderid");
		} else {
			preorderId = null;
		}
	}
}
