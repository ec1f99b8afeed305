/*
 * Asks the server to send a verification code at construction. It sends the phone number and a
 * purpose type to /login/sendvcode.json, then reads retCode and error_msg from the reply.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendVCode {

    /**
     * Values for the type argument, one for registration codes and one for password-reset codes;
     * the constructor does not check type against them.
     */
    public static final String TYPE_REGISTER = "register", TYPE_RESETPASSWORD = "resetpassword";

    public String phonenum, type;
    public int retCode;
    public String error_msg;


    public SendVCode(String phonenum, String type) throws ParseException, IOException, JSONException {
        this.phonenum = phonenum;
        this.type = type;
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        WeilverRequest request = new WeilverRequest("/login/sendvcode.json",
                new String[]{"mphonenumber", "type"},
                new String[]{phonenum, type},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        error_msg = json.optString("error_msg");
    }
}
