/*
 * Fetches the recommended-app list at construction from /pages/other/recommendapp.php, sending no
 * parameters. The retcode goes to retCode, and each element of the message array becomes one App
 * in appList.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.App;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApp {

    public App[] appList;
    public int retCode;


    public RecommendApp() throws ParseException, IOException, JSONException {
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException {
        WeilverRequest request = new WeilverRequest("/pages/other/recommendapp.php",
                new String[]{}, new String[]{}, WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        JSONArray array = json.optJSONArray("message");
        if (array != null) {
            appList = new App[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Unlike optJSONObject, getJSONObject throws on an element that is not an object,
                // so construction fails instead of passing null to App.
                appList[i] = new App(array.getJSONObject(i));
            }
        }
    }
}
