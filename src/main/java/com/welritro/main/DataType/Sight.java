/*
 * Carries a sight's name, small and large image strings and city code, filled from JSON, from
 * explicit values or as empty strings.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

// 景点
public class Sight {

	public String name;
	public String image_s;
	public String image_l;
	public String cityCode;

	/**
	 * Unlike the no-argument constructor, this one needs a non-null object.
	 */
	public Sight(JSONObject jsonObject) {
		name = jsonObject.optString("name");
		image_s = jsonObject.optString("image_s");
		image_l = jsonObject.optString("image_l");
		cityCode = jsonObject.optString("citycode");
	}

	public Sight(String jingdianName, String zhongtianImg_s, String zhongtianImg_l,
			String citycode) {
		name = jingdianName;
		image_s = zhongtianImg_s;
		image_l = zhongtianImg_l;
		cityCode = citycode;
	}

	public Sight() {
		name = "";
		image_s = "";
		image_l = "";
		cityCode = "";
	}
}
