/*
 * Fetches VoteGood entries for a tag and next_starttime from /pages/weilv/count.php. The
 * constructor runs connect once; connect is public, so calling it again replaces voteGoodArray and
 * retCode.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.VoteGood;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Count {
	private String next_starttime,tag;
	public VoteGood [] voteGoodArray;
	public int retCode;
	/**
	 * Blocks on the request and passes its exceptions to the caller.
	 */
	public Count(String next_starttime,String tag) throws ParseException, IOException, JSONException{
		this.next_starttime = next_starttime;
		this.tag=tag;
		connect();
	}
	public void connect() throws ParseException, IOException, JSONException{
		WeilverRequest request = new WeilverRequest("/pages/weilv/count.php", new String [] {"next_starttime","tag"}, new String[]{next_starttime,tag}, WeilverRequest.TYPE_WEILV_REQUEST);
		JSONObject json = request.getJson();
		retCode = json.optInt("retcode");
		JSONArray array = json.optJSONArray("message");
		// If "message" is not an array, array is null and the result is left empty.
		if(array == null){
			voteGoodArray = new VoteGood[0];
			return;
		}
		voteGoodArray = new VoteGood[array.length()];
		for(int i = 0;i<array.length();i++){
			// A non-object entry yields null, which is handed to VoteGood.
			JSONObject json2 = array.optJSONObject(i);
			voteGoodArray[i] = new VoteGood(json2);
		}
	}
}
