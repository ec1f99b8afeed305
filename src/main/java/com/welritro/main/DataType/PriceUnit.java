/*
 * Holds one price offer read from a JSON object: currency and amount fields, a list of travel
 * segments and a nested Channel describing the seller. Every field is read with org.json's opt
 * getters, so a missing key gives an empty string, 0 or false instead of throwing. A null object
 * leaves every field null or zero.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceUnit {
	public TravelSegment[] travelSegmentList;
	public String channelid;
	public String currencyCode;
	public String currencyName;
	public int price;
	public String puid;
	public String wleid;
	public Channel channel;
	public String bCurrencyCode;
	public String bCurrencyName;
	public int bPrice;
	public int lastestPrice;
	public int lastestCnyPrice;
	public String type;
	public String hastax;
	public String priceUnitUrl;

	public PriceUnit(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		channelid = jsonObject.optString("channelid");
		currencyCode = jsonObject.optString("currencycode");
		currencyName = jsonObject.optString("currencyname");
		price = jsonObject.optInt("price");
		puid = jsonObject.optString("puid");
		wleid = jsonObject.optString("wleid");
		// travelSegmentList stays null when the key is absent; each slot is filled by
		// TravelSegment from optJSONObject(i), which is null for an element that is not an object.
		JSONArray jsonArray = jsonObject.optJSONArray("travelsegment_list");
		if (jsonArray != null) {
			travelSegmentList = new TravelSegment[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				travelSegmentList[i] = new TravelSegment(jsonArray.optJSONObject(i));
			}
		}
		// channel is created whenever the outer object is non-null; without a "channel" key,
		// Channel receives null and keeps all its fields at their defaults.
		channel = new Channel(jsonObject.optJSONObject("channel"));
		bCurrencyCode = jsonObject.optString("bcurrencycode");
		bCurrencyName = jsonObject.optString("bcurrencyname");
		bPrice = jsonObject.optInt("bprice");
		lastestPrice = jsonObject.optInt("latestprice");
		lastestCnyPrice = jsonObject.optInt("latestcnyprice");
		type = jsonObject.optString("type");
		hastax = jsonObject.optString("hastax");
		priceUnitUrl = jsonObject.optString("priceuniturl");
	}

	public class Channel {
		public String channelid, name, logo, logo_g, website, tel;
		public int configs;
		public boolean openExUrl;

		public Channel(JSONObject jsonObject) {
			if (jsonObject == null)
				return;

			channelid = jsonObject.optString("channelid");
			name = jsonObject.optString("name");
			logo = jsonObject.optString("logo");
			logo_g = jsonObject.optString("logo_g");
			website = jsonObject.optString("website");
			tel = jsonObject.optString("tel");
			configs = jsonObject.optInt("configs");
			openExUrl = jsonObject.optBoolean("openExUrl");
		}
	}
}
