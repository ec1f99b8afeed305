/*
 * Parses one comment record, including its author info and referenced object; with a null object
 * all fields stay null.
 */
package com.welritro.main.DataType;

import android.text.format.Time;

import com.welritro.main.Util.Constance;

import java.text.ParseException;

import org.json.JSONObject;

public class Comment {

    public String cid;
    public String uid;
    public String wleid;
    public String ref_cid;
    public String content;
    public String status;
    public Time createTime;
    public UserInfo userInfo;
    public RefObj ref_obj;

	public Comment(JSONObject json) {
		if (json != null) {
			this.cid = json.optString("cid");
			this.uid = json.optString("uid");
			this.wleid = json.optString("wleid");
			this.content = json.optString("content");
			this.createTime = new Time();
			try {
				// createtime is parsed with the shared Constance.sdf. If parsing fails, the
				// exception is printed and createTime keeps the fresh Time with no value from the
				// JSON, so a bad date does not stop the rest of the fields being read.
				this.createTime.set(Constance.sdf.parse(json.optString("createtime")).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.status = json.optString("status");
			this.ref_cid = json.optString("ref_cid");
			this.userInfo = new UserInfo(json.optJSONObject("userinfo"));
			this.ref_obj = new RefObj(json.optJSONObject("ref_obj"));
		}
	}
}
