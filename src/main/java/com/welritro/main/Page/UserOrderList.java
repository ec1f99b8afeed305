/*
 * Loads the user's orders without parameters; on retcode 0 parse builds one Order per "message"
 * element, otherwise it keeps error_msg.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Order;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOrderList extends API{
	
	public int retCode;
	public String error_msg;
	public Order[] orderArray;
	// keys
	public String [] keys = {};
	// value
	public String [] value = {};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/order/userorderlist.json";

	public UserOrderList(Context context) {
		super(context);
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	@Override
	public void parse(JSONObject json) {
		this.retCode = json.optInt("retcode");
		if(retCode==0){
			JSONArray message = json.optJSONArray("message");
			// A missing list yields an empty array, so after a successful reply orderArray is
			// never null.
			if(message!=null){
				this.orderArray = new Order[message.length()];
				for(int i = 0 ; i<orderArray.length;i++){
					JSONObject subObject = message.optJSONObject(i);
					orderArray[i] = Order.parse(subObject);
				}
			}else{
				orderArray=new Order[0];
			}
		}else{
			this.error_msg = json.optString("error_msg");
		}
	}

}
