/*
 * Reads an id with its vote and favourite counts from JSON. Missing counts give 0, and a null
 * object throws NullPointerException.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class VoteGood {
	public String wleid;
	public int vote_good;
	public int favouriteCount;

	public VoteGood(JSONObject jo) {
		 wleid = jo.optString("wleid");
		 vote_good = jo.optInt("vote_good");
		 favouriteCount = jo.optInt("favouritecount");
	}
}
