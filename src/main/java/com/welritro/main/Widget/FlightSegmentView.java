/*
 * Shows one flight segment: its date, flight number, logo, times, time zones, cities, and transfer
 * markers at each end. addTransportationIfNessary fills a row of icons, one per transport kind,
 * kept unique by bit flags. setSegment fills the segment data. setDays shows either the stay
 * banner or a "Day N" header. Both banners start hidden in init, and setDays also stores the day
 * count that getDay returns.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;

public class FlightSegmentView extends LinearLayout{

	 /**
	  * 本segment距离第一个segment的天数
	  * */
	int day=1;
	
	WeilverAsyncImageView logo;
	
	TextView dTime;
	
	TextView takeoffTime;
	
	TextView landingTime;
	
	TextView departTimeZone;
	
	TextView airLine;
	
	TextView arriveTimeZone;
	
	TextView plusDays;
	
	TextView departCity;
	
	TextView departCityName;
	
	TextView arriveCity;
	
	TextView arriveCityName;
	
	View departTransit;
	
	View arriveTransit;
	
	View stayView;
	
	View topView;
	
	TextView days;
	
	TextView stayTimes;
	
	LinearLayout typeGroup;
	
	ImageView departCircle;
	
	ImageView arriveCircle;
	
	/**飞机类型*/
	static final int TYPE_FLIGHT=0x0001;
	
	/**支持类型，表示一个segment内包含了多个交通方式的组合*/
	int type=0;
	/**船*/
	final static int TYPE_SHIP=2;
	/**火车*/
	final static int TYPE_TRAIN=4;
	/**公交车*/
	final static int TYPE_BUS=8;
	public FlightSegmentView(Context context) {
		super(context);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_flight_segment, this);
		stayView=findViewById(R.id.FlightSementViewTopStay);
		topView=findViewById(R.id.FlightSementViewTop);
		days=(TextView) findViewById(R.id.FlightSegmentViewDays);
		stayTimes=(TextView) findViewById(R.id.FlightSegmentViewStayTime);
		dTime=(TextView) findViewById(R.id.FlightSegmentViewDepartTime);
		airLine=(TextView) findViewById(R.id.FlightSegmentViewAirline);
		takeoffTime=(TextView) findViewById(R.id.FlightSegmentViewTakeoffTime);
		landingTime=(TextView) findViewById(R.id.FlightSegmentViewLandingTime);
		departTimeZone=(TextView) findViewById(R.id.FlightSegmentViewDepartTimeZone);
		arriveTimeZone=(TextView) findViewById(R.id.FlightSegmentViewArriveTimeZone);
		plusDays=(TextView) findViewById(R.id.FlightSegmentViewPlusDay);
		departCity=(TextView) findViewById(R.id.FlightSegmentViewDepartCity);
		departCityName=(TextView) findViewById(R.id.FlightSegmentViewDepartCityName);
		arriveCity=(TextView) findViewById(R.id.FlightSegmentViewArriveCity);
		arriveCityName=(TextView) findViewById(R.id.FlightSegmentViewArriveCityName);
		departTransit=findViewById(R.id.FlightSegmentViewDepartTransit);
		arriveTransit=findViewById(R.id.FlightSegmentViewArriveTransit);
		typeGroup=(LinearLayout) findViewById(R.id.FlightSegmentViewTravelTypeGroup);
		departCircle=(ImageView) findViewById(R.id.FlightSegmentViewDepartCircle);
		arriveCircle=(ImageView) findViewById(R.id.FlightSegmentViewArriveCircle);
		logo=(WeilverAsyncImageView) findViewById(R.id.FlightSegmentViewAirlineLogo);
		logo.setUnShowUnLoadImage(false);
		stayView.setVisibility(View.GONE);
		topView.setVisibility(View.GONE);
	}
	
	/**
	 * 当transportation==FLIGHT时，如果已经添加了飞机，则不会再加入飞机了
	 * 否则，飞机标示将被加入视图组合框
	 * */
	public void addTransportationIfNessary(String transportation){
		// A null argument throws NullPointerException. Strings other than the four known ones add
		// nothing.
		if(transportation.equals("FLIGHT")){
			// A kind whose bit is already set is skipped, so each icon appears at most once per
			// view.
			if((type&TYPE_FLIGHT)==0){
				View v=LayoutInflater.from(getContext()).inflate(R.layout.item_flight_segment_icon, null);
				((ImageView)v.findViewById(R.id.FlightSegmentIconItemImage)).setImageResource(R.drawable.plane_gray);
				type|=TYPE_FLIGHT;
				typeGroup.addView(v);
			}
		}else if(transportation.equals("BUS")){
			if((type&TYPE_BUS)==0){
				View v=LayoutInflater.from(getContext()).inflate(R.layout.item_flight_segment_icon, null);
				((ImageView)v.findViewById(R.id.FlightSegmentIconItemImage)).setImageResource(R.drawable.bus);
				type|=TYPE_BUS;
				typeGroup.addView(v);
			}
		}else if(transportation.equals("SHIP")){
			if((type&TYPE_SHIP)==0){
				View v=LayoutInflater.from(getContext()).inflate(R.layout.item_flight_segment_icon, null);
				((ImageView)v.findViewById(R.id.FlightSegmentIconItemImage)).setImageResource(R.drawable.ship);
				type|=TYPE_SHIP;
				typeGroup.addView(v);
			}
		}else if(transportation.equals("TRAIN")){
			if((type&TYPE_TRAIN)==0){
				View v=LayoutInflater.from(getContext()).inflate(R.layout.item_flight_segment_icon, null);
				((ImageView)v.findViewById(R.id.FlightSegmentIconItemImage)).setImageResource(R.drawable.train);
				type|=TYPE_TRAIN;
				typeGroup.addView(v);
			}
		}
	}
	
	public void setSegment(TravelSegment ts,TravelSegment lastSegment){
		// Any failure here is swallowed, leaving the date and plus-day marker unchanged while the
		// rest is still filled.
		try {
			dTime.setText(Constance.SDF_MMDD.format(Constance.sdf.parse(ts.dTime)));
			// Compares only the day of the month. Arriving on the same day number in another month
			// counts as the same day.
			if(Constance.sdf.parse(ts.arrivetime).getDate()!=Constance.sdf.parse(ts.departtime).getDate()){
				plusDays.setVisibility(View.VISIBLE);
			}else{
				plusDays.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		airLine.setText(ts.flightNo);
		logo.setImage(ts.airlineLogo);
		takeoffTime.setText(ts.takeOffTime);
		landingTime.setText(ts.landingTime);
		departTimeZone.setText("GMT"+ts.departCityTimeZone);
		arriveTimeZone.setText("GMT"+ts.arriveCityTimeZone);
		departCity.setText(ts.departCity);
		departCityName.setText(ts.departCityName);
		arriveCity.setText(ts.arriveCity);
		arriveCityName.setText(ts.arriveCityName);
		// lastSegment must not be null; getWaitTime returns null if either time fails to parse.
		stayTimes.setText(getWaitTime(lastSegment.arrivetime, ts.departtime));
		// "T" marks a transfer end: a half circle and a visible transfer label. Other values use a
		// full circle and INVISIBLE, which keeps the label's space so rows stay aligned.
		if (ts.segmentType.equals("T")){
			departCircle.setImageResource(R.drawable.half_circle_left);
			departTransit.setVisibility(View.VISIBLE);
		}else{
			departCircle.setImageResource(R.drawable.circle);
			departTransit.setVisibility(View.INVISIBLE);
		}
		if(ts.arriveType.equals("T")){
			arriveCircle.setImageResource(R.drawable.half_circle);
			arriveTransit.setVisibility(View.VISIBLE);
		}else{
			arriveCircle.setImageResource(R.drawable.circle);
			arriveTransit.setVisibility(View.INVISIBLE);
		}
	}
	
	private CharSequence getWaitTime(String arrivetime,String departtime){
		String temp=null;
		try {
			Date a=Constance.sdf.parse(arrivetime);
			Date d=Constance.sdf.parse(departtime);
			long time=d.getTime()-a.getTime();
			// Whole hours are taken first and the remainder gives minutes. For example, 90 minutes
			// gives hour 1 and min 30; exactly 2 hours gives only the hour form.
			long hour=time/1000/3600;
			time=time-hour*60*60*1000;
			long min=time/60000;
			if(min==0){
				temp="\u0363\u505c\u7559"+hour+"小时";
			}else{
				temp="\u0363\u505c\u7559"+hour+"小时"+min+"分";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}
	/**
	 * Both dates are moved to midnight, and the difference in hours is divided by 24 and rounded.
	 * A 23- or 25-hour day still counts as one. For example, departing 72 hours later gives 3, so
	 * "Day 4".
	 */
	private String getDays(TravelSegment ts,TravelSegment lastSegment){
		int day=1;
		String temp="";
		try {
			Date oneDay=Constance.sdf.parse(ts.departtime);
			Date firstDay=Constance.sdf.parse(lastSegment.departtime);
			oneDay.setHours(0);
			oneDay.setMinutes(0);
			oneDay.setSeconds(0);
			firstDay.setHours(0);
			firstDay.setMinutes(0);
			firstDay.setSeconds(0);
			long time=oneDay.getTime()-firstDay.getTime();
			time = time / 3600 / 1000;
			day += Math.round(time / 24.0);
			// Also updates the field read by getDay; on a parse failure the field keeps its value
			// and "" is returned.
			this.day = day;
			temp = "Day " + day;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public int getDay(){
		return day;
	}
	/**
	 * A transfer segment ("T") shows only the stay banner and leaves day unchanged. Any other type
	 * shows the top banner with its Day label.
	 */
	public void setDays(TravelSegment ts,TravelSegment lastSegment){
		if(ts.segmentType.equals("T")){
			stayView.setVisibility(View.VISIBLE);
		}else{
			topView.setVisibility(View.VISIBLE);
			days.setText(getDays(ts, lastSegment));
		}
	}
}
