/*
 * Holds a user's profile and counters. It can be empty, built from a name and an image, or parsed
 * from JSON.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class UserInfo {
	public String   uid;
	public String username;
	public String followsCount;
	public String  userImage_s;
	public String  userImage_l;
	public String   loginUserName;
	public String  authkey;
	public String followingcityzonecount;
	public String  favouriteweilvercount;
	public String location;
	public int shareCount;
	public int followingCityCount;
	public int routingAlertCount;
	public UserInfo(){
		
	}

	/**
	 * The name fills both username and loginUserName, and the one image fills both the small and
	 * large image fields. uid and authkey stay null.
	 */
	public UserInfo(String name, String userImage_s){
		this.username = name;
		this.loginUserName = name;
		this.userImage_l = userImage_s;
		this.userImage_s = userImage_s;
	}
	/**
	 * A null object leaves every field unset. Otherwise missing string keys give empty strings and
	 * missing int keys give 0. followscount, followingcityzonecount and favouriteweilvercount are
	 * kept as strings, while sharecount, followingcitycount and routingalertcount are parsed as
	 * ints.
	 */
	public UserInfo(JSONObject userInfoJO){
		
		if(userInfoJO != null){
			uid = userInfoJO.optString("uid");
		 username = userInfoJO.optString("username");
		 followsCount = userInfoJO.optString("followscount");
		 userImage_s = userInfoJO.optString("userimage_s");
		 userImage_l = userInfoJO.optString("userimage_l");
		 loginUserName = userInfoJO.optString("loginusername");
		 authkey = userInfoJO.optString("authkey");
		 followingcityzonecount = userInfoJO.optString("followingcityzonecount");
		 favouriteweilvercount = userInfoJO.optString("favouriteweilvercount");
		 location = userInfoJO.optString("location");
		 shareCount = userInfoJO.optInt("sharecount");
		 followingCityCount = userInfoJO.optInt("followingcitycount");
		 routingAlertCount = userInfoJO.optInt("routingalertcount");
		}
	}
}
