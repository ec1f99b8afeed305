/*
 * Describes a country for a picker by display name, code and a one-character index.
 * GetHotCountryTypes builds a fixed list, while getJson and parse convert one entry to and from
 * JSON text.
 */
package com.welritro.main.DataType;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryType {

	public CountryType(String name, String code, String index) {
		super();
		this.name = name;
		this.code = code;
		// Only the first character is kept, e.g. "热门" becomes "热"; a non-null index must not be
		// empty, or substring throws.
		if (index != null)
			this.index = index.substring(0, 1);
	}

	public String name;
	public String index;
	public String code;


	public static CountryType[] GetHotCountryTypes(){

		return new CountryType[]{
				new CountryType("中国大陆", "CN", "热门"),
				new CountryType("中国香港", "HK", "热门"),
				new CountryType("中国澳门", "MO", "热门"),
				new CountryType("中国台湾", "TW", "热门"),
				new CountryType("美国", "US", "热门"),
				new CountryType("英国", "GB", "热门"),
				new CountryType("日本", "JP", "热门"),
				new CountryType("加拿大", "CA", "热门"),
				new CountryType("法国", "FR", "热门"),
				new CountryType("韩国", "KR", "热门"),
				new CountryType("德国", "DE", "热门"),
				new CountryType("澳大利亚", "AU", "热门")

		};
	}

	public String getJson() {

		
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("code", code);
			json.put("index", index);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return  json.toString();
	}

	/**
	 * A missing index gives "", which makes the constructor throw; text from getJson round-trips
	 * unchanged, since its index is already one character.
	 */
	public static CountryType parse(JSONObject json) {

		return  new CountryType(json.optString("name"),
				json.optString("code"),
				json.optString("index"));
	}
	
}
