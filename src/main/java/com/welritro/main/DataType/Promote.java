/*
 * Models one promotion item read from JSON, keeping the raw JSON text in string alongside the
 * parsed fields. isOutOfDate and getShowTime parse effectdate and effectEndTime with Constance.sdf
 * and compare them with the current clock; getShowTime turns the gap into display text.
 */
package com.welritro.main.DataType;

import com.welritro.main.Util.Constance;

import java.text.ParseException;

import org.json.JSONObject;

public class Promote {
	public static final String TAG_P = "P";
	public static final String TAG_N = "N";

	public String id;
	public String uid;
	public String wleid;
	public String body;
	public String hasdetial;
	public boolean isexpired;
	public String logo, icon;
	public String tel1;
	public String tel2;
	public String link;
	public String title;
	public String airlinecode;
	public String username;
	public String effectdate;
	public String url;
	public String price;
	public String hastax;
	public String image;
	public String createTime, effectEndTime;
	public String briefIntro, string;
	public String stickey_starttime;
	public String tag;
	public boolean stickey;

	public Promote(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		string = jsonObject.toString();
		id = jsonObject.optString("id");
		wleid = jsonObject.optString("wleid");
		body = jsonObject.optString("body");
		hasdetial = jsonObject.optString("hasdetial");
		uid = jsonObject.optString("uid");
		link = jsonObject.optString("link");
		isexpired = jsonObject.optBoolean("isexpired");
		icon = jsonObject.optString("icon");
		title = jsonObject.optString("title");
		airlinecode = jsonObject.optString("airlinecode");
		username = jsonObject.optString("username");
		effectdate = jsonObject.optString("effectdate");
		logo = jsonObject.optString("logo_g");
		url = jsonObject.optString("url");
		price = jsonObject.optString("price");
		hastax = jsonObject.optString("hastax");
		image = jsonObject.optString("image");
		createTime = jsonObject.optString("createtime");
		effectEndTime = jsonObject.optString("effectendtime");
		briefIntro = jsonObject.optString("briefintro");
		stickey = jsonObject.optBoolean("stickey");
		stickey_starttime = jsonObject.optString("stickey_starttime");
		tag = jsonObject.optString("tag");
		tel1 = jsonObject.optString("tel1");
		tel2 = jsonObject.optString("tel2");
	}

	public boolean isOutOfDate() {
		// A missing end time, an empty one or the literal text "null" means the promotion never
		// expires; an unparsable one also ends in false below.
		if (effectEndTime == null || "".equals(effectEndTime) || "null".equals(effectEndTime)) {
			return false;
		}
		try {
			if (Constance.sdf.parse(effectEndTime).getTime() <= System.currentTimeMillis()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Promote() {
		super();
	}

	/**
	 * Before the start time the text counts down to the start, and afterwards to the end; gaps
	 * over a week show the formatted date instead. Days come from integer division by 86400000, so
	 * 2.5 days left gives 2, and less than a day gives the "today" text.
	 */
	public CharSequence getShowTime() {
		long now = System.currentTimeMillis();
		try {
			long start = Constance.sdf.parse(effectdate).getTime();
			if (now > start) {// 结束
				long end = Constance.sdf.parse(effectEndTime).getTime();
				if (end - now > 604800000) {// 一周
					return Constance.SDF_y_m_d.format(end) + "结束";
				} else {
					int day = (int) ((end - now) / 86400000);
					// The division truncates toward zero, so the ended text appears only once the
					// end is at least a full day past; an end a few hours ago still counts as day
					// 0.
					return day < 0 ? "已结束" : day == 0 ? "今天结束" : "还有" + (end - now) / 86400000 + "天结束";
				}
			} else {
				if (start - now > 604800000) {// 一周
					return Constance.SDF_y_m_d.format(start) + "开始";
				} else {
					int day = (int) ((start - now) / 86400000);
					return day == 0 ? "今天开始" : "还有" + (start - now) / 86400000 + "天开始";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
}
