/*
 * Sends stored QQ login data to the login route. On retcode 0 it copies the returned user data
 * into Constance and persists it with Constance.save. The constructor fills all five request
 * values from Constance, including the current user image and name, so these must be set first or
 * replaced through the setters before getData. On any other retcode it calls WeilverLogin.logout
 * instead of resetting fields itself.
 */
package com.welritro.main.Page;

import android.content.Context;
import android.util.Log;

import com.welritro.main.DataType.UserInfo;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverRequest;
import com.welritro.main.Util.WeilverShare;

import org.json.JSONObject;

public class LoginTencentApi extends API{
	public String[] keys	= new String[]{"access_token", "uid", "profile_image_url", "screen_name", "sharecount"};
	public String[] value	= new String[]{"", "", "", "", ""};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute	 = "/login/qq.json";

	public UserInfo userInfo;
	public int retCode;

	public LoginTencentApi(Context context) {
		super(context);
		super.type = type;
	
		setAccessToken(Constance.access_token);
		setUid(Constance.QQUid);
		// The image URL sent here is the one Constance holds before login; on success, parse
		// replaces Constance.userImage with the path from WeilverShare.
		setImageUrl(Constance.userImage);
		setScreenName(Constance.userName);
		setShareCount(Constance.shareCount + "");
	}
	
	public void setAccessToken(String accessToken){
		value[0] = accessToken;
	}
	
	public void setUid(String uid){
		value[1] = uid;
	}
	
	public void setImageUrl(String imageUrl){
		value[2] = imageUrl;
	}
	
	public void setScreenName(String screenName){
		value[3] = screenName;
	}
	
	public void setShareCount(String shareCount){
		value[4] = shareCount;
	}
	
	@Override
	public void parse(JSONObject json){
		retCode = json.optInt("retcode");
		// userInfo is assigned before the retcode check, so it holds the parsed message even when
		// the login fails.
		this.userInfo = new UserInfo(json.optJSONObject("message"));
		
		if (retCode == 0) {
			Constance.qqLogined = true;
			Constance.authkey = userInfo.authkey;
			Constance.userInfo = userInfo;
			Constance.userUid = userInfo.uid;
			Constance.shareCount = userInfo.shareCount;
			Constance.followNum = userInfo.followingCityCount;
			Constance.subscribeNum = userInfo.routingAlertCount;
			Constance.userImage = WeilverShare.getQQImagePath(context);
			
			// A null, "null" or empty location skips the location, push tag and city name updates,
			// and those Constance fields keep their earlier values.
			if (userInfo.location != null 
					&& !"null".equals(userInfo.location) 
					&& !"".equals(userInfo.location)){
				Constance.location = userInfo.location;
				Constance.pushTag = DatabaseManager.getDatabaseManager(context).getCityZone(Constance.location);
				if (Constance.log)
					Log.e("Weilver", Constance.location);
				Constance.locationName = DatabaseManager.getDatabaseManager(context).getCityName(Constance.location);
				if (Constance.log)
					Log.e("Weilver", Constance.locationName);
			}
			// save runs last, after every Constance field above has been assigned, including the
			// optional location fields.
			Constance.save(context);
		} else {
			WeilverLogin.logout(context, null);
		}
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
