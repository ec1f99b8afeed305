/*
 * Groups the six month tiles of its layout into a picker for the six months after the current one.
 * Every tile gets an offset of 0 to 5 from the same date and shares one listener, so any toggle
 * clears the red title that showWarn sets. getTime then joins the selected months into a
 * comma-separated string.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.R;

import java.util.Date;

public class SubScribeSetView extends LinearLayout {
	SubScribeSelectView[] selectList;
	View titleBg;
	public SubScribeSetView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// One shared date keeps the six tiles on consecutive months.
		Date nowTime=new Date(System.currentTimeMillis());
		SubScribeSelectView.OnSelectChangeListener onSelectChangeListener=new SubScribeSelectView.OnSelectChangeListener() {
			
			@Override
			public void onSelectChanged()
			{
				clearWarn();
			}
		};
		LayoutInflater.from(getContext()).inflate(R.layout.view_subscribe_set, this);
		selectList=new SubScribeSelectView[6];
		selectList[0]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect1);
		selectList[1]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect2);
		selectList[2]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect3);
		selectList[3]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect4);
		selectList[4]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect5);
		selectList[5]=(SubScribeSelectView) findViewById(R.id.subscribeMonthSelect6);
		titleBg=findViewById(R.id.subScribeTitleBg);
		for(int i=0;i<6;i++)
		{
			// Tile i shows the month i+1 months after the current month.
			selectList[i].setTime(nowTime, i);
			selectList[i].setOnSelectedChangeListener(onSelectChangeListener);
		}
		clearWarn();
	}
	public String getTime()
	{
		// Each selected tile adds its year-month and a comma, and the final comma is removed
		// afterwards. Two selected tiles give "Y-MM,Y-MM".
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<6;i++)
		{
			if(selectList[i].selected)
			{
				sb.append(selectList[i].getTime());
				sb.append(",");
			}
		}
		if(sb.length()>0)
		{
			sb.deleteCharAt(sb.length()-1);
			return sb.toString();
		}
		// Returns null rather than an empty string when no month is selected.
		return null;
	}
	/**
	 * Counts the tiles whose selected field is true, from 0 to 6.
	 */
	private int getSelectNum()
	{
		int num=0;
		for(int i=0;i<6;i++)
		{
			if(selectList[i].selected)
			{
				num++;
			}
		}
		return num;
	}
	public void showWarn()
	{
		// The red title background stays until the next toggle or clearWarn call resets it to
		// white.
		titleBg.setBackgroundColor(Color.RED);
	}
	protected void clearWarn()
	{
		titleBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}
}
