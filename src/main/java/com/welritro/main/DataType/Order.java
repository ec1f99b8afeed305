/*
 * Represents a booked trip order. parse turns server JSON into an Order with travellers, travel
 * segments, coupons and flights, and the getters format that data for display: the travel period,
 * the per-person price, the destination names and the minutes left before automatic cancellation.
 * When a flight list is present, segments built from the flights replace those parsed from
 * "travelsegment_list", and each segment's arriveType is taken from the next segment's type.
 * getJson writes a subset of the fields back as JSON.
 */
package com.welritro.main.DataType;

import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverRequest;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	public String orderId;
	public String wleid;
	public String uid;
	public String createTime;
	public String autoCancelTime;
	public int status;
	public String statusName;
	public String totalPrice;
	public String traveler_lastname;
	public String traveler_firstname;
	public int travelerCount;
	public String dTime;
	public String routingCn;
	public String pay_type;
	public String pay_typeName;

	public Pasenger[] travelerList;
	public TravelSegment[] travelSegmentList;
	public String phoneNumber;
	public String contactEMail;
	public Coupon[] couponList;

	public Flight[] flightList;

	public int discount;
	public String productLatestPrice;

	public int travelDays;
	public String title;
	public int paymentDiscount;

	/**
	 * A null json returns a blank Order with null arrays and zero counts. Otherwise travelerList,
	 * travelSegmentList, couponList and flightList all end up as non-null arrays.
	 */
	public static Order parse(JSONObject json) {
		Order order = new Order();
		if (json != null) {
			order.orderId = json.optString("orderid");
			order.wleid = json.optString("wleid");
			order.uid = json.optString("uid");
			order.createTime = json.optString("createtime");
			order.autoCancelTime = json.optString("autocanceltime");
			order.status = json.optInt("status");
			order.statusName = json.optString("status_name");
			order.totalPrice = json.optString("totalprice");
			order.traveler_lastname = json.optString("traveler_lastname");
			order.traveler_firstname = json.optString("traveler_firstname");
			order.travelerCount = json.optInt("travelercount");
			order.dTime = json.optString("dtime");
			order.routingCn = json.optString("routingcn");
			order.pay_type = json.optString("pay_type");
			order.pay_typeName = json.optString("pay_typename");
			JSONArray array = json.optJSONArray("travelerlist");
			if (array != null) {
				order.travelerList = new Pasenger[array.length()];
				for (int i = 0; i < order.travelerList.length; i++) {
					// Pasenger.parse returns an empty Pasenger rather than null for an element
					// that is not an object.
					order.travelerList[i] = Pasenger.parse(array
							.optJSONObject(i));
				}
			} else {
				order.travelerList = new Pasenger[0];
			}
			array = json.optJSONArray("travelsegment_list");
			if (array != null) {
				order.travelSegmentList = new TravelSegment[array.length()];
				for (int i = 0; i < order.travelSegmentList.length; i++) {
					order.travelSegmentList[i] = new TravelSegment(
							array.optJSONObject(i));
				}
			} else {
				order.travelSegmentList = new TravelSegment[0];
			}
			order.phoneNumber = json.optString("contact_phonenumber");
			order.contactEMail = json.optString("contact_email");
			// A missing or zero travelercount falls back to the number of parsed travellers, so
			// two entries in "travelerlist" give 2.
			if (order.travelerCount == 0)
				order.travelerCount = order.travelerList.length;

			array = json.optJSONArray("coupon_list");
			if (array != null) {
				order.couponList = new Coupon[array.length()];
				for (int i = 0; i < order.couponList.length; i++) {
					order.couponList[i] = Coupon.parse(array.optJSONObject(i));
				}
			}else{
				order.couponList = new Coupon[0];
			}
			order.discount=json.optInt("discount");
			order.productLatestPrice=json.optString("productprice");
			order.travelDays=json.optInt("traveldays");
			order.title=json.optString("title");
			order.paymentDiscount=json.optInt("payment_discount",0);
		} else {
			return order;
		}
		// 航班列表存在时，行程段以航班为准
		JSONArray array=json.optJSONArray("flightlist");
		if(array!=null){
			order.flightList = new Flight[array.length()];
			// Any segments from "travelsegment_list" are discarded, and the new array holds one
			// segment per flight. An empty flight list therefore leaves no segments.
			order.travelSegmentList = new TravelSegment[array.length()];
			for(int i=0;i< order.flightList.length;i++){
				order.flightList[i]=Flight.parse(array.optJSONObject(i));
				order.travelSegmentList[i]=order.flightList[i].parseTravelSegment();
				if(i!=0){
					// Each segment's arriveType becomes the type of the segment after it, and the
					// last segment keeps "". For example, flights with istransfer 0, 1, 0 give the
					// types S, T, S and the arriveTypes T, S, "".
					order.travelSegmentList[i-1].arriveType=order.travelSegmentList[i].segmentType;
				}
			}
		}else{
			order.flightList=new Flight[0];
		}
		
		return order;
	}

	// 默认的示例订单列表
	public static Order[] getDefaultOrderList() {
		// These sample orders have no travellers or segments. getTravelTime, getDTime and
		// getStartCityName return "" for them, and getPriceAndCount falls back to travelerCount,
		// so the first order shows "￥50*2".
		Order orders[] = new Order[3];
		orders[0] = new Order();
		orders[0].orderId = "9805236574";
		orders[0].wleid = "12569";
		orders[0].uid = "3220124129";
		orders[0].createTime = "2015-01-14 12:02:51";
		orders[0].autoCancelTime = "2015-01-14 12:22:51";
		orders[0].status = 2;
		orders[0].statusName = "已取消";
		orders[0].totalPrice = "100";
		orders[0].traveler_lastname = "XU";
		orders[0].traveler_firstname = "LIU";
		orders[0].travelerCount = 2;
		orders[0].dTime = "2014-01-10";
		orders[0].routingCn = "上海-岘港-上海";
		orders[0].title = "岘港5日自由行";

		orders[1] = new Order();
		orders[1].orderId = "24970828";
		orders[1].wleid = "12569";
		orders[1].uid = "3221124129";
		orders[1].createTime = "2015-01-14 12:12:51";
		orders[1].autoCancelTime = "2015-01-14 12:22:51";
		orders[1].status = 0;
		orders[1].statusName = "待支付";
		orders[1].totalPrice = "111";
		orders[1].traveler_lastname = "XZU";
		orders[1].traveler_firstname = "LHIU";
		orders[1].travelerCount = 1;
		orders[1].dTime = "2114-11-11";
		orders[1].routingCn = "上海-岘港-上海";
		orders[1].title = "岘港5日自由行";

		orders[2] = new Order();
		orders[2].orderId = "9825236574";
		orders[2].wleid = "12569";
		orders[2].uid = "3222124129";
		orders[2].createTime = "2015-21-14 12:22:51";
		orders[2].autoCancelTime = "2015-21-14 12:22:51";
		orders[2].status = 1;
		orders[2].statusName = "已支付";
		orders[2].totalPrice = "122";
		orders[2].traveler_lastname = "XU";
		orders[2].traveler_firstname = "LIU";
		orders[2].travelerCount = 2;
		orders[2].dTime = "2214-21-12";
		orders[2].routingCn = "上海-香港-斯里巴加湾-上海";
		orders[2].title = "香港-斯里巴加湾5日自由行";
		return orders;
	}

	/**
	 * Formats the first segment's departure and the last segment's arrival as "start ~ end". Each
	 * time is reparsed with Constance.sdf and reformatted with Constance.SDF_yy_mm_dd. With no
	 * segments, or when either time fails to parse, it returns "".
	 */
	public String getTravelTime() {
		if (travelSegmentList != null && travelSegmentList.length > 0)
			try {
				String departTime = Constance.SDF_yy_mm_dd
						.format(Constance.sdf
								.parse(travelSegmentList[0].departtime));
				String arriveTime = Constance.SDF_yy_mm_dd
						.format(Constance.sdf
								.parse(travelSegmentList[travelSegmentList.length - 1].arrivetime));
				return departTime + " ~ " + arriveTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return "";
	}

	public String getPriceAndCount() {
		// Parsed travellers take priority over travelerCount.
		int count = (travelerList != null && travelerList.length > 0) ? travelerList.length : travelerCount;
		if (count <= 0)
			return "￥" + totalPrice;
		// Integer division gives the per-person price, so a totalPrice of "100" with 3 travellers
		// shows "￥33*3". totalPrice must hold an integer here, or parseInt throws.
		return "￥" + Integer.parseInt(totalPrice)/count + "*" + count;
	}

	public CharSequence getStartCityName() {
		return (travelSegmentList != null && travelSegmentList.length > 0) ? travelSegmentList[0].departCityName
				: "";
	}

	/**
	 * Does the same date reformatting as getTravelTime, but for the first departure only, and
	 * returns "" when there are no segments or the time fails to parse.
	 */
	public String getDTime() {
		if (travelSegmentList != null && travelSegmentList.length > 0)
			try {
				String date = Constance.SDF_yy_mm_dd.format(Constance.sdf
						.parse(travelSegmentList[0].departtime));
				return date;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return "";
	}

	/**
	 * Collects the arrival city of every segment except the last whose arriveType is "S", adds s
	 * after each one, then deletes the final character. For example, segments A→B, B→C and C→A,
	 * all of type S, with s set to "," build "B,C," and trim it to "B,C". If B→C were a transfer,
	 * B would be skipped.
	 */
	public CharSequence getDestinationsCityName(String s) {
		StringBuilder destinationCiyName = new StringBuilder();
		if (this.travelSegmentList != null) {
			for (int i = 0; i < travelSegmentList.length-1; i++) {
				if ("S".equalsIgnoreCase(travelSegmentList[i].arriveType)) {
					destinationCiyName
							.append(travelSegmentList[i].arriveCityName);
					if (s != null)
						destinationCiyName.append(s);
				}
			}
		}
		// The trim removes exactly one character, so it strips the whole trailing separator only
		// when s is one character long.
		if (destinationCiyName.length() > 0)
			destinationCiyName.delete(destinationCiyName.length() - 1,
					destinationCiyName.length());

		return destinationCiyName.toString();
	}

	/**
	 * Only these keys are written, and a null value leaves its key out. Contact email, coupons,
	 * flights, discount, product price, travel days, title and payment discount are not included.
	 */
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("orderid", orderId);
			json.put("wleid", wleid);
			json.put("uid", uid);
			json.put("createtime", createTime);
			json.put("autocanceltime", autoCancelTime);
			json.put("status", status);
			json.put("status_name", statusName);
			json.put("totalprice", totalPrice);
			json.put("traveler_lastname", traveler_lastname);
			json.put("traveler_firstname", traveler_firstname);
			json.put("travelercount", travelerCount);
			json.put("dtime", dTime);
			json.put("routingcn", routingCn);
			json.put("pay_type", pay_type);
			json.put("pay_typename", pay_typeName);
			json.put("travelerlist", travelerList);
			json.put("travelsegment_list", travelSegmentList);
			json.put("contact_phonenumber", phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Only orders with status 0 or 1 get a countdown, measured in whole minutes from the server's
	 * current time until autoCancelTime and truncated toward zero. For example, 90 seconds left
	 * gives 1, and a passed deadline gives 0 or a negative number. Any other status, or an
	 * autoCancelTime that fails to parse, gives -1.
	 */
	public int getLeftMin() {
		if (this.status == 0 || this.status == 1) {
			try {
				long armTime = Constance.sdf.parse(this.autoCancelTime)
						.getTime();
				long currentTime = WeilverRequest.getServerCurrentTime();
				long dTime = armTime - currentTime;
				return (int) (dTime / (60 * 1000));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
}
