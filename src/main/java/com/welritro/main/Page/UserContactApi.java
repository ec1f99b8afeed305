/*
 * Reads or updates the user's contact details on one route. value[0] is "get" by default and
 * setUpdate switches it to "update" with new fields; parse copies email, name and phone on
 * success, or the error text on failure.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class UserContactApi extends API{
	
	public int retCode;
	public String error_msg;
	public String email;
	public String name;
	public String phonenumber;
	
	// keys
	public String keys [] = {"ac","email","name","phonenumber"};
	// value
	public String value [] = {"get","","",""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/user/contact.json";

	public UserContactApi(Context context) {
		super(context);
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	
	/**
	 * Arguments arrive as name, phone, email but are stored in key order, so email goes to
	 * value[1] and name to value[2].
	 */
	public void setUpdate(String name,String phone, String email){
		value[0] = "update";
		value[1] = email;
		value[2] = name;
		value[3] = phone;
	}
	

	@Override
	public void parse(JSONObject json) {
		this.retCode = json.optInt("retcode");
		if(retCode==0){
			JSONObject jsonObject = json.optJSONObject("message");
			if(jsonObject!=null){
				this.email = jsonObject.optString("email");
				this.name = jsonObject.optString("name");
				this.phonenumber = jsonObject.optString("phonenumber");
			}
		}else{
			this.error_msg = json.optString("error_msg");
		}
	}

}
