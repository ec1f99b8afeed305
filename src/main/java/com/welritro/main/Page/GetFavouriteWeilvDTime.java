/*
 * Fetches the user's favourites for a wleid synchronously inside the constructor and builds two
 * parallel arrays from the same message entries, one of Weilver and one of FavouriteWeilver. The
 * constructor declares the request's exceptions, so any of them aborts construction and no
 * instance is returned.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavouriteWeilvDTime {
	public Weilver[] favouriteWeilverList;
	public FavouriteWeilver[] favouriteList;
	public int retCode;

	private String wleid;

	public GetFavouriteWeilvDTime(String wleid) throws ParseException, IOException, JSONException {
		this.wleid = wleid;
		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest client = new WeilverRequest("/pages/user/getfavouriteweilvdtime.php",
				new String[]{"wleid"},
				new String[]{wleid},
				WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST);

		JSONObject json = client.getJson();

		retCode = json.optInt("retcode");
		// The arrays are filled only when retcode is 0 and message is an array. Otherwise both
		// stay null, so callers must check them before reading.
		if (retCode == 0) {
			JSONArray messageList = json.optJSONArray("message");

			if (messageList != null) {
				favouriteWeilverList = new Weilver[messageList.length()];
				favouriteList = new FavouriteWeilver[messageList.length()];
				// Index i of favouriteWeilverList and index i of favouriteList come from the same
				// JSON object, so the two arrays line up entry for entry.
				for (int i = 0; i < favouriteWeilverList.length; i ++) {
					favouriteWeilverList[i] = new Weilver(messageList.optJSONObject(i));
					favouriteList[i] = new FavouriteWeilver(messageList.optJSONObject(i));
				}
			}
		}
	}
}
