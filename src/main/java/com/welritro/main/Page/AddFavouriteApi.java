/*
 * Sends the addFavourite request with a single parameter, wleid, through API.getData. setWleid
 * must run first, or the parameter goes out empty.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.Constance;

public class AddFavouriteApi extends API{
	public String[] keys = new String[]{"wleid"};
	public String[] value	= new String[]{""};

	public AddFavouriteApi(Context context) {
		super(context);
	}

	public void setWleid(String wleid){
		value[0] = wleid;
	}

	public void getData(){
		super.getData(Constance.Pages.addFavourite, keys, value);
	}
}
