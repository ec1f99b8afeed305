/*
 * Requests the product list through the API base class and parses the reply into Product objects
 * plus one Preview. getData sends apiRoute with no parameters. parse sets retCode; when it is 0,
 * productList and preview are read from the message object, and otherwise error_msg is set.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Preview;
import com.welritro.main.DataType.Product;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListApi extends API {
    public String[] keys = new String[]{};
    public String[] value = new String[]{};
    public int type = WeilverRequest.TYPE_WEILV_REQUEST;
    public String apiRoute = "/pages/product/list.php";

    public int retCode;
    public Product[] productList;
    public Preview preview;
    public String error_msg;

    public ProductListApi(Context context){
        super(context);
        // Copies this class's request type into the base class field it hides; field initializers
        // have already run by this point.
        super.type = type;
    }

    public void getData(){
        super.getData(apiRoute, keys, value);
    }

    @Override
    protected void parse(JSONObject json) {
        if (json != null) {
            retCode = json.optInt("retcode");
            if (retCode == 0) {
                JSONObject message = json.optJSONObject("message");
                if (message != null) {
                    JSONArray array = message.optJSONArray("productlist");
                    if (array != null) {
                        productList = new Product[array.length()];
                        for (int i = 0; i < productList.length; i++) {
                            productList[i] = Product.parse(array.optJSONObject(i));
                        }
                    }
                    JSONObject jsonObject = message.optJSONObject("preview");
                    // This is called even when the preview key is missing, so Preview.parse may
                    // receive null.
                    preview = Preview.parse(jsonObject);
                }
            } else {
                error_msg = json.optString("error_msg");
            }
        }
    }
}
