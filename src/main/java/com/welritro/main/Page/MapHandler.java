/*
 * Looks up coordinates for a location area code and cell id synchronously inside the constructor,
 * storing state, longitude and latitude as text. Parse, IO and JSON exceptions are caught and
 * printed, so such a failure leaves state false and lng and lat null instead of throwing.
 */
package com.welritro.main.Page;

import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class MapHandler {	
	public boolean state;
	public String lng;
	public String lat;

	public int lac;
	public int cell;

	public MapHandler(int lac, int cell) {
		this.lac = lac;
		this.cell = cell;

		connect();
	}

	private void connect(){
		try {
			WeilverRequest client = new WeilverRequest("http://ditujiupian.com/map/maphandler.ashx",
					new String[]{"type", "lac", "cell"},
					new String[]{"laccell2google", Integer.toString(lac), Integer.toString(cell)},
					0);
			JSONObject json = client.getJson();
			
			// optBoolean and optString return false and an empty string when a key is absent.
			state = json.optBoolean("State");
			lng = json.optString("Lng");
			lat = json.optString("Lat");
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
