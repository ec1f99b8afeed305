/*
 * Sends stored credentials to the Weixin login route and, on retcode 0, copies the returned user
 * data into the shared static fields of Constance. The constructor fills the four request values
 * from Constance and takes the uid from Constance.sinaUid, so a caller needing another uid must
 * call setUid before getData. On failure, only wxLogined, authkey and userUid are reset.
 */
package com.welritro.main.Page;

import android.content.Context;
import android.util.Log;

import com.welritro.main.DataType.UserInfo;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;
import com.welritro.main.Util.WeilverShare;

import org.json.JSONObject;

public class LoginWXApi  extends API{
	public String[] keys	= new String[]{"access_token", "expires_in", "uid", "sharecount"};
	public String[] value	= new String[]{"", "", "", ""};
	public int type = WeilverRequest.TYPE_WEILV_REQUEST;
	public String apiRoute	= "/login/weixin.json";

	public int retCode;
	public UserInfo userInfo;

	public LoginWXApi(Context context) {
		super(context);
		super.type = type;
		
		setAccessToken(Constance.access_token);
		setExpiresIn(Constance.expires_in);
		setUid(Constance.sinaUid);
		setShareCount(Constance.shareCount + "");
	}
	
	public void setAccessToken(String accessToken){
		value[0] = accessToken;
	}
	
	public void setExpiresIn(String expiresIn){
		value[1] = expiresIn;
	}
	
	public void setUid(String uid){
		value[2] = uid;
	}
	
	public void setShareCount(String shareCount){
		value[3] = shareCount;
	}
	
	public void getData(){
		super.getData(apiRoute, keys, value);
	}

	@Override
	public void parse(JSONObject json){
		retCode = json.optInt("retcode");
		JSONObject message = json.optJSONObject("message");
		// userInfo is assigned before the retcode check, so it holds the parsed message even when
		// the login fails.
		userInfo = new UserInfo(message);
		
		if (retCode == 0) {
			Constance.wxLogined = true;
			Constance.authkey = userInfo.authkey;
			Constance.shareCount = userInfo.shareCount;
			Constance.userInfo = userInfo;
			Constance.userUid = userInfo.uid;
			Constance.followNum = userInfo.followingCityCount;
			Constance.subscribeNum = userInfo.routingAlertCount;
			Constance.userImage = WeilverShare.getWXImagePath(context);
			
			// The location must be non-null, not the text "null", and not empty before location,
			// pushTag and locationName are set. Both lookups go through the DatabaseManager for
			// this context.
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
		} else {
			if (Constance.log)
				Log.e("Weilver", "loginsina retcode:" + retCode);
			// Other Constance fields, such as userInfo, shareCount and location, keep their
			// earlier values after a failed login.
			Constance.wxLogined = false;
			Constance.authkey = "";
			Constance.userUid = "";
		}
	}
}
