/*
 * Renders one Weilver as a list row: travel time, price, relative publish time, favourite star and
 * count, trip length, optional average price, and a strip of route stops. The route strip is built
 * from three inflated layouts: a first-city entry, middle entries with transport icons, and a last
 * entry with an icon. The static getCreateTime turns a "yyyy-MM-dd HH:mm:ss" timestamp into
 * relative text and recolours optional views for posts under three days old. Clicking the row logs
 * an event and opens WeilverInfoActivity with the bound wleid, so setWeilver must run before any
 * click and the context must be an Activity.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Route;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.R;
import com.welritro.main.Util.WeilverStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeilverItem extends LinearLayout{
	/**
	 * Set by each constructor to its own context.
	 */
	private Context mContext;
	
	/**
	 * Shared by every row; its pattern defines which createTime strings getCreateTime can parse.
	 */
	@SuppressLint("SimpleDateFormat")
	final static SimpleDateFormat sDate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private TextView time;
	private TextView day;
	private TextView avgPrice;
	private LinearLayout routeList;
	private TextView price;
	private TextView createTime;
	private ImageView image;
	private TextView favouriteNum;
	private View avgPriceLayout;
	private View dashedLine;
	
	/**
	 * Set by setWeilver and read later by the click listener and setFavourite, both of which
	 * dereference it.
	 */
	private Weilver weilver;
	
	public WeilverItem(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		init();
	}
	public WeilverItem(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.mainlist_item, this);
		/*时间*/
		time = (TextView) findViewById(R.id.mainListItemTime);
		day = (TextView) findViewById(R.id.mainListItemDay);
		avgPrice = (TextView) findViewById(R.id.mainListItemAvgPrice);
		routeList = (LinearLayout) findViewById(R.id.mainListItemRouteList);
		
		price = (TextView) findViewById(R.id.mainListItemPrice);
		createTime = (TextView) findViewById(R.id.mainListItemCreateTime);
		avgPriceLayout = findViewById(R.id.mainListItemAvgPriceLayout);
		
		dashedLine = findViewById(R.id.mainListItemDashedLine);
		
		
		image = (ImageView) findViewById(R.id.mainListItemImage);
		
		favouriteNum = (TextView) findViewById(R.id.mainListItemFavouriteNum);

		// The listener reads weilver at click time, so it always opens the most recently bound
		// item, using request code 0.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WeilverStatistics.onEvent(getContext(), "weilver");
				Intent intent = new Intent(getContext(),WeilverInfoActivity.class);
				intent.putExtra("wleid", weilver.wleid);
				((Activity)getContext()).startActivityForResult(intent, 0);
			}

		});

	}
	public void setWeilver(Weilver weilver){
		this.weilver=weilver;
		time.setText(weilver.getTravelTime());
		price.setText("￥" + weilver.latestPrice);
		// Gray is set first so that getCreateTime can override it with the price colour for recent
		// posts; reversing these two calls would lose that highlight.
		price.setTextColor(getContext().getResources().getColor(R.color.TextGray));
		createTime.setText(getCreateTime(weilver.createTime,null, price,getContext().getResources().getColor(R.color.TextGray)) + " 发布");
		// Also updates the star image and count, and writes the flag back into the bound Weilver.
		setFavourite(weilver.isFavourited,weilver.favouriteCount);
		if(weilver.isFavourited){
			image.setImageDrawable(getResources().getDrawable(R.drawable.list_star_on));
		}else{
			image.setImageDrawable(getResources().getDrawable(R.drawable.list_star));
		}
		day.setText("行程" + weilver.travelDays + "天");
		// avgPrice must be non-null; an empty string hides the average and its dashed line with
		// INVISIBLE, which keeps their space in the layout.
		if(weilver.avgPrice.equals("")){
			avgPriceLayout.setVisibility(View.INVISIBLE);
			dashedLine.setVisibility(View.INVISIBLE);
		}else{
			avgPrice.setText("￥" + weilver.avgPrice);
			avgPriceLayout.setVisibility(View.VISIBLE);
			dashedLine.setVisibility(View.VISIBLE);
		}
		setRouteList(routeList, weilver.routeList);
	}
	private void setRouteList(LinearLayout routeList, Route[] routeArray) {
		if (routeList != null) {
			routeList.removeAllViews();
			// Routes are drawn only when there are at least two; a single route leaves the strip
			// empty. With three routes the strip is a first entry, one middle entry and a last
			// entry.
			if (routeArray != null && routeArray.length > 1) {
				for (int i = 0; i < routeArray.length; i++) {
					if (i == 0) {
						addFirstRoute(routeList, routeArray[i]);
					} else if (i == routeArray.length - 1) {
						addLastRoute(routeList, routeArray[i]);
					} else {
						// In this branch i is below length-1, so i+1 is in range; a null neighbour
						// makes addRoute skip this stop.
						addRoute(routeList, routeArray[i], routeArray[i + 1]);
					}
				}
			}
		}
	}

	private void addRoute(LinearLayout routeList, Route route, Route nextRoute) {
		if (route != null&&nextRoute!=null) {
			// Inflated without a parent, then added to routeList below.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.route_item, null);//添加一个路线对象
			TextView city = (TextView) view.findViewById(R.id.RouteItemCityName);
			TextView country = (TextView) view.findViewById(R.id.RouteItemCountryName);
			View newTag = (View) view.findViewById(R.id.RouteItemNewTag);
			TextView intro = (TextView) view.findViewById(R.id.RouteItemIntro);
			WeilverAsyncImageView image =(WeilverAsyncImageView) view.findViewById(R.id.RouteItemImage);
			ImageView icon = (ImageView) view.findViewById(R.id.RouteItemIcon);
			ImageView verticalLine = (ImageView) view.findViewById(R.id.RouteItemVerticalLine);
			
			verticalLine.setImageResource(R.drawable.vertical_line);
			city.setText(route.city);//设置城市名称
			country.setText(route.country);//设置国家名称
			//设置标签
			if(route.newTag==1){
				newTag.setVisibility(View.VISIBLE);
			}else{
				newTag.setVisibility(View.GONE);
			}
			intro.setText(route.briefIntro);//设置简介
			setIcon(icon,route.transportation);
			routeList.addView(view);
			image.setImage(route.img);
		}
	}
	/**
	 * transportation must be non-null; a string matching none of these branches leaves the
	 * layout's default icon.
	 */
	private void setIcon(ImageView icon,String transportation){
		if(transportation.equals("FLIGHT")){
			icon.setImageResource(R.drawable.plane);
		}else if(transportation.equals("BUS")){
			icon.setImageResource(R.drawable.bus);
		}else if(transportation.equals("TRAIN")){
			icon.setImageResource(R.drawable.train);
		}else if(transportation.equals("SHIP")){
			icon.setImageResource(R.drawable.ship);
		}else if(transportation.equals("")){
			icon.setImageResource(R.drawable.bus_gray);
		}
	}

	/**
	 * The last stop shows its city and the icon for its own transportation.
	 */
	private void addLastRoute(LinearLayout routeList, Route route) {
		if (route != null) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.route_last_item, null);
			ImageView icon =(ImageView)view.findViewById(R.id.routeLastTranIcon);
			TextView tv = (TextView) view.findViewById(R.id.routeLastName);
			tv.setText(route.city);
			setIcon(icon,route.transportation);
			routeList.addView(view);
		}
	}

	/**
	 * The first stop shows only its city, with no transport icon.
	 */
	private void addFirstRoute(LinearLayout routeList, Route route) {
		if (route != null) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.route_first_item, null);
			TextView tv = (TextView) view.findViewById(R.id.routeFirstCityName);
			tv.setText(route.city);
			routeList.addView(view);
		}
	}
	/**
	 * 生成weiver的发布时间
	 * @param createTimeStr 发布时间字符串
	 * @param day 行程天数View
	 * @param priceText 行程显示时的价格,在3天内设为价格颜色
	 * @param unqt 未使用的颜色值
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static CharSequence getCreateTime(String createTimeStr,View day,TextView priceText,int unqt) {
		String date = "";
		try {
			Date createTime = sDate.parse(createTimeStr);
			Date now = new Date(System.currentTimeMillis());
			long interval = now.getTime()-createTime.getTime();//发布时间与当前时间的间隔
			// This is the age in whole days; a future timestamp gives a negative interval and also
			// counts as recent. For example, 50 hours gives 2 days, so the price gets the price
			// colour.
			if (interval / 24 / 3600000 < 3) {
				if(day!=null)
					day.setBackgroundResource(R.drawable.weilver_day_round_button);
				if(priceText!=null)
					priceText.setTextColor(priceText.getContext().getResources().getColor(R.color.PRICE_COLOR));
			} else {
				if(day!=null)
					day.setBackgroundResource(R.drawable.weilver_gray_round_button);
			}
			
			// Worked case: 5,400,000 ms gives hour 1 and min 30, so the hours-ago text is shown;
			// under one minute gives the just-now text.
			if (interval > 0) {
				int hour = (int) (interval / 3600000);
				int min = (int) (interval % 3600000) / 60000;
				if (hour < 1) {
					if (min < 1) {
						return "刚刚";
					} else {
						return (min + "分钟前");
					}
				} else if (hour < 24) {
					return (hour + "小时前");
				} else if (hour < 24 * 2) {
					return "1天前";
				} else if (hour < 24 * 3) {
					return "2天前";
				}
			}
			// Ages of 72 hours or more, and future times, fall through to here; characters 2 to 9
			// give a two-digit year followed by month and day, with the time dropped.
			date = createTimeStr.substring(2, "2012-11-02".length());

		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable string gets no recolouring and shows a short date only if it has at
			// least ten characters, otherwise an empty string.
			if (createTimeStr.length() >= "2012-11-02".length()) {
				date = createTimeStr.substring(2, "2012-11-02".length());
			} else {
				date = "";
			}
		}
		return date;
	}

	public boolean isWeilver(String wleid) {
		// False whenever no Weilver has been bound yet.
		return weilver!=null&&weilver.wleid.equals(wleid);
	}

	/**
	 * Must follow setWeilver; the count and flag are written into the stored Weilver reference, so
	 * others holding that object see the change.
	 */
	public void setFavourite(boolean isFavourited, int favouriteCount) {
		weilver.isFavourited=isFavourited;
		weilver.favouriteCount=favouriteCount;
		if(isFavourited){
			image.setImageDrawable(getResources().getDrawable(R.drawable.list_star_on));
		}else{
			image.setImageDrawable(getResources().getDrawable(R.drawable.list_star));
		}
		favouriteNum.setText(""+favouriteCount);
	}
	
}
