/*
 * Gets the WeChat Pay order parameters for an order: setOrderId fills the only value, getData
 * posts it, and parse copies the "message" fields into a PayReq for the WeChat SDK.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class WXPayApi  extends API{
	
	
	public int retCode;
	public PayReq payReq = null;
	// keys
	public String [] keys = {"orderid"};
	// values
	public String [] value = {""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/pay/wxpayapp/apporder.json";
	
	
	public WXPayApi(Context context) {
		super(context);
	}
	
	public void setOrderId(String orderId){
		value[0] = orderId;
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// A null response resets payReq to null, so callers can test it before starting payment.
		if(jsonObject!=null){
			JSONObject message = jsonObject.optJSONObject("message");
			payReq = new PayReq();
			payReq.appId = message.optString("appid");
			payReq.partnerId = message.optString("partnerid");
			payReq.prepayId =message.optString("prepayid");
			// The "package" key lands in packageValue; every value, timestamp included, is copied
			// as a string.
			payReq.packageValue = message.optString("package");
			payReq.nonceStr = message.optString("noncestr");
			payReq.timeStamp = message.optString("timestamp");
			payReq.sign = message.optString("sign");
		}else{
			payReq = null;
		}
	}

}
