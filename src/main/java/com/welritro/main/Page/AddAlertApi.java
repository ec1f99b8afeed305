/*
 * Holds the two parameters of the addAlert request, wleid and dtime, and sends them through the
 * inherited API.getData. Set both before calling getData, because each starts empty.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.Constance;

public class AddAlertApi extends API{
	public String[] keys = new String[]{"wleid","dtime"};
	public String[] value	= new String[]{"",""};

	public AddAlertApi(Context context) {
		super(context);
	}

	/**
	 * Writes slot 0 of value, which pairs with the key "wleid" in keys.
	 */
	public void setWleid(String wleid){
		value[0] = wleid;
	}

	public void setTime(String time){
		value[1] = time;
	}

	public void getData(){
		super.getData(Constance.Pages.addAlert, keys, value);
	}
}
