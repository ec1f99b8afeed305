package com.welritro.main.DataType;

import android.text.format.Time;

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
			// The "createtime" text is passed straight to the Time constructor.
			createTime = new Time(jsonObject.optString("createtime"));
			status = jsonObject.optString("status");
			ref_cid = jsonObject.optString("ref_cid");
			// userInfo is always created, even without a "userinfo" key.
			userInfo = new UserInfo(jsonObject.optJSONObject("userinfo"));
		}
	}
}
