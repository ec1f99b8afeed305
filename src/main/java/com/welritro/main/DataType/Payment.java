/*
 * Describes one payment method with its title, description, install tip, sort order and discount,
 * read from JSON. A null object gives null rather than an empty Payment.
 */
package com.welritro.main.DataType;

import org.json.JSONObject;

public class Payment {
	public String code;
	public String title;
	public String des;
	public String installTip;
	public int order;
	public int payment_discount;
	public static Payment parse(JSONObject jsonObject) {
		if (jsonObject != null) {
			Payment payment =new Payment();
			payment.code = jsonObject.optString("code");
			payment.title = jsonObject.optString("title");
			payment.des = jsonObject.optString("des");
			payment.installTip = jsonObject.optString("installtip");
			payment.payment_discount=jsonObject.optInt("payment_discount",0);
			payment.order = jsonObject.optInt("order");
			return payment;
		} else {
			return null;
		}
	}
}
