/*
 * Represents a tag with a code and a name, built from JSON or as a fixed default list or demo
 * list.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Tag {
	public int drawableId;
	public String code;
	public String name;

	protected Tag(){
		
	}
	
	public Tag(String code) {
		this.code = code;
	}
	
	/**
	 * Missing keys give empty strings through optString, so code is never null when the object is
	 * non-null. A null object leaves both fields null.
	 */
	public Tag(JSONObject jo){
		if (jo != null) {
			code = jo.optString("code");
			name = jo.optString("name");
			if(!code.equals("GJ") && !code.equals("HD")){
				code.equals("DS");
			}
		}
	}
	
	public static Tag[] getDefaultList() {
		Tag[] list = new Tag[1];
		list[0] = getDefaultTag();
		return list;
	}

	/**
	 * The default tag has an empty code and comes first in both the default list and the demo
	 * list.
	 */
	public static Tag getDefaultTag() {
		Tag t = new Tag();
		t.name = "全部精选";
		t.code = "";
		return t;
	}

	public static Tag parse(JSONObject jo) {
		return new Tag(jo);
	}

	public static Tag[] getDemoList() {
		Tag[] list = new Tag[4];
		list[0] = getDefaultTag();
		list[1] = new Tag();
		list[1].name = "说走就走";
		list[1].code = "SZJZ";

		list[2] = new Tag();
		list[2].name = "海岛控";
		list[2].code = "HDK";
		
		list[3] = new Tag();
		list[3].name = "测试";
		list[3].code = "TEST";
		return list;
	}
}
