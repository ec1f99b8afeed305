/*
 * Parses a main route: the main city, its secondary cities and a list of MRWeilv entries, plus the
 * departure city's name and code. Unlike CityInfo, missing arrays become zero-length arrays. So
 * viceCityList and mainRoutingWeilvList are never null after construction and can be looped
 * without checks.
 */
package com.welritro.main.DataType;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityMainRouting {

    public City mainCity;
    public City[] viceCityList;
    public MRWeilv[] mainRoutingWeilvList;

    public String dCityName;
    public String dCityCode;
    public String routingImage;
    public String mroutingId;

	public CityMainRouting(JSONObject json) {

		// json must be non-null, and "maincity" must hold a JSON object, because City(JSONObject)
		// reads its argument without a null check.
		this.mainCity = new City(json.optJSONObject("maincity"));
		this.dCityName = json.optString("dcityname");
		this.dCityCode = json.optString("dcitycode");
		this.routingImage = json.optString("routingimg");
		this.mroutingId = json.optString("mroutingid");
		JSONArray vicecityList = json.optJSONArray("vicecity");
		if(vicecityList != null){
			this.viceCityList = new City[vicecityList.length()];
			for(int i=0;i<vicecityList.length();i++){
				this.viceCityList[i] = new City(vicecityList.optJSONObject(i));
			}
		} else {
			this.viceCityList = new City[0];
		}
		JSONArray mainRoutingWeilvList = json.optJSONArray("mrweilvlist");
		if(mainRoutingWeilvList != null){
			this.mainRoutingWeilvList = new MRWeilv[mainRoutingWeilvList.length()];
			for(int i=0;i<mainRoutingWeilvList.length();i++){
				this.mainRoutingWeilvList[i] = new MRWeilv(mainRoutingWeilvList.optJSONObject(i));
			}
		} else {
			this.mainRoutingWeilvList = new MRWeilv[0];
		}

	}

	/**
	 * A static nested class, so it can be created without a CityMainRouting; each list entry must
	 * be a JSON object, because the constructor reads it directly.
	 */
	public static class MRWeilv {

		public String wleid;
		public String dCityCode;
		public String dCityName;
		public String dTime;
		public String rTime;
		public String totalPrice;
		public String routingId;

		public String mrouting;

		public MRWeilv(JSONObject json){

			this.wleid = json.optString("wleid");
			this.dCityCode = json.optString("dcitycode");
			this.dCityName = json.optString("dcityname");
			this.dTime = json.optString("dtime");
			this.rTime = json.optString("rtime");
			this.totalPrice = json.optString("totalprice");
			this.routingId = json.optString("routingid");
			this.mrouting = json.optString("mrouting");
		}
		
	}
	
}
