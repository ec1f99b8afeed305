/*
 * Groups the consecutive flight legs of one journey under a header. Each addSegment call records
 * the leg and appends an OrderSegmentSubView row. The header shows an ordinal label chosen from
 * segmentIndex, the route from the first leg's departure city to the last leg's arrival city, and
 * the first leg's departure date, all recomputed after every addition.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

public class OrderSegmentView extends LinearLayout {
	TextView index;
	TextView date;
	TextView cities;
	LinearLayout subSegmentList;
	
	/**
	 * Slot 0 is empty so that labels are indexed from 1; indices 1 to 10 map to ordinal labels.
	 */
	private String[] indexString = new String[]{"","第一程", "第二程", "第三程", "第四程","第五程", "第六程", "第七程", "第八程","第九程", "第十程"};

	LinkedList<TravelSegment> segmentList;
	public OrderSegmentView(Context context, int segmentIndex, int segmentCount) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_order_segment, this);
		index = (TextView) findViewById(R.id.OrderSegmentViewIndex);
		date = (TextView) findViewById(R.id.OrderSegmentViewDate);
		cities = (TextView) findViewById(R.id.OrderSegmentViewRouting);
		subSegmentList = (LinearLayout) findViewById(R.id.OrderSegmentViewSubSegmentList);
		
		segmentList = new LinkedList<TravelSegment>();
		
		index.setText(getIndexString(segmentIndex));
	}
	
	public String getIndexString(int num){
		// Out-of-range numbers such as 0 or 11 yield an empty label instead of throwing.
		return (num > 0 && num < indexString.length) ? indexString[num] : "";
	}
	
	public void addSegment(TravelSegment segment, TravelSegment preSegment){
		segmentList.add(segment);
		changeText();
		subSegmentList.addView(new OrderSegmentSubView(getContext(), segment, preSegment));
	}
	
	/**
	 * Runs on each add, so the route spans the first leg and the most recently added one; a parse
	 * failure leaves the previous date text in place.
	 */
	private void changeText(){
		if(segmentList.size() > 0){
			try {
				cities.setText(segmentList.getFirst().departCityName+"-"+segmentList.getLast().arriveCityName);	
				Date departDate = Constance.sdf.parse(segmentList.get(0).departtime);
				date.setText(Constance.SDF_yy_mm_dd.format(departDate));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSubShow(){
		return subSegmentList.getVisibility()==View.VISIBLE;
	}
	
	public void setIndexString(String index){
		if(this.index != null && index != null){
			this.index.setText(index);
		}
	}
}
