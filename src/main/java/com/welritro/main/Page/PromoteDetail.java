/*
 * Loads one promotion's detail by id when the object is constructed. It sends type=detail and the
 * id to /pages/promote/promote.php and wraps the reply's message object in a Promote. retCode
 * holds the reply's retcode, and network and JSON errors propagate out of the constructor.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Promote;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteDetail {

    private String id;

    public Promote promote;
    public int retCode;


    public PromoteDetail(String id) throws ParseException, IOException, JSONException {
        this.id = id;
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException {
        WeilverRequest request = new WeilverRequest("/pages/promote/promote.php",
                new String[]{"type", "id"},
                new String[]{"detail", id},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        // The message object is passed as it is, so Promote receives null when the key is missing.
        promote = new Promote(json.optJSONObject("message"));
    }
}
