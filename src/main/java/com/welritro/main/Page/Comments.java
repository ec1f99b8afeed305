/*
 * Loads the comment list for one wleid synchronously. It sends a fixed nojp of "1" with the two
 * start-time bounds to /pages/weilv/comments.php and builds one Comment per message entry.
 */
package com.welritro.main.Page;

import com.welritro.main.DataType.Comment;
import com.welritro.main.Util.WeilverRequest;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取微旅评论列表
 */
public class Comments {
	private String wleid,new_starttime,next_starttime;
	public Comment [] commentList;
	public int retCode;
	/**
	 * Declares no checked exceptions, because connect catches them and only prints the trace.
	 */
	public Comments(String wleid,String new_starttime,String next_starttime){
		this.wleid = wleid;
		this.new_starttime=new_starttime;
		this.next_starttime=next_starttime;
		connect();
	}

	private void connect() {
		WeilverRequest request;
		try {
			request = new WeilverRequest("/pages/weilv/comments.php", new String [] {"nojp","wleid","new_starttime","next_starttime"}, 
				new String[]{"1",wleid,new_starttime,next_starttime}, WeilverRequest.TYPE_WEILV_REQUEST);
			JSONObject json = request.getJson();
			retCode = json.optInt("retcode");
			JSONArray array = json.optJSONArray("message");
			if(array!=null){
				commentList = new Comment[array.length()];
				for(int i = 0;i<array.length();i++){
					JSONObject json2 = array.getJSONObject(i);
					commentList[i] = new Comment(json2);
				}
			}
		} catch (ParseException e) {
			// After a failure, commentList may be null or partly filled and retCode may still be
			// 0, so retCode alone does not show that the request succeeded.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
