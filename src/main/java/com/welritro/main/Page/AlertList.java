/*
 * Fetches the user's alert subscriptions synchronously inside the constructor. It sends a token
 * POST to the alertList route with no extra parameters and turns each entry of the answer's
 * message array into a Subscribe. Network and JSON errors escape the constructor, so no object
 * exists after a failed request.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Subscribe;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertList {
	public Subscribe[] subscribeList;
	public int retCode;

	public AlertList() throws ParseException, IOException, JSONException {
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest client = new WeilverRequest(Constance.Pages.alertList,
				new String[]{}, new String[]{},
				WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST);

		JSONObject json = client.getJson();

		// optInt gives 0 when retcode is missing, so an answer without one is handled as a
		// success.
		retCode = json.optInt("retcode");
		if (retCode == 0) {
			JSONArray messageList = json.optJSONArray("message");

			// subscribeList stays null when retcode is nonzero or message is absent, while an
			// empty array gives a zero-length list. Callers must tell these two cases apart.
			if (messageList != null) {
				subscribeList = new Subscribe[messageList.length()];
				for (int i = 0; i < subscribeList.length; i ++) {
					subscribeList[i] = new Subscribe(messageList.optJSONObject(i));
				}
			}
		}
	}
}
