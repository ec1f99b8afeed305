/*
 * Fetches a price history for one wleid, or rebuilds one from saved JSON. The one-argument
 * constructor requests /pages/weilv/pricetrack.php right away. It reads retCode, the three y
 * values and the data array from the reply's message, and keeps that message as a string in json.
 * parsePriceList takes such a string and fills the same fields on a new instance, so json can be
 * stored and restored later.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Price;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceTrack {

    private String wleid;

    public int retCode, y0, y1, y2;
    public String json;
    public Price[] priceList;

    public PriceTrack(String wleid) throws ParseException, IOException, JSONException{
        this.wleid = wleid;
        connect();
    }

    /**
     * Leaves every field at its default; parsePriceList uses it and then sets the fields directly.
     */
    public PriceTrack(){}

    private void connect() throws ParseException, IOException, JSONException{
        WeilverRequest request = new WeilverRequest("/pages/weilv/pricetrack.php",
                new String[]{"wleid"},
                new String[]{wleid},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        JSONObject message = json.optJSONObject("message");
        if (message == null) return;
        y0 = message.optInt("y0");
        y1 = message.optInt("y1");
        y2 = message.optInt("y2");
        JSONArray array = message.optJSONArray("data");
        // This is stored before the data check, so json is kept even when the data array is
        // missing; in that case priceList stays null.
        this.json = message.toString();
        if (array == null) return;
        priceList = new Price[array.length()];
        for (int i = 0; i < array.length(); i++) {
            priceList[i] = new Price(array.optJSONObject(i));
        }
    }

    /**
     * Throws JSONException if str is not a JSON object. retCode is not part of the saved text, so
     * it stays at 0 on the returned instance.
     */
    public static PriceTrack parsePriceList(String str) throws JSONException{
        PriceTrack price = new PriceTrack();
        JSONObject json = new JSONObject(str);
        price.y0 = json.optInt("y0");
        price.y1 = json.optInt("y1");
        price.y2 = json.optInt("y2");
        JSONArray array = json.optJSONArray("data");
        price.json = json.toString();
        if (array == null) return price;
        price.priceList = new Price[array.length()];
        for (int i = 0; i < array.length(); i++) {
            price.priceList[i] = new Price(array.optJSONObject(i));
        }
        return price;
    }
}
