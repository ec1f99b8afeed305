/*
 * Fetches the list of payment methods with no parameters and turns each element of the message
 * array into a Payment.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Payment;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentListApi extends API {
	public String[] keys	= new String[]{};
	public String[] value	= new String[]{};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String	apiRoute	= "/order/paymentlist.json";

	public int retCode;

	public Payment[] paymentList;

	public PaymentListApi(Context context) {
		super(context);
		super.type = type;
	}

	public void getData(){
		getData(apiRoute, keys, value);
	}

	/**
	 * The early return keeps the filled array. A null response or a missing message array falls
	 * through to a zero-length array, so paymentList is never null after parse.
	 */
	@Override
	public void parse(JSONObject json){
		if (json != null) {
			JSONArray arr = json.optJSONArray("message");
			if (arr != null) {
				paymentList = new Payment[arr.length()];
				for (int i = 0; i < paymentList.length; i ++) {
					paymentList[i] = Payment.parse(arr.optJSONObject(i));
				}
				return;
			}
		}
		paymentList = new Payment[0];
	}
}
