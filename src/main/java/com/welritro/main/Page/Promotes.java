/*
 * Loads a list of promotions from /pages/promote/promote.php in one of four request shapes, chosen
 * by the constructor arguments. The constructors store their arguments in fields and call connect
 * with a case number. connect builds the matching parameter set, parses message.list into
 * promoteList and publishes the instance through Constance.promotes. type must be non-null,
 * because both constructors call equals on it.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Promotion;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotes {
    /**
     * Only the fields the chosen case needs are set; the rest stay null.
     */
    private String type, id, wleid, month, group;
    public Promotion[] promoteList;
    public int retCode;

    public static final String BYMONTH = "bymonth";
    public static final String LIST = "list";
    public static final String DETAIL = "detail";

    public Promotes(String type, String id) throws ParseException, IOException, JSONException{
        this.type = type;
        // With BYMONTH the single argument is a group and case 1 is used; any other type treats it
        // as an id and uses case 3.
        if(type.equals(BYMONTH)) {
            group = id;
            connect(1);
        }
        else {
            this.id = id;
            connect(3);
        }
    }

    public Promotes(String type, String s1, String s2) throws ParseException, IOException, JSONException {
        this.type = type;
        // With BYMONTH the two arguments are month and group (case 2); otherwise they are wleid
        // and id (case 4).
        if(type.equals(BYMONTH)){
            month = s1;
            group = s2;
            connect(2);
        }
        else{
            wleid = s1;
            id = s2;
            connect(4);
        }
    }

    /**
     * Any number other than 1, 2 or 3 falls to the default branch, which sends type, wleid and id.
     */
    public void connect(int num) throws ParseException, IOException, JSONException{
        WeilverRequest request;
        switch (num){
            case 1:
                // This sends the BYMONTH constant rather than the type field; the constructors
                // only reach this case when the two are equal.
                request = new WeilverRequest("/pages/promote/promote.php",
                        new String[]{"type", "group"},
                        new String[]{BYMONTH, group},
                        WeilverRequest.TYPE_WEILV_REQUEST);
                break;
            case 2:
                request = new WeilverRequest("/pages/promote/promote.php",
                        new String[]{"type", "month", "group"},
                        new String[]{type, month, group},
                        WeilverRequest.TYPE_WEILV_REQUEST);
                break;
            case 3:
                request = new WeilverRequest("/pages/promote/promote.php",
                        new String[]{"type", "id"},
                        new String[]{type, id},
                        WeilverRequest.TYPE_WEILV_REQUEST);
                break;
            default:
                request = new WeilverRequest("/pages/promote/promote.php",
                        new String[]{"type", "wleid", "id"},
                        new String[]{type, wleid, id},
                        WeilverRequest.TYPE_WEILV_REQUEST);
                break;
        }
        JSONObject json = request.getJson();
        if (json != null) {
            retCode = json.optInt("retcode");
            JSONObject message = json.optJSONObject("message");
            // A missing message object is treated like a missing list, so promoteList keeps its
            // previous value.
            JSONArray array = message != null ? message.optJSONArray("list") : null;
            if (array != null) {
                promoteList = new Promotion[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    promoteList[i] = new Promotion(array.optJSONObject(i));
                }
            }
        }
        // This is set even when the reply is null, so Constance.promotes points at the latest
        // instance whose connect did not throw.
        Constance.promotes = this;
    }
}
