/*
 * Reads one preview list entry's order, description, image and routing strings from JSON, and
 * returns null for a null object.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class PreviewListItem {
	public String tr_order;
	public String des;
	public String imageUrl;
	public String routing;
	public String mrouting;
	public String mroutingcn;

	/**
	 * optString turns missing keys into "", so no field of a returned item is null.
	 */
	public static PreviewListItem parse(JSONObject jsonObject) {
		 if(jsonObject!=null){
			 PreviewListItem previewListItem=new PreviewListItem();
			 previewListItem.tr_order=jsonObject.optString("tr_order");
			 previewListItem.des=jsonObject.optString("des");
			 previewListItem.imageUrl=jsonObject.optString("imageurl");
			 previewListItem.routing=jsonObject.optString("routing");
			 previewListItem.mrouting=jsonObject.optString("mrouting");
			 previewListItem.mroutingcn=jsonObject.optString("mroutingcn");
			 return previewListItem;
		 }else{
			 return null;
		 }
	}

}
