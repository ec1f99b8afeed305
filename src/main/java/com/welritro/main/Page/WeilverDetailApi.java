/*
 * Fetches the detail of one item by wleid and parses the reply's message into a Weilver along with
 * retcode.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class WeilverDetailApi extends API {
    public int retCode;
	public Weilver weilver;
	// keys
	public String[] keys = {"wleid"};
	// value
	public String value[] = {""};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute="/product/detail.json";
	
	public WeilverDetailApi(Context context) {
		super(context);
		// Pushes this class's type into the hidden inherited field of the same name.
		super.type = type;
	}
	
	
	public void setWleid(String wleid){
		value[0] = wleid;
	}
	
	@Override
	public void parse(JSONObject jsonObject) {
		this.retCode = jsonObject.optInt("retcode");
		weilver = new Weilver(jsonObject.optJSONObject("message"));
	}


	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
