/*
 * Sends one wleid to the favourite-deletion route through the inherited getData. setWleid must run
 * first, because index 0 of value, which pairs with the wleid key, starts empty.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

public class DeleteFavouriteApi extends API{
	public String[] keys = new String[]{"wleid"};
	public String[] value	= new String[]{""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute = "/pages/user/deletefavourite.php";

	public int retCode;

	public DeleteFavouriteApi(Context context) {
		super(context);
	}

	public void setWleid(String wleid){
		value[0] = wleid;
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
