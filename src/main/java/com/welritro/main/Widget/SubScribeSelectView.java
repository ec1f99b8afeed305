/*
 * A tappable month tile for a subscription picker. It shows a month and year, switches between
 * checked and unchecked colours on each tap, and tells one optional listener about the change.
 * setTime works out the month from a date and an offset, and getTime returns that month as
 * year-month text for the parent view to collect.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

import java.util.Date;

public class SubScribeSelectView extends LinearLayout {
	TextView month, year;
	ImageView check;
	View top, bottom;
	TextView text;
	/**
	 * Parent views read this field to learn the tile's state, because setSelected stores the state
	 * here.
	 */
	boolean selected=false;
	int iYear;
	/**
	 * Both stay 0 until setTime succeeds, in which case getTime returns "0-00".
	 */
	int iMonth;
	private static final int check_off=R.drawable.check2;
	private static final int check_on=R.drawable.check1;
	private OnSelectChangeListener onSelectChangeListener;
	
	public SubScribeSelectView(Context context) {
		super(context);
		init();
	}

	public SubScribeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public SubScribeSelectView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_month_select, this);
		month = (TextView) findViewById(R.id.subScribeSelectMonth);
		year = (TextView) findViewById(R.id.subScribeSelectYear);
		check = (ImageView) findViewById(R.id.subScribeSelectImg);
		text = (TextView) findViewById(R.id.subScribeSelectText);
		top = findViewById(R.id.subScribeSelectTopBg);
		bottom = findViewById(R.id.subScribeSelectBottomBg);
		// Every tile starts unchecked, with the grey colours.
		setSelected(false);
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// The state is flipped before the listener is called, so the listener sees the new
				// value.
				setSelected(!selected);
				if(onSelectChangeListener!=null){
					onSelectChangeListener.onSelectChanged();
				}
			}
		});
	}

	@Override
	public void setSelected(boolean select) {
		if (select) {
			check.setImageResource(check_on);
			month.setTextColor(getContext().getResources().getColor(R.color.WHITE));
			year.setTextColor(getContext().getResources().getColor(R.color.WHITE));
			text.setTextColor(getContext().getResources().getColor(R.color.WHITE));
			top.setBackgroundColor(Color.parseColor("#33ccb7"));
			bottom.setBackgroundColor(Color.parseColor("#ffffff"));
			setBackgroundColor(0xFF33ccb7);
		} else {
			check.setImageResource(check_off);
			month.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			year.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			text.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			top.setBackgroundColor(Color.parseColor("#f3f3f3"));
			bottom.setBackgroundColor(Color.parseColor("#9ae6da"));
			setBackgroundColor(0xFFFFFFFF);
		}
		selected=select;
	}

	public void setTime(Date nowTime, int i) {
		if (nowTime == null || i < 0) {
			return;
		}
		iYear = nowTime.getYear() + 1900;
		// getMonth is zero-based, so +1 gives the current month and a further +1 starts from next
		// month. Example: a date in November (getMonth 10) with i = 3 gives 15, which wraps to 3
		// of the next year. A single wrap covers offsets up to 10.
		iMonth = nowTime.getMonth() + 2 + i;
		if (iMonth > 12) {
			iMonth -= 12;
			iYear++;
		}
		year.setText(""+iYear);
		month.setText(""+iMonth);
	}

	public void setOnSelectedChangeListener(OnSelectChangeListener l) {
		onSelectChangeListener = l;
	}

	public String getTime() {
		// Pads the month to two digits, so month 4 gives year + "-04".
		return iYear + "-" + (iMonth < 10 ? ("0" + iMonth) : iMonth);
	}

	public interface OnSelectChangeListener {
		public void onSelectChanged();
	}
}
