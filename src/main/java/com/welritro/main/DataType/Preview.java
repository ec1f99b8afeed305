/*
 * Reads a preview item's title, description, image and time window from JSON.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Preview {
	public String title;
	public String des;
	public String startTime;
	public String endTime;
	public String imageUrl;
	public static Preview parse(JSONObject jsonObject){
		// A null object, one whose text is "null", and an empty "{}" object all give null, so
		// callers must check the result before using it.
		if(jsonObject!=null&&!"null".equalsIgnoreCase(jsonObject.toString())&&!"{}".equals(jsonObject.toString())){
			Preview preview=new Preview();
			preview.title=jsonObject.optString("title");
			preview.des=jsonObject.optString("des");
			preview.imageUrl=jsonObject.optString("imageurl");
			preview.startTime=jsonObject.optString("starttime");
			preview.endTime=jsonObject.optString("endtime");
			return preview;
		}else{
			return null;
		}
	}
}
