/*
 * Fetches received replies once, at construction, by sending the two paging times to
 * /pages/message/receivedreply.php. The reply's retcode goes to retCode, and each object in the
 * message array becomes a Reply in replyList. replyList stays null when message is not an array.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Reply;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedReply {
    private String new_starttime, next_starttime;
    public int retCode;
    public Reply[] replyList;

    public ReceivedReply(String uid, String new_starttime, String next_starttime)
            throws ParseException, IOException, JSONException{
        this.new_starttime = new_starttime;
        this.next_starttime = next_starttime;
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        WeilverRequest request = new WeilverRequest("/pages/message/receivedreply.php",
                new String[]{"new_starttime", "next_starttime"},
                new String[]{new_starttime, next_starttime},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        JSONArray array = json.optJSONArray("message");
        if (array != null) {
            replyList = new Reply[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an element that is not an object, so one
                // bad entry makes the constructor fail instead of leaving a null slot.
                replyList[i] = new Reply(array.getJSONObject(i));
            }
        }
    }
}
