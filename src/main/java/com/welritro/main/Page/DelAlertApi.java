/*
 * Sends the delAlert request for one alert, named by uraid, through API.getData. Call setUraid
 * before getData.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.Constance;

public class DelAlertApi extends API{
	public String[] keys = new String[]{"uraid"};
	public String[] value	= new String[]{""};

	public DelAlertApi(Context context) {
		super(context);
	}

	public void setUraid(String uraid){
		value[0] = uraid;
	}

	public void getData(){
		super.getData(Constance.Pages.delAlert, keys, value);
	}
}
