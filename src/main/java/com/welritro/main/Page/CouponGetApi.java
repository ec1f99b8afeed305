/*
 * Requests one coupon by wleid and code from /coupon/get.json and turns the reply's message object
 * into a Coupon through Coupon.parse.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Coupon;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class CouponGetApi extends API{

	public String apiRoute = "/coupon/get.json";
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String [] keys = {"wleid","code"};
	public String [] value = {"",""};
	public Coupon coupon;
	public int retCode;

	/**
	 * The base type default equals this class's type, so the constructor does not need to copy it
	 * into super.type.
	 */
	public CouponGetApi(Context c) {
		super(c);
	}
	public void setWleid(String value){
		this.value[0]=value;
	}
	public void setCode(String value){
		this.value[1]=value;
	}
	/**
	 * 开始获取
	 * 
	 */
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	@Override
	protected void parse(JSONObject json) {
		if(json!=null){
			JSONObject message = json.optJSONObject("message");
			coupon = Coupon.parse(message);
		}

	
	}
	
}
