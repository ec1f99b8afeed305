/*
 * Requests the coupon list for one wleid and turns the response's message array into Coupon
 * objects. Call setWleid before getData, because the only request value starts empty; once parse
 * has run, couponList is never null, and getFirstCoupon reads its head.
 */
package com.welritro.main.Page;

import android.content.Context;

import com.welritro.main.DataType.Coupon;
import com.welritro.main.Util.WeilverRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListApi extends API {
	public String[] keys	= new String[]{"wleid"};
	public String[] value	= new String[]{""};
	public int type = WeilverRequest.TYPE_WEILV_TOKEN_POST_REQUEST;
	public String apiRoute	= "/coupon/list.json";

	public int retCode;
	public Coupon[] couponList;

	public CouponListApi(Context context) {
		super(context);
	}

	public void setWleid(String wleid){
		value[0] = wleid;
	}

	public void getData(){
		getData(apiRoute, keys, value);
	}

	/**
	 * A null response or a missing message array gives an empty array, not null. Otherwise each
	 * element goes through Coupon.parse in order, so a three-element array gives three coupons.
	 */
	@Override
	protected void parse(JSONObject json) {
		if (json != null) {
			JSONArray array = json.optJSONArray("message");
			if (array != null) {
				couponList = new Coupon[array.length()];
				for (int i = 0; i < couponList.length; i ++) {
					couponList[i] = Coupon.parse(array.optJSONObject(i));
				}
			} else {
				couponList = new Coupon[0];
			}
		} else {
			couponList = new Coupon[0];
		}
	}

	/**
	 * Returns null both before parse has run and when the list is empty.
	 */
	public Coupon getFirstCoupon(){
		return (couponList != null && couponList.length > 0) ? couponList[0] : null;
	}
}
