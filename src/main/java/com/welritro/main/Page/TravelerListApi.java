/*
 * Fetches the user's saved travelers with no parameters; parse reads retcode and builds one
 * Pasenger per element of the "message" array.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelerListApi extends API{
	
	public int retCode;
	//To return message after parsing the necessary json data
	public Pasenger[] pasengerArray;
	
	// keys
	public String[] keys = {};
	// values
	public String[] value = {};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/user/travelerlist.json";
	
	public TravelerListApi(Context context){
		super(context);
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	@Override
	public void parse(JSONObject json) {
		// A null response leaves retCode and pasengerArray as an earlier call left them.
		if(json!=null){
			this.retCode = json.optInt("retcode");
			JSONArray messages = json.optJSONArray("message");
			// A missing list counts as empty, giving a zero-length array; the array is built
			// whatever retcode says.
			if(messages == null) messages = new JSONArray();
			this.pasengerArray = new Pasenger[messages.length()];
			for(int i = 0;i < messages.length(); i++){
				JSONObject message = messages.optJSONObject(i);
				pasengerArray[i] = Pasenger.parse(message);
			}
		}
	}
}
