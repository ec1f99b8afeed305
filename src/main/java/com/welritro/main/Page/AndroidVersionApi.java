/*
 * Asks /checknews/android_version.json about the version set through setVersion, and stores the
 * retcode and the message object as a Message.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

/**
 * 获取android最新版本信息
 */
public class AndroidVersionApi extends API{
	public String apiRoute = "/checknews/android_version.json";
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String [] keys = {"version"};
	public String [] value = {""};
	public Message message;
	public int retCode;
	public class Message{
		public String text,update_url,appid,force_text;
		public boolean update,force;
		/**
		 * With a null object every field keeps its default: null for the strings, false for the
		 * flags.
		 */
		public Message(JSONObject json) {
			if(json!=null){
				text = json.optString("text");
				update_url = json.optString("update_url");
				update = json.optBoolean("update");
				appid = json.optString("appid");
				force = json.optBoolean("force");
				force_text = json.optString("force_text");
			}
		}
	}
	public AndroidVersionApi(Context c) {
		super(c);
		// Subclass field initializers have run by this point, so this copies the subclass type
		// into the base field that request reads.
		super.type = type;
	}
	/**
	 * 设置版本号
	 * @param value
	 * 
	 */
	public void setVersion(String value){
		this.value[0]=value;
	}
	/**
	 * 开始获取最新的版本号
	 * 
	 */
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	@Override
	public void parse(JSONObject json) {
		this.retCode=json.optInt("retcode");
		message = new Message(json.optJSONObject("message"));
	}

}
