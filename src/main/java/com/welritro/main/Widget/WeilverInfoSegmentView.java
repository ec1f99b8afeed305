/*
 * Builds a vertical itinerary by turning each travel segment into a FlightSegmentView and
 * inserting a StaySegmentView after a segment whose arriveType is not "T", unless it is the last
 * one. setSegment clears the container and walks the segments in order. It carries the previous
 * segment and the most recent non-point view, so a point segment's transportation is attached to
 * the view before it. The stay's starting day comes from the latest non-point segment.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welritro.main.DataType.Sight;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.R;

public class WeilverInfoSegmentView extends LinearLayout{
	LinearLayout segmentList;
	public WeilverInfoSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public WeilverInfoSegmentView(Context context) {
		super(context);
		init();
	}
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_weilver_info_segment, this);
		segmentList = (LinearLayout)findViewById(R.id.WeilverInfoSegmentViewSegmentList);
	}
	public void setSegment(TravelSegment[] travelSegmentList ,Weilver.HotelBooking[] hotelBookingList, Sight recommendSight[]){
		segmentList.removeAllViews();
		// A null or empty array leaves the container empty, because all child views were removed
		// just above.
		if(travelSegmentList==null||travelSegmentList.length==0){
		}else{
			FlightSegmentView lastFlightSegment=null;//以前的segment
			TravelSegment lastSegment=null;
			TravelSegment firstSegment=travelSegmentList[0];
			// The first segment is therefore its own predecessor when setSegment runs for it.
			lastSegment = travelSegmentList[0];
			// Stays default to day 1 until a non-point segment has been seen.
			int lastday = 1;
			for(int i=0;i<travelSegmentList.length;i++){
				TravelSegment curSegment = travelSegmentList[i];
				FlightSegmentView curFlightSegment = new FlightSegmentView(getContext());
				curFlightSegment.setDays(curSegment, firstSegment);
				if(curSegment.segmentType.equals("T")){//如果是点，则segmentType="T"
					// With no earlier non-point view, a point's transportation is dropped rather
					// than shown on the point itself.
					if(lastFlightSegment!=null){
						lastFlightSegment.addTransportationIfNessary(curSegment.transportation);//给前一个设置交通方式
					}
					curFlightSegment.setSegment(curSegment, lastSegment);
					lastSegment = curSegment;
				}else{//如果是线，则有两个点
					lastFlightSegment=curFlightSegment;
					curFlightSegment.setSegment(curSegment, lastSegment);
					lastSegment = curSegment;
					curFlightSegment.addTransportationIfNessary(curSegment.transportation);//给当前段设置交通方式
					// Worked case: a non-point view reporting day 3 makes any following stay start
					// on day 4.
					lastday = curFlightSegment.getDay()+1;//停留从本段segment的下一天开始
				}
				segmentList.addView(curFlightSegment);
				//如果此task和下一个task间不是点，则应该加上停留的部分
				if(curSegment.arriveType.equals("T")||i==travelSegmentList.length-1){
				}else{
					// Built only when a next segment exists, so travelSegmentList[i+1] is always
					// in range.
					StaySegmentView stay = new StaySegmentView(getContext());
					stay.setStayCity(curSegment, travelSegmentList[i+1], firstSegment, lastday, hotelBookingList, recommendSight);
					segmentList.addView(stay);
				}
			}
		}
	}
}
