/*
 * Requests stock and price for a wleid and an order id from /order/bookinginfo.json, and stores
 * them in a Message once the reply is parsed.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class BookingInfoApi extends API {
	public String apiRoute = "/order/bookinginfo.json";
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String [] keys = {"wleid","orderid"};
	public String [] value = {"",""};
	public Message message;
	public int retCode;
	public class Message{
		public String productPrice;
		public int stock;
		/**
		 * A null message leaves productPrice null and stock 0.
		 */
		public Message(JSONObject json){
			if(json != null){
				productPrice = json.optString("productprice");
				stock = json.optInt("stock");
			}
		}
	}
	/**
	 * Leaves super.type alone, because the base default is the same constant as this class's type
	 * field.
	 */
	public BookingInfoApi(Context c) {
		super(c);
	}
	/**
	 * 设置微驴EID
	 * @param value
	 * 
	 */
	public void setWleid(String value){
		this.value[0]=value;
	}
	/**
	 * 获取库存和价格
	 * 
	 */
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	@Override
	public void parse(JSONObject json) {
		this.retCode=json.optInt("retcode");
		message = new Message(json.optJSONObject("message"));
	}
	
	/**
	 * 设置订单ID
	 * @param value
	 * 
	 */
	public void setOrderId(String value){
		this.value[1]=value;
	}
}
