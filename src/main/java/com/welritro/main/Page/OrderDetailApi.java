/*
 * Requests one order's details by order id. When retcode is 0, it parses the message object into
 * an Order.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Order;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class OrderDetailApi extends API{
	public String[] keys	= new String[]{"orderid"};
	public String[] value	= new String[]{""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String	apiRoute	= "/order/detail.json";

	public int retCode;
	public String error_msg;

	public Order order;

	public OrderDetailApi(Context context) {
		super(context);
	}

	public void setOrderId(String orderid){
		value[0] = orderid;
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	/**
	 * A nonzero retcode sets only error_msg, and order keeps its previous value. A null response
	 * changes nothing, not even retCode.
	 */
	@Override
	public void parse(JSONObject json){
		if (json != null){
			retCode = json.optInt("retcode");
			if (retCode == 0){
				JSONObject message = json.optJSONObject("message");
				order = Order.parse(message);
			} else {
				error_msg = json.optString("error_msg");
			}
		}
	}
}
