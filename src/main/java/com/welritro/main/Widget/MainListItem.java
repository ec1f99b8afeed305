/*
 * One row of the main list, bound to a Weilver. For type "F" it fills the route, price, departure
 * city, sold-out overlay and visa badge; for any other type it shows only the image and hides the
 * info panel. A click on an "F" row logs statistics events and opens WeilverInfoActivity for a
 * result. A click on a "T" row opens WebActivity at the item's platform URL, and other types do
 * nothing. A null Weilver hides the row.
 */
package com.welritro.main.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.R;
import com.welritro.main.Util.WeilverStatistics;

import java.util.HashMap;

public class MainListItem extends LinearLayout implements android.view.View.OnClickListener {
	
	TextView tRoute;
	TextView tDays;
	TextView avgPrice;
	TextView tPrice;
	TextView dCity;
	TextView freeVisa;			//免签
	ProgressAsyncImageView cityImage;
	View soldOut;				//售完
	View locationImg;
	
	View info;

	/**
	 * The bound item, read again in onClick. While it is null, clicks do nothing.
	 */
	Weilver weilver;

	public MainListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainListItem(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.item_main_list, this);
		tRoute = (TextView) findViewById(R.id.MainListItemRoute);
		tDays = (TextView) findViewById(R.id.MainListItemDays);
		avgPrice = (TextView)findViewById(R.id.MainListItemAvgPrice);
		tPrice = (TextView) findViewById(R.id.MainListItemPrice);
		cityImage = (ProgressAsyncImageView) findViewById(R.id.MainListItemImage);
		cityImage.setShowShadow(false);
		dCity = (TextView) findViewById(R.id.MainListdCity);
		locationImg = findViewById(R.id.MainListLocationImg);
		soldOut = findViewById(R.id.MainListItemSoldOut);
		freeVisa = (TextView)findViewById(R.id.MainListItemFreeVisa);
		// The visa badge stays hidden until setWeilver finds text for it.
		freeVisa.setVisibility(View.GONE);
		
		info = findViewById(R.id.MainListInfo);
		
		// The whole row is the click target, not any single child.
		setOnClickListener(this);
	}
	
	public void setWeilver(Weilver weilver){
		this.weilver = weilver;
		if(this.weilver == null){
			setVisibility(View.GONE);
		}else{
			if("F".equalsIgnoreCase(this.weilver.type)){
				tRoute.setText(weilver.mr_name);
				tDays.setText(weilver.relatedTime + "月多个日期可选");//多个日期可选
				// The date text and the struck-through average price are filled but kept
				// INVISIBLE, so they still take their space in the layout.
				tDays.setVisibility(View.INVISIBLE);
				avgPrice.setText("￥" + weilver.avgPrice);
				// Strike-through is added to the paint's flags, which are kept.
				avgPrice.getPaint().setFlags(avgPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				avgPrice.setVisibility(View.INVISIBLE);
				tPrice.setText(weilver.price);
				cityImage.setImage(weilver.mainImage);
				
				dCity.setText(weilver.dCityName + "出发");
				dCity.setVisibility(View.VISIBLE);
				locationImg.setVisibility(View.VISIBLE);
				
				// A stock of zero or below shows the sold-out overlay.
				if(weilver.routing_stock <= 0){//售完
					soldOut.setVisibility(View.VISIBLE);
				}else{
					soldOut.setVisibility(View.GONE);
				}
				
				// The badge is hidden for null, empty or "null" text (in any letter case), and
				// shown with the text otherwise.
				if(weilver.freeVisa == null || weilver.freeVisa.length() <= 0 || "null".equalsIgnoreCase(weilver.freeVisa)){
					freeVisa.setVisibility(View.GONE);
				}else{
					freeVisa.setText(weilver.freeVisa);
					freeVisa.setVisibility(View.VISIBLE);
				}
				
				info.setVisibility(View.VISIBLE);
			}else{
				// Non-"F" rows set only the image. The text views keep values from any earlier
				// binding, but the info panel that holds them is hidden.
				cityImage.setImage(weilver.mainImage);
				info.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(weilver != null){
			if("F".equalsIgnoreCase(this.weilver.type)){
				// The first event carries the route joined with the wleid; the second carries the
				// wleid alone.
				WeilverStatistics.onEvent(getContext(), "view", weilver.getRoute() + weilver.wleid);
				WeilverStatistics.onEvent(getContext(), "weilver", weilver.wleid);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("出发地", weilver.dCityName);
				map.put("线路名", weilver.getMainRouting());
				map.put("价格", weilver.latestPrice);
				map.put("微驴儿id", weilver.wleid);
				map.put("出行月份", weilver.getMonth());
				// getCurTagName requires the context to be a MainActivity, as the cast shows.
				map.put("主题列表", ((MainActivity)getContext()).getCurTagName());
				WeilverStatistics.onEvent(getContext(), "查看详情", map);
				Intent intent = new Intent(getContext(), WeilverInfoActivity.class);
				// The "wleid" extra carries the item's pid. Request code 3 returns the result to
				// the host activity's onActivityResult.
				intent.putExtra("wleid", weilver.pid);
				((Activity)getContext()).startActivityForResult(intent, 3);
			}else if("T".equalsIgnoreCase(this.weilver.type)){
				Intent intent = new Intent(getContext(), WebActivity.class);
				intent.putExtra("url", weilver.getPlatformUrl());
				getContext().startActivity(intent);
			}
		}
	}

}
