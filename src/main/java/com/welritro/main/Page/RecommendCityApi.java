/*
 * Requests recommended destinations through the API base class, sending one type parameter that
 * setType sets. parse reads three arrays from the reply's message object: newcity and hotcity
 * become DesCity lists and hotcountry becomes a DesCountry list. A missing array leaves its field
 * unchanged.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.DesCity;
import com.welritro.main.DataType.DesCountry;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCityApi extends API {
    /**
     * value[0] pairs with keys[0]. It starts empty and is sent as an empty type unless setType
     * runs before getData.
     */
    public String[] keys = new String[]{"type"},
            value = new String[]{""};
    public int type = WeilverRequest.TYPE_WEILV_REQUEST;
    public String apiRoute = "/pages/other/recommendcity.php";

    public int retCode;
    public DesCity[] hotCitys, newCitys;
    public DesCountry[] hotCountrys;

    public RecommendCityApi(Context context){
        super(context);
        super.type = type;
    }

    @Override
    public void parse(JSONObject json) {
        retCode = json.optInt("retcode");
        JSONObject message = json.optJSONObject("message");
        // The same array variable is reused for all three keys, and each one is checked for null
        // separately.
        JSONArray array = message.optJSONArray("newcity");
        if (array != null) {
            newCitys = new DesCity[array.length()];
            for (int i = 0; i < array.length(); i++) {
                newCitys[i] = new DesCity(array.optJSONObject(i));
            }
        }
        array = message.optJSONArray("hotcity");
        if (array != null) {
            hotCitys = new DesCity[array.length()];
            for (int i = 0; i < array.length(); i++) {
                hotCitys[i] = new DesCity(array.optJSONObject(i));
            }
        }
        array = message.optJSONArray("hotcountry");
        if (array != null) {
            hotCountrys = new DesCountry[array.length()];
            for (int i = 0; i < array.length(); i++) {
                hotCountrys[i] = new DesCountry(array.optJSONObject(i));
            }
        }
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }

    /**
     * This writes into the value array that getData sends, so it only affects later getData calls.
     */
    public void setType(String t){
        value[0] = t;
    }
}
