/*
 * Holds one reply read from JSON with its author's UserInfo and the comment it refers to as a
 * RefObj, which carries the same id, text, time and status fields. A null object leaves every
 * field null.
 */
package com.welritro.main.DataType;

import android.text.format.Time;

import com.welritro.main.Util.Constance;

import java.text.ParseException;

import org.json.JSONObject;

public class Reply {

	public UserInfo userInfo;
	public RefObj ref_obj;

	public String cid;
	public String uid;
	public String wleid;
	public String content;
	public Time createTime;
	public String status;
	public String ref_cid;

	public Reply(JSONObject jsonObject) {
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
			userInfo = new UserInfo(jsonObject.optJSONObject("userinfo"));
			// ref_obj is always created when the reply object is non-null; without a "ref_obj" key
			// it is a RefObj whose fields are all null.
			ref_obj = new RefObj(jsonObject.optJSONObject("ref_obj"));
		}
	}
}
