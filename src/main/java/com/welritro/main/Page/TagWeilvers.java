/*
 * Fetches Weilver items for one tag at construction from /pages/weilv/recommends.php, optionally
 * paged by two start times. The reply's retcode goes to retCode, and each element of the message
 * array becomes a Weilver in weilverList.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagWeilvers {
    public int retCode;
    private String tag, new_starttime, next_starttime;
    public Weilver[] weilverList;

    public TagWeilvers(String tag, String new_starttime, String next_starttime)
            throws ParseException, IOException, JSONException{
        this.tag = tag;
        this.new_starttime = new_starttime;
        this.next_starttime = next_starttime;
        connect();
    }

    public TagWeilvers(String tag)
            throws ParseException, IOException, JSONException{
        this.tag = tag;
        // Without paging times, both time parameters are sent as empty strings.
        this.next_starttime = this.new_starttime = "";
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        WeilverRequest request = new WeilverRequest("/pages/weilv/recommends.php",
                new String[]{"tag", "new_starttime", "next_starttime"},
                new String[]{tag, new_starttime, next_starttime},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        if (json != null) {
            retCode = json.optInt("retcode");
            JSONArray array = json.optJSONArray("message");
            // A missing array gives length zero, so weilverList stays non-null and the loop is
            // skipped, and array is never read while null.
            weilverList = new Weilver[array == null ? 0 : array.length()];
            for (int i = 0; i < weilverList.length; i++) {
                weilverList[i] = new Weilver(array.optJSONObject(i));
            }
        }
    }
}
