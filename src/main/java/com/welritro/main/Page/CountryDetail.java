/*
 * Fetches one country's details from /pages/routing/countryDetail.php and keeps them as a
 * CountryInfo built from the message object.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.CountryInfo;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

/**
 * 国家详情接口
 */
public class CountryDetail {
	private String countryCode;
	public CountryInfo countryInfo;
	public int retCode;
	public CountryDetail(String countryCode){
		this.countryCode = countryCode;
		connect();
	}

	/**
	 * Public and repeatable: each call overwrites retCode and countryInfo when it succeeds.
	 */
	public void connect(){
		WeilverRequest request = null;
		try {
			request = new WeilverRequest("/pages/routing/countryDetail.php", new String [] {"countrycode"}, new String[]{countryCode}, WeilverRequest.TYPE_WEILV_REQUEST);
			JSONObject json = request.getJson();
			retCode = json.optInt("retcode");
			countryInfo = new CountryInfo(json.optJSONObject("message"));
		} catch (Exception e) {
			// Every exception is printed and swallowed, so countryInfo may stay null and retCode
			// 0.
			e.printStackTrace();
		} 
	}
}
