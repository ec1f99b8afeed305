/*
 * Posts user feedback made of six fields. Device and os are filled from Build when the object is
 * created, and the setters fill content, email, tel and pixel by their fixed index in value.
 */
package com.welritro.main.Page;

import android.content.Context;
import android.os.Build;

import com.welritro.main.Util.WeilverRequest;

public class FeedbackApi extends API{
	public String[] keys = new String[]{"content", "email", "tel", "device", "pixel", "os"};
	/**
	 * The order must match keys: index 3 holds brand plus model, and index 5 holds "Android" plus
	 * the release string, such as "Android 4.4".
	 */
	public String[] value	= new String[]{"", "", "", Build.BRAND + " " + Build.MODEL,
											"", "Android " + Build.VERSION.RELEASE};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute	= "/pages/other/feedback.php";

	public FeedbackApi(Context context) {
		super(context);
		super.type = type;
	}

	public void setContent(String content){
		value[0] = content;
	}

	public void setEMail(String email){
		value[1] = email;
	}

	public void setTel(String tel){
		value[2] = tel;
	}

	public void setPixel(String pixel){
		value[4] = pixel;
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
