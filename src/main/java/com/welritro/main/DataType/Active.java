/*
 * Turns an activity JSON object into an Active; a null object gives an Active with haveActivity
 * false and all strings null.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

/**
 * 用户活动
 */
public class Active
{
    /* 
    "haveactivity" : true | false，
    "id" : 活动ID，
    "link": 活动URL,
    "text" : 活动文本，
    "image_url" : 包含活动Icon的URL,
    */
    
    public boolean haveActivity = false;
    public String id;
    public String link;
    public String text;
    public String image_url;

	public static Active parse(JSONObject json)
    {
    	Active active = new Active();
    	
	    if(json!=null)
	    {
	    	active.haveActivity = json.optBoolean("haveactivity");
	    	active.id = json.optString("id");
	    	active.link = json.optString("link");
	    	active.text = json.optString("text");
	    	active.image_url = json.optString("image_url");

	    	// optString yields "" for missing keys. So link and image_url become null when empty
	    	// or the text "null" in any case, which lets callers test them for null alone; id and
	    	// text keep "".
	    	if(active.link==null || active.link.length()==0 || "null".equalsIgnoreCase(active.link)) active.link = null;
	    	if(active.image_url==null || active.image_url.length()==0 || "null".equalsIgnoreCase(active.image_url)) active.image_url = null;
	    }
	    
    	return active;
	}
}
