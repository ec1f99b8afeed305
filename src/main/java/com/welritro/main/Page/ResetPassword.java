/*
 * Resets an account password at construction. The new password is hashed with MD5.getMD5, then the
 * phone number, the hash and the verification code are sent to /login/resetpassword.json. retCode
 * and error_msg are read from the reply.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import loki.soft.android.Util.MD5;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword {

    public String name, code, pass;

    public int retCode;
    public String error_msg;


    public ResetPassword(String name, String code, String pass) throws ParseException, IOException, JSONException {
        this.name = name;
        this.code = code;
        this.pass = MD5.getMD5(pass);
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        // name is sent under the mphonenumber key; the key and value arrays pair by index, so
        // their orders must match.
        WeilverRequest request = new WeilverRequest("/login/resetpassword.json",
                new String[]{"mphonenumber", "password", "vcode"},
                new String[]{name, pass, code},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        error_msg = json.optString("error_msg");

    }
}
