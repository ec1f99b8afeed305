/*
 * Fetches details for one city code from /pages/routing/cityDetail.php and builds a CityInfo from
 * the reply's message object.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.CityInfo;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

/**
 * 城市详情
 */
public class CityDetailApi extends API {
	public String apiRoute = "/pages/routing/cityDetail.php";
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String [] keys = {"citycode"};
	public String [] value = {""};
	public CityInfo cityInfo;
	public Weilver[] weilverList;
	public int retCode;
	public CityDetailApi(Context c) {
		super(c);
		// Copies the subclass type into the base field, because request reads only the base one.
		super.type = type;
	}

	/**
	 * 设置城市代码
	 * 
	 */
	public void setCityCode(String citycode){
		this.value[0]=citycode;
	}

	@Override
	public void parse(JSONObject json) {
		if (json != null) {
			retCode = json.optInt("retcode");
			// CityInfo is built even when message is absent, and then receives null.
			cityInfo = new CityInfo(json.optJSONObject("message"));
		}
	
	}

	/**
	 * 开始获取
	 * 
	 */
	public void getData() {
		super.getData(apiRoute, keys, value);
	}

}
