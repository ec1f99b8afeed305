/*
 * Requests the contact details and travellers of the last order with no parameters. parse copies
 * orderid, contact phone and email, then builds one Pasenger per travelerlist entry. A null
 * response leaves every field unchanged.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastOrderTravelListApi extends API {
	public String[] keys	= new String[]{};
	public String[] value	= new String[]{};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String	apiRoute	 = "/user/travelerlist_lastorder.json";

	public int retCode;

	public String orderId;
	public String contactPhoneNumber;
	public String contactEmail;
	public Pasenger[] pasengerList;

	public LastOrderTravelListApi(Context context) {
		super(context);
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	@Override
	public void parse(JSONObject json) {
		if (json != null) {
			JSONObject message = json.optJSONObject("message");
			// optString returns an empty string for an absent key, so these three fields are never
			// null once message is present.
			orderId = message.optString("orderid");
			contactPhoneNumber = message.optString("contact_phonenumber");
			contactEmail = message.optString("contact_email");
			JSONArray array = message.optJSONArray("travelerlist");
			// A missing travelerlist is replaced by an empty JSONArray, so pasengerList becomes a
			// zero-length array instead of staying null.
			if(array == null) array = new JSONArray();
			pasengerList = new Pasenger[array.length()];
			for (int i = 0; i < pasengerList.length; i ++) {
				pasengerList[i] = Pasenger.parse(array.optJSONObject(i));
			}
		}
	}
}
