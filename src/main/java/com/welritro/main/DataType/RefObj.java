/*
 * Holds a referenced comment read from JSON: ids, text, status, a creation Time parsed from text
 * and the author's UserInfo. It has the same shape as Reply without the nested ref_obj, and a null
 * object leaves every field null.
 */
package com.welritro.main.DataType;

import android.text.format.Time;

import com.welritro.main.Util.Constance;

import java.text.ParseException;

import org.json.JSONObject;

public class RefObj {
	public UserInfo userInfo;

	public String cid;
	public String uid;
	public String wleid;
	public String content;
	public Time createTime;
	public String status;
	public String ref_cid;

	public RefObj(JSONObject jsonObject) {
		if (jsonObject != null) {
			cid = jsonObject.optString("cid");
			uid = jsonObject.optString("uid");
			wleid = jsonObject.optString("wleid");
			content = jsonObject.optString("content");
			// The "createtime" text is parsed in Constance.sdf's form; a missing or malformed one
			// leaves createTime at Time's initial value.
			createTime = new Time();
			try {
				createTime.set(Constance.sdf.parse(jsonObject.optString("createtime")).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			status = jsonObject.optString("status");
			ref_cid = jsonObject.optString("ref_cid");
			// userInfo is built even without a "userinfo" key, in which case UserInfo receives
			// null.
			userInfo = new UserInfo(jsonObject.optJSONObject("userinfo"));
		}
	}
}
