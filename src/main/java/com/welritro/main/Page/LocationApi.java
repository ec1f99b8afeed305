/*
 * Reverse-geocodes a latitude and longitude through an external geocoder and keeps only the city
 * name found under result.addressComponent.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.Location;

import org.json.JSONObject;

public class LocationApi extends API{
	public String[] keys	= new String[]{"output", "location"};
	public String[] value	= new String[]{"json", ""};
	public int type = 8;
	public String	apiRoute = "http://api.map.baidu.com/geocoder";

	public int retCode;
	public String city;

	public LocationApi(Context context) {
		super(context);
	}

	/**
	 * A null location leaves the location value unchanged. Otherwise it is sent as "lat,lon", for
	 * example "39.9,116.4".
	 */
	public void setLocation(Location.LocationInfo location){
		if (location != null)
			value[1] = location.lat + "," + location.lon;
	}

	@Override
	public void parse(JSONObject json) {
		JSONObject tmp = json.optJSONObject("result").optJSONObject("addressComponent");
		city = tmp.optString("city");
		// strip the trailing "市" suffix when present
		int end = city.indexOf("市");
		// indexOf finds the first occurrence, so everything from that character onward is dropped,
		// and a name that lacks the character is kept whole.
		if (end >= 0)
			city = city.substring(0, end);
	}

	public void getData(){
		super.getData(apiRoute, keys, value);
	}
}
