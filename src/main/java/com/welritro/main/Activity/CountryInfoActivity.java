/*
 * Shows the details of one country, chosen by the "code" extra. onResume fetches the country once
 * through PageRequest, and the success callback takes the result from the shared
 * Constance.countryDetail so setData can fill the header and then request the city list, which is
 * laid out three cities per row. The city and map tabs swap two panels, the map WebView loading
 * only the first time, while the strategy tab opens a separate web page activity. Scrolling fades
 * the title bar in by rewriting its background alpha. Pulling down while at the top stretches the
 * header image, and on release a background thread shrinks it back in 5-pixel steps through a
 * Handler on the UI thread.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.City;
import com.welritro.main.DataType.CountryInfo;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.WeilverScrollView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import loki.soft.android.widget.WebView.MyWebView;

public class CountryInfoActivity extends WeilverActivity implements View.OnClickListener, View.OnTouchListener, WeilverScrollView.OnScrollChangedListener {

	TextView cnName;
	TextView enName;
	TextView exRage;
	TextView localTime;
	TextView offLanguage;
	View back;
	View info;
	/**
	 * One formatter reused by refreshLocalTime, which sets its time zone to the country's offset
	 * before formatting.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	View tabContent;
	View cityTab;
	View mapTab;

	WeilverScrollView scroll;
	ProgressAsyncImageView topImage;
	View titleBar;
	View topImageLayout;
	String countryCode;

	CountryInfo country;
	/**
	 * Currently highlighted tab, 1 for the city list and 3 for the map; it starts at 1, so tapping
	 * the city tab first changes nothing, and 2 is never stored because that tab opens another
	 * activity.
	 */
	int selectTab = 1;
	ImageView strategyImage;
	ImageView mapImage;
	ImageView cityImage;
	View strategyTab;
	TextView cityText;
	View map;
	LinearLayout cityList;
	TextView strategyText;
	TextView mapText;
	MyWebView mapView;
	ProgressBar mapProgress;
	
	int cityNum = 0;
	LinearLayout cityLayout;
	/**
	 * The instant captured at resume; the local time label formats this value, not the moment
	 * setData runs.
	 */
	private long nowDate;
	/**
	 * Set once the map URL has been loaded, so selecting the map tab again does not reload the
	 * page.
	 */
	private boolean mapLoaded = false;
	int barBgColor;
	/**
	 * Scroll distance at which the title bar becomes fully opaque; it is 1 until the first
	 * touch-down sets it to half the header image height, so before that any scroll above 0 gives
	 * full opacity.
	 */
	int MAX_SCROLL = 1;
	int topImageDefaultWidth;
	int topImageDefaultHeight;
	/**
	 * True only when the touch started with the scroll view at its top; only then do downward
	 * drags stretch the header.
	 */
	boolean canChangeSize = true;
	/**
	 * Layout params of the header, fetched on the first changeSize call and reused for every later
	 * resize.
	 */
	ViewGroup.LayoutParams lp;
	/**
	 * Cleared while the shrink-back animation runs, so touches during it neither record a new
	 * start nor stretch the header.
	 */
	boolean dragable = true;

	/**
	 * Y of the last single-finger touch-down; the drag distance is measured from it.
	 */
	float lastDownY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_info);
		getIntentParams();
		findView();
		setView();
		setListener();
	}
	
	private void getIntentParams(){
		Intent intent = getIntent();
		countryCode = intent.getExtras().getString("code");
	}
	
	private void findView() {
		back = findViewById(R.id.CountryInfoActivityBack);
		info = findViewById(R.id.CountryInfoActivityInfo);
		cnName = (TextView) findViewById(R.id.CountryInfoActivityCNName);
		enName = (TextView) findViewById(R.id.CountryInfoActivityEnName);
		exRage = (TextView) findViewById(R.id.CountryInfoActivityExRage);
		localTime = (TextView) findViewById(R.id.CountryInfoActivityLocalTime);
		offLanguage = (TextView) findViewById(R.id.CountryInfoActivityOfficialLanguage);
		scroll = (WeilverScrollView) findViewById(R.id.CountryInfoActivityScroll);
		topImage = (ProgressAsyncImageView) findViewById(R.id.CountryInfoActivityTopImage);
		titleBar = findViewById(R.id.CountryInfoActivityTitleBar);
		topImageLayout = findViewById(R.id.CountryInfoActivityTopImageLayout);
		tabContent = findViewById(R.id.CountryInfoActivityTabContentLayout);
		cityTab = findViewById(R.id.CountryInfoActivityCityTab);
		strategyTab = findViewById(R.id.CountryInfoActivityStrategyTab);
		mapTab = findViewById(R.id.CountryInfoActivityMapTab);
		cityText = (TextView) findViewById(R.id.CountryInfoActivityCityText);
		strategyText = (TextView) findViewById(R.id.CountryInfoActivityStrategyText);
		mapText = (TextView) findViewById(R.id.CountryInfoActivityMapText);
		cityImage = (ImageView) findViewById(R.id.CountryInfoActivityCityImage);
		strategyImage = (ImageView) findViewById(R.id.CountryInfoActivityStrategyImage);
		mapImage = (ImageView) findViewById(R.id.CountryInfoActivityMapImage);
		cityList = (LinearLayout) findViewById(R.id.CountryInfoActivityCityList);
		map = findViewById(R.id.CountryInfoActivityMap);
		mapView = (MyWebView) findViewById(R.id.CountryInfoActivityWebView);
		mapProgress = (ProgressBar) findViewById(R.id.CountryInfoMapProgressBar);
	}
	
	private void setView(){
		// Kept in a field because onScrollChange rewrites only its alpha byte on each scroll.
		barBgColor = getResources().getColor(R.color.GLOBAL_WEILVER_TITLE);

		info.setVisibility(View.GONE);
		scroll.setOverScrollMode(WeilverScrollView.OVER_SCROLL_NEVER);
		// With scroll 0 the alpha is 0, so the title bar starts fully transparent over the header
		// image.
		onScrollChange(0);
		// The map panel gets the full screen height, so the page has room when the tab is shown.
		map.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
		map.setVisibility(View.GONE);

		mapView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					synchronized (this) {
						wait(200);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Every navigation is handled here and true is returned: URLs containing the
				// checked scheme are dropped, and all others load in this same WebView.
				if (url.indexOf("taobao://") < 0)
					view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is shown when a page starts loading and hidden when it
				// finishes.
				mapProgress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mapProgress.setVisibility(View.VISIBLE);
			}
		});
	}


	private void setListener(){
		back.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		cityTab.setOnClickListener(this);
		strategyTab.setOnClickListener(this);
		mapTab.setOnClickListener(this);
		scroll.setOnScrollChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless the inherited clickable flag is set.
		if(clickable){
			if(v == back){
				finish();
			}else if(v == cityTab){
				selectTab(1);
			}else if(v == strategyTab){
				// Before opening the page, the strategy tab records a statistics event carrying
				// country.cnName.
				WeilverStatistics.onEvent(this,"countrystrategy",country.cnName);
				selectTab(2);
			}else if(v == mapTab){
				selectTab(3);
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Refreshed on every resume, but the data, and with it the time label, load only while
		// country is still null.
		nowDate = System.currentTimeMillis();
		if(country == null)
			getData();
	}

	private void getData(){
		showProgressDialog(getResources().getString(R.string.DATA_LOADING));
		// The success callback reads its result from the shared Constance.countryDetail rather
		// than from a parameter, so PageRequest must have stored it there before calling back.
		PageRequest.countryDetail(countryCode,new MyHandler(new PageRequest.SuccessCallback(){
			@Override
			public void success() {
				hideProgressDialog();
				country = Constance.countryDetail.countryInfo;
				setData();
			}
		},new PageRequest.FailedCallback(){
			@Override
			public void failed(int err, String msg) {
				// The error code is appended only when it is positive, and the screen closes
				// because it has nothing to show.
				Toast.makeText(CountryInfoActivity.this,getResources().getString(R.string.DATA_LOAD_ERROR)+(err>0?"(errorcode:"+err+")":""),Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				finish();
			}
		}));
	}
	
	private void setData() {
		if(country != null){
			cnName.setText(country.cnName);
			enName.setText(country.enName);
			try{
				// Inverts the rate and formats it with up to four decimals: cnyrate "0.5" gives
				// 1/0.5 = 2 and shows "1<currency>=2人民币", while "3" gives 0.3333; a non-numeric
				// rate leaves the label empty.
				exRage.setText("1"+country.currencycnName+"="+(new DecimalFormat("0.####")).format( 1.0/Double.parseDouble(country.cnyrate) )+"人民币");
			}catch(NumberFormatException e){
				exRage.setText("");
				e.printStackTrace();
			}
			refreshLocalTime();
			offLanguage.setText(country.language);
			topImage.setImage(country.capital.imageUrl);
			info.setVisibility(View.VISIBLE);
			// The city list is requested only after the country has loaded, using the country's
			// own countryCode.
			PageRequest.countryCityList(country.countryCode, new MyHandler(
				new PageRequest.SuccessCallback(){
					@Override
					public void success() {
						City[] cityArray = Constance.countryCityList.cityList;
						// A null array hides the list; otherwise cities are added in order, with
						// the first flagged true.
						if(cityArray == null)
							cityList.setVisibility(View.GONE);
						else{
							for(int i=0;i<cityArray.length;i++){
								if(i==0)
									addCityView(cityArray[i],true);
								else
									addCityView(cityArray[i],false);
							}
						}
					}
				}, 
				new PageRequest.FailedCallback(){
					@Override
					public void failed(int errorCode, String msg) {
						
					}
				}
				));
		}
	}
	
	private void addCityView(City city,boolean capital){
		// Starts a new horizontal row every third city: with cityNum 0, 3, 6 and so on, the fourth
		// city (cityNum 3) opens row two.
		if(cityNum % 3 == 0){
			cityLayout = new LinearLayout(this);
			cityLayout.setOrientation(LinearLayout.HORIZONTAL);
			cityList.addView(cityLayout);
		}
		LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.countryinfo_item, null);
		TextView text = (TextView)view.findViewById(R.id.countryInfoItemTitle);
		text.setText(city.name);
		// Longer names get smaller text: exactly 5 characters get 13, more than 5 get 12, and
		// fewer get 14.
		if(city.name.length()==5){
			text.setTextSize(13);
		}else if(city.name.length()>5){
			text.setTextSize(12);
		}else{
			text.setTextSize(14);
		}
		TextView price = (TextView)view.findViewById(R.id.countryInfoItemPrice);
		price.setText(city.lowestPrice);
		// The City is stored as the tag of the item's first child, and the click listener reads it
		// back to pick the target city.
		view.getChildAt(0).setTag(city);
		view.getChildAt(0).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WeilverStatistics.onEvent(CountryInfoActivity.this,"city",((City)v.getTag()).name);
				Intent intent = new Intent(CountryInfoActivity.this,CityInfoActivity.class);
				intent.putExtra("code", ((City)v.getTag()).cityCode);
				intent.putExtra("selectTab", "airlineTab");
				startActivity(intent);
			}
		});
		cityLayout.addView(view);
		// Width is set after addView because a view inflated with a null parent gets its layout
		// params only when it is added to the row; each item takes a third of the screen width.
		view.getLayoutParams().width=getResources().getDisplayMetrics().widthPixels / 3;
		cityNum++;
	}
	
	private void refreshLocalTime(){
		// timeZoneM with its minutes becomes the zone, e.g. "+5:30" gives "GMT+5:30".
		// TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
		String gmt = "GMT"+country.timeZoneM;
		sdf.setTimeZone(TimeZone.getTimeZone(gmt));
		String snow = sdf.format(Long.valueOf(nowDate));
		// A zone without a colon gets ":00" appended, so for example "+8" shows as "+8:00".
		if(country.timeZone.indexOf(":") >= 0)
			localTime.setText(snow+" "+country.timeZone+" ");
		else
			localTime.setText(snow+" "+country.timeZone+":00 ");
	}
	
	
	private void selectTab(int i){
		// Selecting the tab that is already current does nothing.
		if(i != selectTab){
			switch(i){
			case 1:	
				cityImage.setImageResource(R.drawable.city);
				cityText.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				cityTab.setBackgroundResource(R.drawable.tab_country_selected);
				cityList.setVisibility(View.VISIBLE);
				// Only the previously selected tab is greyed, and the visible panel switches
				// between the city list and the map.
				if(selectTab == 3){
					mapImage.setImageResource(R.drawable.map_gray);
					mapText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					mapTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					map.setVisibility(View.GONE);
				}
				break;
			case 2:	
				// The strategy tab opens WebActivity and returns before selectTab is updated, so
				// the highlighted tab and panel stay as they were.
				Intent intent = new Intent(this,WebActivity.class);
				// An empty link or the literal text "null" falls back to a search URL built from
				// the country name.
				if(country.mfw_url.equals("") || country.mfw_url.equals("null"))
					intent.putExtra("url", "http://m.mafengwo.cn/mdd/query.php?q="+country.cnName);
				else
					intent.putExtra("url", country.mfw_url);
				intent.putExtra("name", country.cnName);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				return;
			case 3:
				// The tab content is made at least as tall as the scroll view so the map panel
				// fills the visible area.
				tabContent.setMinimumHeight(scroll.getHeight());
				mapImage.setImageResource(R.drawable.map);
				mapText.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				mapTab.setBackgroundResource(R.drawable.tab_country_selected);
				if(!mapLoaded){
					mapView.loadUrl(this.getUrl());
					mapLoaded = true;
				}
				map.setVisibility(View.VISIBLE);
				if(selectTab == 1){
					cityImage.setImageResource(R.drawable.city_gray);
					cityText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					cityTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					cityList.setVisibility(View.GONE);
				}
				break;
			}
			selectTab = i;
		}
	}
	
	private String getUrl(){
		// The map page URL carries the capital's lat and lot plus the country name; without
		// capital data a fixed default query is used.
		if(country != null && country.capital != null)
			return "http://api.travelmap.example/map.php?lat="+country.capital.lat+"&lot="+country.capital.lot+"&cnname="+country.cnName;
		else
			return "http://api.travelmap.example/map.php?lat=19.9546&lot=99.8788&cnname=%E6%9A%B9%E7%B2%92";
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(dragable){
				if(event.getPointerCount() == 1){
					// Stretching is allowed for this gesture only if the scroll view is at its top
					// when the finger goes down.
					if(scroll.getScrollY() == 0)
						canChangeSize = true;
					else
						canChangeSize = false;
					// Each single-finger touch-down also resets the fade distance used by
					// onScrollChange and records the header's current size as its default.
					MAX_SCROLL = topImage.getHeight()/2;
					lastDownY = event.getY();
					topImageDefaultWidth = topImageLayout.getWidth();
					topImageDefaultHeight = topImageLayout.getHeight();
				}
			}else{
				canChangeSize = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting a lone finger starts the shrink-back even if nothing was stretched.
			if(event.getPointerCount() == 1){
				returnDefaultSize();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragable){
				// Only a downward drag from the touch-down point stretches; for example, a finger
				// moved 50 px down gives changeSize(50).
				int sizeChange = (int)(event.getY() - lastDownY);
				if(canChangeSize && sizeChange>0){
					changeSize(sizeChange);
				}
			}
			break;
		}
        v.onTouchEvent(event);
		return false;
	}
	
	private void onScrollChange(int scroll){
		// Clamps to 0..MAX_SCROLL, then maps linearly onto 0..255: with MAX_SCROLL 150, a scroll
		// of 75 gives alpha 127, and anything past 150 gives 255.
		if(scroll > MAX_SCROLL)
			scroll = MAX_SCROLL;
		else if(scroll < 0)
			scroll = 0;
		int alpha = scroll * 255 / MAX_SCROLL;
		// Clears the alpha byte and writes the new one, keeping the title colour's RGB.
		barBgColor &= 0x00ffffff;
		barBgColor |= alpha << 24;
		titleBar.setBackgroundColor(barBgColor);
	}
	
	
	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		onScrollChange(t);
	}
	
	private void changeSize(int size){
		// Only sizes from 0 to 199 are applied, 0 restoring the default; anything else leaves the
		// layout unchanged.
		if(size>=0 && size < 200){
			if(lp == null){
				lp = topImageLayout.getLayoutParams();
				topImageDefaultWidth = topImageLayout.getWidth();
				topImageDefaultHeight = topImageLayout.getHeight();
			}
			//呐，改变length
			int delX = topImageDefaultWidth*size / topImageDefaultHeight;
			// Height grows by size and width by the same proportion: with a 400x200 default and
			// size 50, delX = 400*50/200 = 100, so the header becomes 500x250.
			lp.height = topImageDefaultHeight + size;
			lp.width = topImageDefaultWidth + delX;
			// Shifting left by half of delX spreads the widening evenly to both sides, and info
			// moves right by the same half.
			topImageLayout.setTranslationX(-delX/2f);
			info.setTranslationX(delX/2f);
			topImageLayout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Hands a size to the UI thread: the value rides in a Bundle under "size", and handler applies
	 * it with changeSize.
	 */
	private void postChangeSize(int size){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("size", size);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * Shrinks the header in steps: from height 260 with a default of 200, it posts 55, 50, and so
	 * on down to 5, one every 20 ms, stops once the excess is 5 or less, then posts 0. Dragging
	 * and stretching stay disabled until that final post.
	 */
	private void returnDefaultSize(){
		canChangeSize = false;
		dragable = false;
		new Thread(){
			int delSize = 5;
			long sleepTime = 20L;
			public void run(){
				int curSize = topImageLayout.getHeight();
				while(curSize - topImageDefaultHeight > delSize){
					curSize -= delSize;
					postChangeSize(curSize - topImageDefaultHeight);
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				postChangeSize(0);
				dragable = true;
				canChangeSize = true;
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				int size = msg.getData().getInt("size");
				changeSize(size);
			}
	};

}
