/*
 * Posts an order to /order/add.json and, when the retcode is 0, reads the new order id from the
 * message object. The setters fill fixed slots of value before getData sends it.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Coupon;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONObject;

public class AddOrderApi extends API {
	public String orderId;
	public String apiRoute = "/order/add.json";
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String [] keys = {"preorderid","phonenumber","productprice","travelerids","couponcodes","email"};
	public String [] value = {"","","","","",""};
	public AddOrderApi(Context c) {
		super(c);
	}
	public String error_msg;
	public int retCode;
	/**
	 * Fills slots 0 to 3. Slots 4 and 5 come from setCoupon and setEMail and stay empty if those
	 * are not called.
	 */
	public void setBookingInfo(String preorderid,String phonenumber,String productprice,String travelerids){
		this.value[0]=preorderid;
		this.value[1]=phonenumber;
		this.value[2]=productprice;
		this.value[3]=travelerids;
	}
	public void getData(){
		super.getData(apiRoute, keys, value);
	}
	@Override
	public void parse(JSONObject json) {
		retCode = json.optInt("retcode");
		if(retCode==0)
			orderId = json.optJSONObject("message").optString("orderid");
		else
			error_msg=json.optString("error_msg");
	}


	/**
	 * Joins the codes of non-null coupons with commas, so codes A, null, B give "A,B". A null or
	 * empty argument clears slot 4.
	 */
	public void setCoupon(Coupon ... coupons){
		if(coupons==null||coupons.length<=0){
			this.value[4]="";
			return ;
		}
		StringBuffer text= new StringBuffer();
		for(int i = 0;i<coupons.length;i++){
			if(coupons[i]!=null){
				text.append(coupons[i].code);
				text.append(",");
			}
		}
		// drop the trailing comma, if any coupon was appended
		if(text.length()>0)
			text.deleteCharAt(text.length()-1);
		this.value[4]=text.toString();
	}
	public void setEMail(String email){
		this.value[5]=email;
	}
}
