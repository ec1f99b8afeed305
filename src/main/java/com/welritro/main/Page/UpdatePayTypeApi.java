/*
 * Records the chosen payment type for an order: setPayType fills both values, getData posts them,
 * and parse ignores the reply.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class UpdatePayTypeApi extends API{
	
	// keys
	public String[] keys = {"orderid","paytype"};
	// values
	public String[] value = {"",""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/order/updatepaytype.json";

	
	public UpdatePayTypeApi(Context context) {
		super(context);
	}

	
	public void setPayType(String orderId,String payType){
		value[0] = orderId;
		value[1] = payType;
	}
	
	/**
	 * Returns the pay type last given to setPayType, or the empty string before any call.
	 */
	public String getPayType(){
		return value[1];
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	

	@Override
	public void parse(JSONObject json) {
		
	}
}
