/*
 * Builds a popup listing the six months after the current one plus an all entry; a tap highlights
 * the chosen entry and reports it to an OnMonthSelectListener as a query date and a label. Labels
 * and query dates are both computed from the time captured at construction, so they agree with
 * each other.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

import java.util.Date;

public class MonthSelectView extends LinearLayout implements View.OnClickListener{
	
	TextView[] monthList;
	TextView all;
	
	/**
	 * Captured once in init; both the labels and getSelectMonth use it, so they stay consistent
	 * even if the view outlives the month.
	 */
	long	time;
	OnMonthSelectListener onMonthSelectedListener;
	
	public MonthSelectView(Context context) {
		super(context);
		init();
	}
	
	
	private void init() {
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_month_select_popup, this);
		
		time = System.currentTimeMillis();
		all = (TextView)findViewById(R.id.MonthSelectPopupAll);
		monthList = new TextView[6];
		monthList[0] = (TextView)findViewById(R.id.MonthSelectPopupMonth1);
		monthList[1] = (TextView)findViewById(R.id.MonthSelectPopupMonth2);
		monthList[2] = (TextView)findViewById(R.id.MonthSelectPopupMonth3);
		monthList[3] = (TextView)findViewById(R.id.MonthSelectPopupMonth4);
		monthList[4] = (TextView)findViewById(R.id.MonthSelectPopupMonth5);
		monthList[5] = (TextView)findViewById(R.id.MonthSelectPopupMonth6);
			
		// The list starts with the month after the current one
		int curMonth = new Date(time).getMonth() + 2;
		
		for(int i=0;i<monthList.length;i++) {
			// Wraps past December: with getMonth() at 10, curMonth is 12, and i = 1 gives 13,
			// shown as 1.
			int month=curMonth + i;
			if(month > 12) month -= 12;
			monthList[i].setText(month+"月");
		}
		
		all.setOnClickListener(this);
		for(TextView tv : monthList) tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == all) {
			// The all entry reports an empty query date together with a fixed label.
			if(onMonthSelectedListener != null)
				onMonthSelectedListener.onMonthSelected("", "月份",false);
			all.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			for(int i=0;i<6;i++) {
				monthList[i].setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			}
			
			return ;
		}
			
		
		// Every entry is greyed first, then the tapped month is highlighted.
		all.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
		for(int i=0;i<6;i++) {
			monthList[i].setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
		}
		
		for(int i=0;i<monthList.length;i++) {
			if(v == monthList[i]) {
				if(onMonthSelectedListener != null)
					onMonthSelectedListener.onMonthSelected(getSelectMonth(i), monthList[i].getText().toString(),false);
				monthList[i].setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				return ;
			}
		}
	}

	
	private String getSelectMonth(int index) {
		Date date = new Date(time);
		int year = date.getYear() + 1900;
		// Date.getMonth is zero-based, so +2 gives the 1-based month after the current one, plus
		// index: with getMonth() at 11 and index 0, month is 13, which becomes 1 of the next year.
		int month = date.getMonth() + index+2;
		if(month>12) {
			month-=12;
			year++;
		}
		// Months below 10 get a leading zero, so March formats as "03".
		return year+"-"+(month>9 ? month : "0"+month)+"-01";
	}
	
	public void setOnMonthSelectListener(OnMonthSelectListener listener) {
		onMonthSelectedListener = listener;
	}
	
	/**
	 * Has the same effect as tapping the all entry, but is triggered from code.
	 */
	public void setAllMonth() {
		
		onMonthSelectedListener.onMonthSelected("", "月份",false);
		
		all.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
		for(int i=0;i<6;i++) {
			monthList[i].setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
		}
	}
	
	public void setSelectMonth(String date) {
		boolean hasSelect = false;
		for(int i=0;i<6;i++) {
			// Matches by the shown label; when no label matches, the all entry is highlighted
			// instead.
			if(monthList[i].getText().equals(date)) {
				monthList[i].setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				hasSelect = true;
			}
			else
				monthList[i].setTextColor(getResources().getColor(R.color.TextDarkGray));
		}
		
		if(hasSelect) {
			all.setTextColor(getResources().getColor(R.color.TextDarkGray));
		}
		else {
			all.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
		}
	}
	
	public interface OnMonthSelectListener {
		/**
		 * viewFree is always passed as false by this view.
		 */
		public void onMonthSelected(String queryDate, String showDate, boolean viewFree);
	}
}
