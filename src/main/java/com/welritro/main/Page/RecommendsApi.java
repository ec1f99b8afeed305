/*
 * Requests a product list through the API base class with five parameters held in value, one
 * setter per slot. parse turns the reply's message array into Weilver objects. The setters must
 * run before getData to affect the request, and any slot left unset is sent as an empty string.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendsApi extends API {
    public String[] keys = new String[]{"new_starttime", "next_starttime", "orderby", "dtime", "tag"};
    /**
     * value[i] is sent with keys[i]: 0 is new_starttime, 1 next_starttime, 2 orderby, 3 dtime and
     * 4 tag.
     */
    public String[] value = new String[]{"", "", "", "", ""};
    public int type = WeilverRequest.TYPE_WEILV_REQUEST;
    public String apiRoute = "/product/list.json";

    public int retCode;
    public Weilver[] weilverList;

    public RecommendsApi(Context context){
        super(context);
        super.type = type;
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }

    public void setNewStartTime(String t){
        value[0] = t;
    }
    public void setNextStartTime(String t){
        value[1] = t;
    }
    public void setOrderby(String t){
        value[2] = t;
    }
    public void setDTime(String t){
        value[3] = t;
    }

    @Override
    protected void parse(JSONObject json) {
        log("parse Recommends");
        if (json != null) {
            JSONArray array = json.optJSONArray("message");
            // A missing array becomes empty, so weilverList is non-null after any non-null reply.
            if(array == null) array = new JSONArray();
            weilverList = new Weilver[array.length()];
            for (int i = 0; i < array.length(); i++) {
                weilverList[i] = new Weilver(array.optJSONObject(i));
            }
        }
    }

    public void setTag(String t){
        // null is mapped to an empty string so the tag slot never holds null; the other setters
        // store null as they receive it.
        if (t == null){
            t = "";
        }
        value[4] = t;
    }
}
