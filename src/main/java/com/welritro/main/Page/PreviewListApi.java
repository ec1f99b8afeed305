/*
 * Requests the product preview list through the API base class and turns the JSON reply into
 * PreviewListItem objects. getData sends apiRoute with no parameters. parse, which overrides the
 * base class hook, sets retCode, then fills either productList or error_msg.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.PreviewListItem;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewListApi extends API {
    public String[] keys = new String[]{};
    public String[] value = new String[]{};
    public int type = WeilverRequest.TYPE_WEILV_REQUEST;
    public String apiRoute = "/pages/product/previewlist.php";

    public int retCode;
    public PreviewListItem[] productList;
    public String error_msg;

    public PreviewListApi(Context context){
        super(context);
        // Field initializers have already run at this point, so this copies TYPE_WEILV_REQUEST
        // from this class's type field into the base class field of the same name, which this one
        // hides.
        super.type = type;
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }

    @Override
    public void parse(JSONObject json) {
        if (json != null) {
            retCode = json.optInt("retcode");
            if (retCode == 0) {
                JSONArray array = json.optJSONArray("message");
                if (array != null) {
                    // The array length sets the list size; an element that is not an object comes
                    // back null from optJSONObject and is handed to PreviewListItem.parse as null.
                    productList = new PreviewListItem[array.length()];
                    for (int i = 0; i < productList.length; i++) {
                        productList[i] = PreviewListItem.parse(array.optJSONObject(i));
                    }
                }
            } else {
                // On a non-zero retcode productList is left as it was, so it may be null or hold
                // the result of an earlier parse.
                error_msg = json.optString("error_msg");
            }
        }
    }
}
