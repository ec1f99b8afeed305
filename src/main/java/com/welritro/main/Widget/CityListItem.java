/*
 * Renders one numbered main routing. It shows the main city followed by its vice cities joined
 * with plus signs. Below them are tappable rows, one per MRWeilv, with departure city, month and
 * tax-inclusive price. setMainRouting drives the whole fill through addCity and addMRoutingWeilv.
 * Tapping a row logs a statistics event and opens WeilverInfoActivity for that wleid; tapping the
 * line number only logs an event.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.City;
import com.welritro.main.DataType.CityMainRouting;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.text.ParseException;

public class CityListItem extends LinearLayout{

	TextView lineNum;
	LinearLayout dCityLayout;		//商丘－＋哈尔滨－＋达拉斯  的LL
	TextView firstCity;
	LinearLayout list;
	
	public CityListItem(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_city_list_item, this);
		
		lineNum=(TextView) findViewById(R.id.cityListItemViewLineNum);
		dCityLayout=(LinearLayout) findViewById(R.id.cityListItemViewDCityLayout);
		firstCity=(TextView) findViewById(R.id.cityListItemViewFirstCity);
		list=(LinearLayout) findViewById(R.id.cityListItemViewList);
		
		lineNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeilverStatistics.onEvent(getContext(),"cityLineNumClick");
			}
		});
	}
	
	/**添加一个城市，要加上一个+号分隔开*/
	private void addCity(String cityName){
		// A null name adds neither the plus sign nor a name.
		if(cityName!=null){
			// Both views go in before the layout's last child, so that child stays at the end. For
			// example, with children [first, tail], the plus sign lands at 1, the city at 2 and
			// tail moves to 3.
			int index=dCityLayout.getChildCount()-1;
			TextView plus=new TextView(getContext());
			plus.setText(" + ");
			plus.setLines(1);
			plus.setTextSize(13);
			plus.setTextColor(Color.parseColor("#696969"));
			dCityLayout.addView(plus, index);
			index++;
			TextView dCity=new TextView(getContext());
			dCity.setText(cityName);
			dCity.setTextSize(13);
			dCity.setLines(1);
			dCity.setTextColor(Color.parseColor("#696969"));
			dCityLayout.addView(dCity, index);
		}
	}
	
	private void addMRoutingWeilv(final CityMainRouting.MRWeilv mrWeilv){
		// The row is inflated without a parent, so its layout params are built here: full width,
		// wrap height, and a 1-pixel top margin between rows.
		View weilver=LayoutInflater.from(getContext()).inflate(R.layout.view_city_list_weilver_item, null);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 1, 0, 0);
		weilver.setLayoutParams(lp);
		TextView startCity=(TextView) weilver.findViewById(R.id.cityListViewWeilverItemStarCity);
		TextView price=(TextView) weilver.findViewById(R.id.cityListViewWeilverItemPrice);
		TextView hastax=(TextView) weilver.findViewById(R.id.cityListViewWeilverItemHastax);
		try {
			StringBuffer sb=new StringBuffer();
			sb.append(mrWeilv.dCityName);
			// Date.getMonth() counts from 0, so 1 is added to get the calendar month. On a parse
			// failure the start-city text is left unset.
			sb.append(Constance.sdf.parse(mrWeilv.dTime).getMonth()+1);
			sb.append("月");
			startCity.setText(sb.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A three-character price gets two extra leading spaces; any other length, including
		// empty, gets none.
		if(mrWeilv.totalPrice.length()==3){
			price.setText("  ￥"+mrWeilv.totalPrice);
		}else{
			price.setText("￥"+mrWeilv.totalPrice);
		}
		hastax.setText("含税");
		weilver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeilverStatistics.onEvent(getContext(), "weilver");
				Intent intent=new Intent(getContext(), WeilverInfoActivity.class);
				intent.putExtra("wleid", mrWeilv.wleid);
				getContext().startActivity(intent);
			}
		});
		list.addView(weilver);
	}
	/**
	 * index is 0-based and shown 1-based. Nothing is cleared first, so calling this twice on one
	 * item appends the cities and rows a second time.
	 */
	public void setMainRouting(CityMainRouting mainRouting,int index){
		lineNum.setText(""+(index+1));
		firstCity.setText(mainRouting.mainCity.name);
		firstCity.setTextSize(13);
		for(City viceCity:mainRouting.viceCityList){
			addCity(viceCity.name);
		}
		for(CityMainRouting.MRWeilv mRWeilv :mainRouting.mainRoutingWeilvList){
			addMRoutingWeilv(mRWeilv);
		}
	}
}
