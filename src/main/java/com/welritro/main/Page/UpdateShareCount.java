/*
 * Sends the current user's share count when constructed: the constructor stores the count and
 * calls connect, which posts it with Constance.userUid and reads back retcode, uid and the
 * server's sharecount. Request or JSON failures propagate out of the constructor.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShareCount {
	
	public int retCode;
	public String uid;
	public int retShareCount;
	// Private members
    private int shareCount;

	
	public UpdateShareCount(int shareCount) throws ParseException, IOException, JSONException{
		this.shareCount=shareCount;
		connect();
	}
	
	private void connect() throws ParseException, IOException, JSONException{
		// The count goes out as decimal text, e.g. 12 becomes "12".
		WeilverRequest request = new WeilverRequest("/pages/user/updatesharecount.php", new String[]{"uid","sharecount"}, new String[]{Constance.userUid,shareCount+""}, WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST);
		JSONObject json = request.getJson();
		this.retCode = json.optInt("retcode");
		JSONObject msgObj = json.optJSONObject("message");
		if (msgObj != null) {
			this.uid = msgObj.optString("uid");
			this.retShareCount = msgObj.optInt("sharecount");
		}
	}
}
