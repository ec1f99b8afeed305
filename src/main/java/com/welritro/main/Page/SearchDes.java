/*
 * Searches destinations by keyword at construction, sending input to
 * /pages/routing/searchdestination.php. On retcode 0, each element of the message array becomes a
 * SearchDesResult in searchDesArray.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.SearchDesResult;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDes {

    public String input;
    public SearchDesResult[] searchDesArray;
    public int retCode;


    public SearchDes(String input) throws ParseException, IOException, JSONException {
        this.input = input;
        connect();
    }

    private void connect() throws ParseException, IOException, JSONException{
        WeilverRequest request = new WeilverRequest("/pages/routing/searchdestination.php",
                new String[]{"keyword"}, new String[]{input}, WeilverRequest.TYPE_WEILV_REQUEST);
        JSONObject json = request.getJson();
        retCode = json.optInt("retcode");
        // On any non-zero retcode searchDesArray stays null, so check retCode, or check for null,
        // before reading it.
        if(retCode == 0){
            JSONArray array = json.optJSONArray("message");
            // A missing array on success becomes empty, giving an empty result array rather than
            // null.
            if(array == null) array = new JSONArray();
            searchDesArray = new SearchDesResult[array.length()];
            for(int i = 0; i < array.length(); i++){
                searchDesArray[i] = new SearchDesResult(array.optJSONObject(i));
            }
        }
    }
}
