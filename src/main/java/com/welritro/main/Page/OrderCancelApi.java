/*
 * Posts one order id to the order-cancel route through the inherited getData. setOrderId must run
 * first, because the only value starts empty, and this class adds no response parsing.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

public class OrderCancelApi extends API{
	public String[] keys	= new String[]{"orderid"};
	public String[] value	= new String[]{""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String	apiRoute	= "/order/cancel.json";

	public int retCode;

	public OrderCancelApi(Context context) {
		super(context);
	}

	public void setOrderId(String orderid){
		value[0] = orderid;
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
