/*
 * Fetches recommended products at construction by sending two paging times, a sort order and dtime
 * to /pages/weilv/recommends.php. Each element of the reply's message array becomes a Product in
 * weilverList. The finished instance is then published through Constance.recommends.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Product;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommends {
    public int retCode;
    private String new_starttime, next_starttime, order, dtime;
    public Product[] weilverList;


    public Recommends(String new_starttime, String next_starttime, String order, String dtime)
            throws ParseException, IOException, JSONException{
        this.new_starttime = new_starttime;
        this.next_starttime = next_starttime;
        this.order = order;
        this.dtime = dtime;
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        // The values pair with the keys by position, so the order field is sent under the key
        // orderby.
        WeilverRequest request = new WeilverRequest("/pages/weilv/recommends.php",
                new String[]{"new_starttime", "next_starttime", "orderby", "dtime"},
                new String[]{new_starttime, next_starttime, order, dtime},
                WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        if (json != null) {
            retCode = json.optInt("retcode");
            JSONArray array = json.optJSONArray("message");
            // A missing array becomes empty, so after a non-null reply weilverList is an empty
            // array rather than null.
            if(array == null) array = new JSONArray();
            weilverList = new Product[array.length()];
            for (int i = 0; i < array.length(); i++) {
                weilverList[i] = Product.parse(array.optJSONObject(i));
            }
        }
        // This is assigned even when the reply is null, and in that case weilverList stays null.
        Constance.recommends = this;
    }

}
