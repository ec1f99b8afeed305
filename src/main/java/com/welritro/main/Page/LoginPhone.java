/*
 * Logs in with a mobile number and password synchronously inside the constructor. It stores the
 * retcode, a UserInfo built from message, and error_msg.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.UserInfo;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import loki.soft.android.Util.MD5;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhone {
	public UserInfo userInfo;
	public int retCode;
	public String error_msg;

	public String name;
	public String pass;

	public LoginPhone(String name, String pass) throws ParseException, IOException, JSONException {
		this.name = name;
		// The password is hashed with MD5 before it is stored, so pass, and therefore the request,
		// carries only the hash.
		this.pass = MD5.getMD5(pass);

		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest client = new WeilverRequest("/login/mp.json", 
				new String[]{"mphonenumber", "password"}, 
				new String[]{name, pass},
				WeilverRequest.TYPE_WEILV_REQUEST);

		JSONObject json = client.getJson();
		this.retCode = json.optInt("retcode");
		// userInfo and error_msg are both read whatever the retcode is, so check retCode before
		// using userInfo.
		this.userInfo = new UserInfo(json.optJSONObject("message"));
		this.error_msg = json.optString("error_msg");
	}
}
