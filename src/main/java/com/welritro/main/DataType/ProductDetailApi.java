/*
 * Requests one product's detail by wleid and parses the reply. setWleid fills the single request
 * value, and getData sends the route with the parallel keys and value arrays. parse keeps the
 * product when retcode is 0 and the error message otherwise.
 */
package com.welritro.main.DataType;

import android.content.Context;

import com.welritro.main.Page.API;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class ProductDetailApi extends API {
	public int retCode;
	public String error_msg;
	public Product product;
	public String[] keys = { "wleid" };
	public String value[] = { "" };
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute = "/pages/product/detail.php";

	public ProductDetailApi(Context context) {
		super(context);
	}

	public void setWleid(String wleid) {
		value[0] = wleid;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		if (jsonObject != null) {
			retCode = jsonObject.optInt("retcode");
			if (retCode == 0) {
				product = Product.parse(jsonObject.optJSONObject("message"));
			} else {
				product = null;
				error_msg = jsonObject.optString("error_msg");
			}
		}
	}

	public void getData() {
		super.getData(apiRoute, keys, value);
	}
}
