/*
 * Queries the WeChat Pay status of an order: setOrderId fills the only value, getData posts it,
 * and parse copies fields of the "message" object, such as return_code, result_code and
 * trade_state, into public strings.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class WxQueryOrderApi extends API{
	public String appid;
	public String mchId;
	public String nonceStr;
	public String resultCode;
	public String returnCode;
	public String returnMsg;
	public String sign;
	public String tradeState;
	public String tradeStateDesc;
	
	// keys
	public String keys [] = {"orderid"};
	// value
	public String value [] = {""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/pay/wxpayapp/queryorder.json";
	
	
	public WxQueryOrderApi(Context context) {
		super(context);
	}
	
	public void setOrderId(String oid){
		this.value[0] = oid;
	}

	@Override
	protected void parse(JSONObject jsonObject) {
		// A null response leaves every field as the previous call set it.
		if(jsonObject!=null){
			JSONObject message = jsonObject.optJSONObject("message");
			// Keys are snake_case in the JSON and camelCase here, e.g. "trade_state_desc" becomes
			// tradeStateDesc; a missing key yields an empty string.
			this.appid = message.optString("appid");
			this.mchId = message.optString("mch_id");
			this.nonceStr= message.optString("nonce_str");
			this.resultCode = message.optString("result_code");
			this.returnCode = message.optString("return_code");
			this.returnMsg = message.optString("return_msg");
			this.sign = message.optString("sign");
			this.tradeState = message.optString("trade_state");
			this.tradeStateDesc = message.optString("trade_state_desc");
		}
	}

	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
