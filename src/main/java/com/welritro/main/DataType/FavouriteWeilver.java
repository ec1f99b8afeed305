/*
 * Builds a favourite-trip record either from a JSON object or by copying two identifiers from a
 * Weilver. The JSON constructor fills fields straight from keys and turns the nested destination
 * and route arrays into Destination and Route objects. The no-arg constructor supplies
 * empty-string and empty-array defaults, and parse starts from those defaults.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteWeilver {
	public String wleid;
	public String status;
	public int favouriteCount;
	public String latestprice;
	public String createTime;
	public String totalPrice;
	public String dTime;
	public Destination[] destinationList;
	public String avgPrice;
	public Route[] routeList;
	public String bookingcode;
	public String hastax;
	public String mainImage;
	public String dCityName;
	public int traveldays;

	/**
	 * A null json leaves every field null or zero, because the defaults of the no-arg constructor
	 * are not applied on this path.
	 */
	public FavouriteWeilver(JSONObject json) {
		if (json != null) {
			this.wleid = json.optString("wleid");
			this.status = json.optString("status");
			this.createTime = json.optString("createtime");
			this.totalPrice = json.optString("totalprice");
			this.hastax = json.optString("hastax");
			this.traveldays = json.optInt("traveldays");
			this.bookingcode = json.optString("bookingcode");
			this.dTime = json.optString("dtime");
			this.mainImage = json.optString("mainimage");
			this.dCityName = json.optString("dcityname");
			JSONArray destinationArr = json.optJSONArray("destinationlist");
			if (null != destinationArr) {
				destinationList = new Destination[destinationArr.length()];
				for (int i = 0; i < destinationArr.length(); i++) {
					// optJSONObject gives null for an element that is not an object, and that null
					// is passed to Destination as it is.
					destinationList[i] = new Destination(destinationArr.optJSONObject(i));
				}
			} else {
				destinationList = new Destination[0];
			}
			this.latestprice = json.optString("latestprice");
			// favouriteCount is read from the "city" key, and a missing or non-numeric value gives
			// 0.
			this.favouriteCount = json.optInt("city");
			this.avgPrice = json.optString("avgprice");
			// Unlike destinationList, routeList stays null when "routelist" is absent, so callers
			// must check it.
			JSONArray routeArr = json.optJSONArray("routelist");
			if (null != routeArr) {
				routeList = new Route[routeArr.length()];
				for (int i = 0; i < routeArr.length(); i++) {
					routeList[i] = new Route(routeArr.optJSONObject(i));
				}
			}
		}
	}

	public FavouriteWeilver() {
		wleid = "";
		status = "";
		favouriteCount = 0;
		latestprice = "";
		createTime = "";
		avgPrice = "";
		routeList = new Route[0];
		totalPrice = "";
		// hastax defaults to "1", the only non-empty string default.
		hastax = "1";
		traveldays=0;
		dTime = "";
		bookingcode = "";
		destinationList = new Destination[0];
		mainImage = "";
		dCityName = "";
	}

	/**
	 * Only dTime and wleid are copied, and every other field keeps the no-arg defaults. A null
	 * weilver yields a record made only of defaults.
	 */
	public static FavouriteWeilver parse(Weilver weilver){
		FavouriteWeilver favouriteWeilver = new FavouriteWeilver();
		if(weilver!=null){
			favouriteWeilver.dTime = weilver.dTime;
			favouriteWeilver.wleid = weilver.wleid;
		}
		return favouriteWeilver;
		
	}
}
