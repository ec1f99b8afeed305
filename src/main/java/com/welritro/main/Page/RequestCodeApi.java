/*
 * Requests a code for one wleid through the API base class. setWleid fills the single parameter
 * before getData. parse reads retCode, then the wleid, code and createtime strings from the
 * reply's message object into weilverId, code and createTime.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class RequestCodeApi extends API {
    public String[] keys = new String[]{"wleid"}, value = new String[]{""};
    public int type = WeilverRequest.TYPE_WEILV_REQUEST;
    public String apiRoute = "/pages/weilv/requestcode.php";

    public int retCode;
    public String weilverId, code, createTime;

    public RequestCodeApi(Context context){
        super(context);
        super.type = type;
    }

    public void setWleid(String wleid) {
        value[0] = wleid;
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }

    @Override
    public void parse(JSONObject json) {
        retCode = json.optInt("retcode");
        JSONObject message = json.optJSONObject("message");
        // optString returns an empty string for a missing key, so these three fields are non-null
        // once parse completes.
        weilverId = message.optString("wleid");
        code = message.optString("code");
        createTime = message.optString("createtime");
    }
}
