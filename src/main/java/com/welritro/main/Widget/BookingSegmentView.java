/*
 * Shows one booking leg as a collapsible header above a list of sub-rows, one per TravelSegment.
 * addSegment appends to segmentList, rebuilds the header and adds a BookingSegmentSubView row. The
 * header shows the first segment's date and weekday, the first departure city to the last arrival
 * city, and the total travel time. Tapping the title toggles the sub-list and flips the arrow
 * between up and down.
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
import java.util.LinkedList;

public class BookingSegmentView extends LinearLayout{

	ImageView arrow;
	TextView index;
	TextView date;
	TextView weekday;
	TextView time;
	TextView cityCodes;
	View titleButton;
	LinearLayout subSegmentList;
	/**
	 * Segments in the order they were added; the header reads its first and last entries.
	 */
	LinkedList<TravelSegment> segmentList;
	/**
	 * Indexed by Date.getDay(), which returns 0 for Sunday, so the array starts with Sunday.
	 */
	final String WEEK_DAY_ARRAY[]={"周日","周一","周二","周三","周四","周五","周六"};
	
	public BookingSegmentView(Context context,int indexInt) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_booking_segment, this);
		
		index=(TextView) findViewById(R.id.BookingSegmentViewIndex);
		date=(TextView) findViewById(R.id.BookingSegmentViewDate);
		weekday=(TextView) findViewById(R.id.BookingSegmentViewWeek);
		time=(TextView) findViewById(R.id.BookingSegmentViewTime);
		cityCodes=(TextView) findViewById(R.id.BookingSegmentViewCityCodes);
		titleButton=findViewById(R.id.BookingSegmentViewTitleButton);
		subSegmentList=(LinearLayout) findViewById(R.id.BookingSegmentViewSubSegmentList);
		segmentList=new LinkedList<TravelSegment>();
		index.setText(Integer.toString(indexInt));
		arrow=(ImageView) findViewById(R.id.BookingSegmentViewArrow);
		
		// The sub-list's visibility is the only toggle state; no separate flag is kept.
		titleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSubShow()){
					hideSubList();
				}else{
					showSubList();
				}
			}
		});
	}
	
	/**
	 * preTs goes only to the sub-row, so it can compute its link to the previous segment; the
	 * header is recomputed from the whole list on every call.
	 */
	public void addSegment(TravelSegment ts,TravelSegment preTs){
		segmentList.add(ts);
		changeText();
		subSegmentList.addView(new BookingSegmentSubView(getContext(), ts, preTs));		
	}
	
	/**
	 * With no segments the header keeps its layout text. A parse failure leaves the date and
	 * weekday unchanged, but the cities and time are still set.
	 */
	private void changeText() {
		if(segmentList.size()>0){
			try {
				date.setText(Constance.SDF_MM_DD.format(Constance.sdf.parse(segmentList.get(0).departtime)));
				weekday.setText(getWeekDay(segmentList.getFirst().departtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// With one segment, first and last are the same, so the text is its own departure and
			// arrival city.
			cityCodes.setText(segmentList.getFirst().departCityName+"-"+segmentList.getLast().arriveCityName);
			time.setText(getTotalMinString(getTotalMin()));
		}
	}
	
	/**
	 * Zero or negative input gives "". Hours are not wrapped at 24, and minutes are left out when
	 * zero. For example, 125 gives 2h and 5m, so "02h05m"; 120 gives "02h".
	 */
	private String getTotalMinString(int total_min){
		String result="";
		if(total_min>0){
			int hour=total_min/60; 
			int min=total_min-hour*60;
			result=result+(hour>9?"":"0")+hour+"h";
			result=result+(min>0?((min>9?"":"0")+min+"m"):"");
		}
		return result;
	}
	
	/**
	 * Adds each segment's flight minutes plus the stay before each segment after the first. For
	 * example, 120 and 90 flight minutes with a 45-minute stay give 255, shown as "04h15m".
	 */
	private int getTotalMin(){
		int result=0;
		if(segmentList!=null){
			for(int i=0;i<segmentList.size();i++){
				result+=segmentList.get(i).flight_mins;
				// The first segment has no previous one, so it has no stay.
				if(i!=0){
					result+=segmentList.get(i).getStayMin(segmentList.get(i-1));
				}
			}
		}
		return result;		
	}
	
	public void hideSubList(){
		arrow.setImageResource(R.drawable.down);
		subSegmentList.setVisibility(GONE);
	}
	
	public void showSubList(){
		arrow.setImageResource(R.drawable.up);
		subSegmentList.setVisibility(VISIBLE);
	}
	
	/**
	 * INVISIBLE also counts as hidden here, so the next tap shows the list.
	 */
	public boolean isSubShow(){
		return subSegmentList.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * When not clickable, the arrow is removed and title taps do nothing, which locks the sub-list
	 * in its current state.
	 */
	public void setItemClickable(boolean clickable){
		if(clickable){
			arrow.setVisibility(View.VISIBLE);
		}else{
			arrow.setVisibility(View.GONE);
		}
		titleButton.setClickable(clickable);
	}
	
	/**
	 * Gives "" when the parse fails or when the day index falls outside 0 to 6.
	 */
	private String getWeekDay(String date) {
		String result = "";
		if(date!=null){
			try {
				int week=Constance.sdf.parse(segmentList.get(0).departtime).getDay();
				if(week>=0&&week<=6){
					result=WEEK_DAY_ARRAY[week];
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Hides only the arrow; title clicks still toggle the list.
	 */
	public void hideArrow(){
		arrow.setVisibility(View.GONE);
	}
}
