/*
 * Sends the deleteFollowingCity request with one parameter, citycode, through API.getData.
 * setCityCode must come first, or an empty code is sent.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.Constance;

public class DeleteFollowingCityApi extends API{
	public String[] keys = new String[]{"citycode"};
	public String[] value	= new String[]{""};

	public DeleteFollowingCityApi(Context context) {
		super(context);
	}

	public void setCityCode(String cityCode){
		value[0] = cityCode;
	}

	public void getData(){
		super.getData(Constance.Pages.deleteFollowingCity, keys, value);
	}
}
