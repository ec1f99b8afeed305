/*
 * Looks up the countries of a zone at construction: posts the zonecode, stores retcode, and hands
 * the "message" object to ZoneAndCountry. Request or JSON errors escape the constructor.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.ZoneAndCountry;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneCountry {
	public int retCode;
	public ZoneAndCountry zoneAndCountry;

	public ZoneCountry(String zonecode) throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/routing/zonecountry.php", new String[]{"zonecode"}, new String[]{zonecode}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		this.retCode = json.optInt("retcode");
		this.zoneAndCountry = new ZoneAndCountry(json.optJSONObject("message"));
	}
}
