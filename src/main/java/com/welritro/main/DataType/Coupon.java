/*
 * Reads a coupon from JSON; a null message gives null code and title and discount 0, and missing
 * keys give "" or 0.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Coupon 
{
    public String code;
    public String title;
    public int discount;
    
    public static Coupon parse(JSONObject message){
    	
    	Coupon coupon = new Coupon();
    	
		if(message!=null ){

			coupon.code = message.optString("code");
			coupon.title = message.optString("title");
			coupon.discount=message.optInt("discount");
		} 
		
		return coupon;
    }
}
