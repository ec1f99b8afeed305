/*
 * A City subclass filled with tag fields from a JSON object. A missing tagorder gives 0, and a
 * null object leaves every field unset.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class TagCity extends City {
	public String tags;
	public String tag;
	public int tagOrder;

	public TagCity(JSONObject jo) {
		if (jo != null) {
			cityCode = jo.optString("citycode");
			tags = jo.optString("tags");
			tag = jo.optString("tag");
			tagOrder = jo.optInt("tagorder");
			name = jo.optString("name");
			image_url = jo.optString("image_url");
		}
	}


}
