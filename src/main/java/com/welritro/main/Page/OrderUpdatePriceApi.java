/*
 * Posts one order id to the price-update route. setOrderId fills the single value that getData
 * passes on, so it must run before getData.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

public class OrderUpdatePriceApi  extends API {
	public String[] keys	= new String[]{"orderid"};
	public String[] value	= new String[]{""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute	 = "/order/updateprice.json";

	public int retCode;

	public OrderUpdatePriceApi(Context context) {
		super(context);
	}

	public void getData(){
		getData(apiRoute, keys, value);
	}

	public void setOrderId(String orderId){
		value[0] = orderId;
	}
}
