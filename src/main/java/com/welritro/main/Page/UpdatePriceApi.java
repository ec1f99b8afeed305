/*
 * Asks for a price refresh of one item by wleid, with "updateprice" fixed at "1", and parses the
 * reply's message into a Weilver.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class UpdatePriceApi extends API{
	
	public int retCode;
	// To return message after parsing the necessary json data 
	public Weilver weilver;
	// keys
	public String[] keys = {"wleid","updateprice"};
	//values
	public String[] value = {"","1"};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute = "/order/updateprice.json";

	
	public UpdatePriceApi(Context context) {
		super(context);
		// The subclass field named type hides the inherited one, so only this assignment changes
		// the inherited field.
		super.type = type;

	}
	
	public void setWleid(String wleid){
		value[0] = wleid;
	}
	
	public void getData(){
		super.getData(apiRoute, keys ,value);
	}
	

	@Override
	public void parse(JSONObject json) {
		this.retCode = json.optInt("retcode");
		this.weilver = new Weilver(json.optJSONObject("message"));
	}
	

}
