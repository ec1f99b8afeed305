/*
 * Polls /pages/checknews/message.php for new-content flags and stores retcode, hasmessage and
 * hasweilv from the reply. The one-argument constructor uses case 0, which sends no parameters.
 * The two-argument constructor passes its type through, and WEILVER or MESSAGE sends createtime as
 * w_createtime. Network and JSON errors are caught and printed here, so neither constructor throws
 * them.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {

    public static final int WEILVER = 2, MESSAGE = 1;

    private String createtime;
    public int retCode;
    public boolean hasMessage, hasWeilv;

    public SendMessage(String createtime){
        this.createtime = createtime;
        connect(0);
    }

    public SendMessage(int type, String createtime){
        this.createtime = createtime;
        connect(type);
    }

    /**
     * Any value other than 1 or 2 takes the default branch and sends no parameters.
     */
    private void connect(int i) {
        try {
            WeilverRequest request;
            switch (i){
                case WEILVER:
                    request = new WeilverRequest("/pages/checknews/message.php",
                            new String[]{"w_createtime"}, new String[]{createtime},
                            WeilverRequest.TYPE_WEILV_REQUEST);
                    break;
                case MESSAGE:
                    request = new WeilverRequest("/pages/checknews/message.php",
                            new String[]{"w_createtime"}, new String[]{createtime},
                            WeilverRequest.TYPE_WEILV_REQUEST);
                    break;
                default:
                    request = new WeilverRequest("/pages/checknews/message.php",
                            new String[]{}, new String[]{},
                            WeilverRequest.TYPE_WEILV_REQUEST);
                    break;
            }
            JSONObject json = request.getJson();
            retCode = json.optInt("retcode");
            // json is reused for the inner message object, so the flag reads below use it. If a
            // caught exception occurs, the fields keep whatever was set before the failure.
            json = json.optJSONObject("message");
            hasMessage = json.optBoolean("hasmessage");
            hasWeilv = json.optBoolean("hasweilv");
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
