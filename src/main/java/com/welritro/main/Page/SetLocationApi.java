/*
 * Sends one location value to /pages/user/setLocation.php through the base class's getData.
 * setLocation fills value[0] first; without that call an empty string is sent.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

public class SetLocationApi extends API {
    public String[] keys = new String[]{"location"}, value = new String[]{""};
    public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
    public String apiRoute = "/pages/user/setLocation.php";

    public int retCode;

    public SetLocationApi(Context context){
        super(context);
    }

    public void setLocation(String location) {
        value[0] = location;
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }
}
