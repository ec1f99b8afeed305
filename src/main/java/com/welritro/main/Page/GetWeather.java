/*
 * Fetches the weather for a city code synchronously inside the constructor. It stores the retcode
 * and a Weather built from the message object.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Weather;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeather {
	public Weather weather;
	public int retCode;

	public String cityCode;

	public GetWeather(String cityCode) throws ParseException, IOException, JSONException {
		this.cityCode = cityCode;

		connect();
	}

	private void connect() throws ParseException, IOException, JSONException{
		WeilverRequest client = new WeilverRequest("city/weather.json",
				new String[]{"citycode"}, new String[]{cityCode},
				WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST);

		JSONObject json = client.getJson();

		// weather is built even when retcode is not 0, so callers should check retCode before they
		// trust its contents.
		retCode = json.optInt("retcode");
		weather = new Weather(json.optJSONObject("message"));
	}
}
