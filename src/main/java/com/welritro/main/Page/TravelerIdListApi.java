/*
 * Lists the id documents of one traveler: setTravelerId fills the only value, getData posts it,
 * and parse turns a successful reply into an IdType array or keeps the server's error text.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.IdType;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelerIdListApi extends API{
	
	public int retCode;
	public String error_msg;
	public IdType[] idTypeArray;
	// keys
	public String[] keys = {"travelerid"};
	// value
	public String[] value = {""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute =  "/user/traveleridlist.json";
	
	public TravelerIdListApi(Context context) {
		super(context);
	}
	
	public void getData(){
		super.getData(apiRoute, keys ,value);
	}

	@Override
	public void parse(JSONObject json) {
		this.retCode = json.optInt("retcode");
		// Only retcode 0 rebuilds idTypeArray; any other code sets error_msg and leaves the array
		// from an earlier call.
		if(retCode == 0){
			JSONArray messages = json.optJSONArray("message");
			// An absent "message" array is treated as empty, so idTypeArray becomes zero-length,
			// not null.
			if(messages == null) messages = new JSONArray();
			idTypeArray = new IdType[messages.length()];
			for(int i = 0 ;i<idTypeArray.length;i++){
				JSONObject message = messages.optJSONObject(i);
				idTypeArray[i] = IdType.parse(message);
			}
		}else{
			this.error_msg = json.optString("error_msg");
		}
	}
	
	public void setTravelerId(String travelerId){
		value[0] = travelerId;
	}
}
