/*
 * Adds, updates or deletes a saved traveler through one route. value[0] picks the action ("add" by
 * default), value[1] holds the traveler id, and setPasenger fills the rest by position in keys.
 * Set the action and the passenger, then call getData.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Util.WeilverRequest;

public class TravelerApi extends API {
	
	public int retCode;
	
	//Keys
	public String keys [] = 
		{"ac","travelerid","lastname","firstname","id_type","id_typename","id_number","countryname","countrycode","gender","birth"};
	public String value [] = 
		{"add","","","","","","","","","",""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/user/traveler.json";
	
	public TravelerApi(Context context) {
		super(context);
	}
	
	/**
	 * A null passenger leaves the earlier values in place; the order must match keys, e.g.
	 * value[6] goes out under "id_number".
	 */
	public void setPasenger(Pasenger pasenger){
		if(pasenger!=null){
			value[2] = pasenger.lastName;
			value[3] = pasenger.firstName;
			value[4] = pasenger.id_type;
			value[5] = pasenger.id_typeName;
			value[6] = pasenger.id_number;
			value[7] = pasenger.countryName;
			value[8] = pasenger.countryCode;
			value[9] = pasenger.gender;
			value[10] = pasenger.birth;
		}
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	
	/**
	 * Only the action and id change here, so passenger fields set before stay in the array and are
	 * sent too.
	 */
	public void setUpdate(String uid){
		value[0] = "update";
		value[1] = uid;
	}
	
	public void setDelete(String uid){
		value[0] = "delete";
		value[1] = uid;
	}
}
