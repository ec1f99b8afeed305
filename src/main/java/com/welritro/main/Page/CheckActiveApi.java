/*
 * Posts a wleid and a merge flag to /other/checkactivity.php and turns the reply's message object
 * into an Active through Active.parse.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Active;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

/**
 * 检查活动数据
 */
public class CheckActiveApi extends API {
	public String apiRoute = "/other/checkactivity.php";
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String [] keys = {"wleid","merge"};
	/**
	 * merge defaults to "0". No setter here changes either slot, so callers write value directly.
	 */
	public String [] value = {"","0"};
	public Active active;
	public int retCode;
	public CheckActiveApi(Context c) {
		super(c);
	}

	/**
	 * 开始获取
	 * 
	 */
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	@Override
	public void parse(JSONObject json) {
		if(json!=null){
			JSONObject message = json.optJSONObject("message");
			active = Active.parse(message);
		}
	}
}
