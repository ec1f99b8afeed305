/*
 * Shows one selectable departure date, taken from a Relation, as month-day, weekday and either a
 * price or an out-of-stock label. The item hides itself when the relation is null or its dTime
 * cannot be parsed by Constance.sdf. setItemSelected restyles background and text colours from the
 * selection flag and the stock. Clicking an in-stock item asks the hosting WeilverInfoActivity to
 * switch to that relation's wleid, so the view's context must be that activity.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Relation;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.text.ParseException;
import java.util.Date;

public class WeilverInfoSelectItemView extends LinearLayout implements View.OnClickListener{
	TextView date;
	TextView week;
	TextView price;
	/**
	 * Kept after setRelation so getWleid, setItemSelected and onClick can read it; null means the
	 * slot is unused.
	 */
	Relation relation;
	public WeilverInfoSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public WeilverInfoSelectItemView(Context context) {
		super(context);
		initView();
	}
	public WeilverInfoSelectItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_weilver_info_select_item,this);
		date = (TextView) findViewById(R.id.WeilverInfoSelectItemDate);
		week = (TextView) findViewById(R.id.WeilverInfoSelectItemWeek);
		price = (TextView) findViewById(R.id.WeilverInfoSelectItemPrice);
		this.setOnClickListener(this);
	}
	/**
	 * Indexed by Date.getDay(), where 0 is Sunday and 6 is Saturday.
	 */
	String[] WEEKDAYSTRING = {"周日","周一","周二","周三","周四","周五","周六"};
	public void setRelation(Relation relation){
		this.relation =relation;
		if(!(relation==null)){
			this.setVisibility(View.VISIBLE);
			//设置日期
			try {
				// A parse failure hides the item and returns before the price text is set.
				Date now = Constance.sdf.parse(relation.dTime);
				date.setText(Constance.SDF_MM_DD.format(now));
				//设置星期
				week.setText(getWeekText(now));
			} catch (ParseException e) {
				this.setVisibility(View.GONE);
				return;
			}
			//设置价格
			if(relation.stock>0){
				// Only a positive stock shows a price; zero or negative stock shows the
				// out-of-stock label instead.
				price.setText("￥ "+relation.latestPrice);
			}else{
				price.setText("卖光了");
			}
			
		}else{
			this.setVisibility(View.GONE);
		}
	}
	private String getWeekText(Date date){
		if(date!=null){
			int weekday = date.getDay();
			// Date.getDay() yields 0 to 6, so the array lookup is used in practice and the
			// empty-string branch is a guard.
			if(weekday<WEEKDAYSTRING.length){
				return WEEKDAYSTRING[weekday];
			}else{
				return "";
			}
		}
		return "";
	}
	public String getWleid(){
		// Returns null for an empty slot, which WeilverInfoSelectView.setCurWleid then never
		// matches.
		return relation!=null?relation.wleid:null;
	}
	/**设置Item是否选择选择中
	 * 
	 * @param b 是否选中
	 */
	public void setItemSelected(boolean b){
		// A missing relation or no stock always gets the greyed style whatever b is; onClick
		// ignores such items even though they stay clickable.
		if(relation==null || relation.stock<=0){
			this.setClickable(true);
			this.setBackgroundResource(R.drawable.weilver_info_select_item_disclickable);
			date.setTextColor(Color.parseColor("#dcdcdc"));
			week.setTextColor(Color.parseColor("#dcdcdc"));
			price.setTextColor(Color.parseColor("#dcdcdc"));
		}else{
			if(b){
				this.setClickable(true);
				this.setBackgroundResource(R.drawable.weilver_info_select_item_selected);
				date.setTextColor(Color.parseColor("#fa6767"));
				week.setTextColor(Color.parseColor("#fa6767"));
				price.setTextColor(Color.parseColor("#fa6767"));
			}else{
				this.setClickable(true);
				this.setBackgroundResource(R.drawable.weilver_info_select_item_unselect);
				date.setTextColor(Color.parseColor("#999999"));
				week.setTextColor(Color.parseColor("#999999"));
				price.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	/**
	 * The context cast means this item must live inside a WeilverInfoActivity; sold-out and empty
	 * items do nothing.
	 */
	@Override
	public void onClick(View arg0) {
		//切换至对应的页面中
		if(relation!=null&&relation.stock>0){
			((WeilverInfoActivity)getContext()).refreshToWleid(relation.wleid);
		}
	}
}
