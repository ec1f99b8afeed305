/*
 * Shows one city's page, loaded from the city-code extra, with name, intro, cover image, weather,
 * travel notes, main routes and a map page. onCreate wires views and listeners; onResume fetches
 * the city once and the weather each time. The fetched city is then saved to the local database
 * and rendered. Three tabs swap which content block is visible. Routes load page by page on
 * demand, and the map URL loads on first selection. Pulling down while scrolled to the top
 * stretches the cover image, a background thread eases it back on release, and scrolling fades in
 * the title bar.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.welritro.main.DataType.CityInfo;
import com.welritro.main.DataType.CityMainRouting;
import com.welritro.main.DataType.CityModel;
import com.welritro.main.DataType.Weather;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.CityDetailApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.CityListItem;
import com.welritro.main.Widget.LoadMoreView;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;
import com.welritro.main.Widget.WeilverAsyncImageView;
import com.welritro.main.Widget.WeilverScrollView;

import java.util.LinkedList;

import loki.soft.android.widget.WebView.MyWebView;

/**
 * Touch and scroll callbacks come from the scroll view, and click callbacks come from the back
 * button, tabs, follow icon and both "more" buttons.
 */
public class CityInfoActivity extends WeilverActivity implements View.OnClickListener, View.OnTouchListener, WeilverScrollView.OnScrollChangedListener {

	View back, info;
	String cityCode;
	CityInfo city;
	TextView cityName, countryName, briefIntro;
	WeilverScrollView scroll;
	ViewGroup.LayoutParams lp;
	ProgressAsyncImageView topImage;
	View topImageLayout, tabContent;
	View strategyTab, routeTab, mapTab, titleBar;
	TextView strategyText, routeText, mapText;
	ImageView strategyImage, routeImage, mapImage, focus;
	ProgressBar mapProgress;
	View travelNote, route, map, travelNoteMore;
	//加载更多按钮
	LoadMoreView routeMore;

	LinearLayout travelNoteList, routeList;
	MyWebView mapView;


	/**
	 * Current tab: 1 for travel notes, 2 for routes, 3 for map. selectTab compares against it to
	 * know which tab to restyle and hide.
	 */
	int selectTab = 1;
	int defaultTab = 1;
	boolean mapLoaded = false;
	/**
	 * Starts at 1 so the alpha division in onScrollChange works before the first touch-down sets
	 * it to half the cover image height.
	 */
	int MAX_SCROLL = 1;
	private WeilverAlertDialog alertDialog;
	/**
	 * True only when the finger went down while the scroll view was at its top, so a pull
	 * stretches the image instead of scrolling.
	 */
	boolean canChangeSize = true;
	/**
	 * Cleared while returnDefaultSize animates the image back, so a new touch can't start a
	 * stretch mid-animation.
	 */
	boolean dragable = true;
	float lastDownY;
	private WeilverAsyncImageView weatherImage;
	TextView weatherText, weatherHigh, weatherLow, weatherTemp, weatherDay;
	View weatherLayout;

	private long nowDate;
	//用于滑动
	int topImageDefaultWidth;
	int topImageDefaultHeight;

	/**
	 * The title color's RGB; onScrollChange rewrites only its top (alpha) byte.
	 */
	int barBgColor;


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int size = msg.getData().getInt("size");
			changeSize(size);
		}
	};

	/**
	 * Routes already shown, in order; the last one's id is the paging cursor for the next request.
	 */
	LinkedList<CityMainRouting> routingList = new LinkedList<CityMainRouting>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The order matters: views must be found before setView and setListener use them.
		setContentView(R.layout.activity_city_info);
		getIntentParams();
		findView();
		setView();
		setListener();
		// selectTab(1) with selectTab already 1 does nothing, so the first tab keeps the look set
		// in the layout.
		selectTab(defaultTab);
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		cityCode = intent.getExtras().getString("code");
		if (!"airlineTab".equals(intent.getExtras().getString("selectTab")))
			defaultTab = 1;
	}

	private void findView() {
		back = findViewById(R.id.CityInfoActivityBack);
		info = findViewById(R.id.CityInfoActivityInfo);
		titleBar = findViewById(R.id.CityInfoActivityTitleBar);
		cityName = (TextView) findViewById(R.id.CityInfoActivityCityName);
		countryName = (TextView) findViewById(R.id.CityInfoActivityCountryName);
		scroll = (WeilverScrollView) findViewById(R.id.CityInfoActivityScroll);
		topImage = (ProgressAsyncImageView) findViewById(R.id.CityInfoActivityTopImage);
		topImageLayout = findViewById(R.id.CityInfoActivityTopImageLayout);
		tabContent = findViewById(R.id.CityInfoActivityTabContentLayout);

		strategyTab = findViewById(R.id.CityInfoActivityStrategyTab);
		routeTab = findViewById(R.id.CityInfoActivityRouteTab);
		mapTab = findViewById(R.id.CityInfoActivityMapTab);

		routeText = (TextView) findViewById(R.id.CityInfoActivityRouteText);
		strategyText = (TextView) findViewById(R.id.CityInfoActivityStrategyText);
		mapText = (TextView) findViewById(R.id.CityInfoActivityMapText);

		strategyImage = (ImageView) findViewById(R.id.CityInfoActivityStrategyImage);
		routeImage = (ImageView) findViewById(R.id.CityInfoActivityRouteImage);
		mapImage = (ImageView) findViewById(R.id.CityInfoActivityMapImage);

		travelNote = findViewById(R.id.CityInfoActivityTravelNote);
		travelNoteList = (LinearLayout) findViewById(R.id.CityInfoActivityTravelNoteList);
		route = findViewById(R.id.CityInfoActivityRoute);
		routeList = (LinearLayout) findViewById(R.id.CityInfoActivityRouteList);
		map = findViewById(R.id.CityInfoActivityMap);

		mapView = (MyWebView) findViewById(R.id.CityInfoActivityWebView);
		mapProgress = (ProgressBar) findViewById(R.id.CityInfoActivityMapProgressBar);
		briefIntro = (TextView) findViewById(R.id.CityInfoActivityBriefIntro);
		travelNoteMore = findViewById(R.id.CityInfoActivityTravelNoteMore);

		routeMore = (LoadMoreView) findViewById(R.id.CityInfoActivityRouteMore);

		focus = (ImageView) findViewById(R.id.CityInfoActivityFocus);

		weatherLayout = findViewById(R.id.CityInfoActivityWeatherLayout);
		weatherText = (TextView) findViewById(R.id.CityInfoActivityWeatherText);
		weatherHigh = (TextView) findViewById(R.id.CityInfoActivityWeatherHigh);
		weatherLow = (TextView) findViewById(R.id.CityInfoActivityWeatherLow);
		weatherTemp = (TextView) findViewById(R.id.CityInfoActivityWeatherTemp);
		weatherDay = (TextView) findViewById(R.id.CityInfoActivityWeatherDay);
		weatherImage = (WeilverAsyncImageView) findViewById(R.id.CityInfoActivityWeatherImage);
	}

	private void setView() {
		// Stays invisible until weather for this city arrives.
		weatherLayout.setVisibility(View.INVISIBLE);
		barBgColor = getResources().getColor(R.color.GLOBAL_WEILVER_TITLE);

		scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// With MAX_SCROLL at 1 this makes the alpha 0, so the title bar starts fully transparent
		// over the image.
		onScrollChange(0);

		// The map block is as tall as the screen so the page has room to show.
		map.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels;
		map.setVisibility(View.GONE);
		mapView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Blocks the calling thread for 200 ms before each redirect is handled.
				try {
					synchronized (this) {
						wait(200);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// URLs containing this scheme string are not loaded, yet true is still returned,
				// so the web view doesn't try to open them itself.
				if (url.indexOf("taobao://") < 0)
					view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mapProgress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap b) {
				mapProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		strategyTab.setOnClickListener(this);
		routeTab.setOnClickListener(this);
		mapTab.setOnClickListener(this);
		scroll.setOnScrollChangedListener(this);
		focus.setOnClickListener(this);
		travelNoteMore.setOnClickListener(this);

		routeMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Acts only while the inherited clickable flag is set.
		if (clickable) {
			if (v == back) {
				// A guest who follows two or more cities gets the login prompt, once ever. The
				// flag is saved, and the page stays open that time.
				if (Constance.isLogin() == false && Constance.followLoginShowed == false) {
					int num = DatabaseManager.getDatabaseManager(this).getFollowingCityNum();
					if (num >= 2) {
						WeilverLogin.showLogin(this, 2, num);
						Constance.followLoginShowed = true;
						Constance.save(this);
						return;
					}
				}
				finish();
			} else if (v == strategyTab) {
				selectTab(1);
			} else if (v == routeTab) {
				selectTab(2);
			} else if (v == mapTab) {
				selectTab(3);
			} else if (v == focus) {
				changeFocusState(false);
			} else if (v == travelNoteMore) {
				WeilverStatistics.onEvent(this, "strategymore", city.name);
				Intent intent = new Intent(this, WebActivity.class);
				// An empty URL or the literal text "null" falls back to a search URL built from
				// the city name.
				if (city.mfw_url.equals("") || city.mfw_url.equals("null"))
					intent.putExtra("url", "http://m.mafengwo.cn/mdd/query.php?q=" + city.name);
				else
					intent.putExtra("url", city.mfw_url);
				intent.putExtra("name", city.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (v == routeMore) {
				loadMoreRoute();
			}
		}
	}

	/**
	 * answered is true once the server has taken a logged-in user's change; the local change
	 * follows it as it does a guest's.
	 */
	private void changeFocusState(boolean answered) {
		if (city != null) {
			if (Constance.weilverList != null) {
				// Clears the shared followed list, presumably so it is rebuilt after this change.
				Constance.weilverList.clearFollowdList();
			}
			// The local database is changed at once for guests. For logged-in users the server is
			// asked first (a follow also records an event), and the same change follows its answer.
			if (city.isFollowed) {
				if (!Constance.isLogin() || answered) {
					DatabaseManager.getDatabaseManager(this).delFollow(city);
					Constance.followNum--;
					focus.setImageResource(R.drawable.addfocus);
					Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
					city.isFollowed = false;
					Constance.save(this);
				} else {
					// The server answer calls changeFocusState(true). city.isFollowed is still
					// true then, so the same branch runs and takes the local path. On failure only
					// the reason is toasted, and nothing local changes.
					CityModel.followOnServer(this, city.cityCode, false, onFocusAnswered);
				}
			} else {
				Constance.save(this);
				if (Constance.isLogin() && !answered) {
					WeilverStatistics.onEvent(this, "cityfocus", city.name);
					CityModel.followOnServer(this, city.cityCode, true, onFocusAnswered);
				} else {
					DatabaseManager.getDatabaseManager(this).addFollow(city);
					Constance.followNum++;
					focus.setImageResource(R.drawable.focused);
					Toast.makeText(this, "添加关注成功", Toast.LENGTH_SHORT).show();
					city.isFollowed = true;
					Constance.save(this);
				}
			}
		}
	}

	/**
	 * Receives the answer for either follow direction and re-enters changeFocusState in answered
	 * mode.
	 */
	OnGetDataListener onFocusAnswered = new OnGetDataListener() {

		@Override
		public void onGetDataSuccess(API api, String data) {
			changeFocusState(true);
		}

		@Override
		public void onGetDataFailed(int errorCode, String reason) {
			Toast.makeText(CityInfoActivity.this, reason, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		nowDate = System.currentTimeMillis();
		// The city is fetched only once per activity instance, but weather is checked on every
		// resume.
		if (city == null)
			getDataFromInternet();
		loadTemp();
	}

	private void loadTemp() {
		// Reuses weather already held; otherwise requests it. The result is read from the shared
		// Constance.weather, not passed to the callback.
		if (weather != null) {
			showWeather();
		} else {
			PageRequest.weather(cityCode, new MyHandler(new PageRequest.SuccessCallback() {

				@Override
				public void success() {
					// No weather for the city hides the block. A failed request leaves it as it
					// was, invisible unless shown earlier.
					if (Constance.weather.weather == null) {
						weatherLayout.setVisibility(View.INVISIBLE);
					} else {
						weather = Constance.weather.weather;
						showWeather();
					}
				}
			}, new PageRequest.FailedCallback() {
				@Override
				public void failed(int errorCode, String msg) {
				}
			}));
		}
	}

	Weather weather;

	private void showWeather() {
		// Weather whose code differs from this page's city is not shown.
		if (weather != null && weather.cityCode.equals(cityCode)) {
			weatherImage.setImage(weather.image);
			weatherText.setText(weather.text);
			weatherHigh.setText("H:" + weather.high + "°");
			weatherLow.setText("L:" + weather.low + "°");
			weatherTemp.setText(weather.temp + "°");
			weatherDay.setText(weather.date + weather.day);
			weatherLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getDataFromInternet() {

		showProgressDialog(getResources().getString(R.string.DATA_LOADING));
		CityDetailApi api = new CityDetailApi(this);
		api.setCityCode(cityCode);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataFailed(int errorCode, String message) {
				// A failed fetch shows the error code and closes the page, since nothing can be
				// shown without the city.
				Toast.makeText(CityInfoActivity.this, "获取城市失败，请稍后重试:" + errorCode, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				finish();
			}

			@Override
			public void onGetDataSuccess(API api, String optString) {
				city = ((CityDetailApi) api).cityInfo;
				// Saves the fetched city and its status locally before rendering.
				DatabaseManager.getDatabaseManager(CityInfoActivity.this).updateCity(city);
				DatabaseManager.getDatabaseManager(CityInfoActivity.this).setCityStatus(cityCode, city.status);
				setData();
				hideProgressDialog();
			}
		});

		api.getData();
	}

	private void setData() {
		if (city != null) {
			// Only status "S" is rendered. Any other status shows a dialog whose single button
			// closes the page.
			if ("S".equals(city.status)) {
				cityName.setText(city.name);
				countryName.setText(city.countryName);
				// A missing intro can arrive as null, as empty, or as the text "null", and all
				// three hide the view.
				if (city.briefIntro == null || city.briefIntro.equals("") || city.briefIntro.equals("null"))
					briefIntro.setVisibility(View.GONE);
				else
					briefIntro.setText(city.briefIntro);
				topImage.setImage(city.imageUrl);
				setTravelNote(city.travelNotes);

				// For guests the follow state comes from the local database; for logged-in users
				// the value sent by the server is kept.
				if (!Constance.isLogin())
					city.isFollowed = DatabaseManager.getDatabaseManager(this).isFocused(cityCode);
				if (city.isFollowed) {
					focus.setImageResource(R.drawable.focused);
				} else {
					if (!Constance.isLogin() && DatabaseManager.getDatabaseManager(this).isFollowed(city.cityCode)) {
						city.isFollowed = true;
						focus.setImageResource(R.drawable.focused);
					} else {
						focus.setImageResource(R.drawable.addfocus);
					}
				}
			} else {
				WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
				alertDialog = builder.getWeilverAlertDialog();

				alertDialog.setTitle("无法获取城市信息");
				alertDialog.setMsg("这个城市好像偷偷溜走了，看看其他的吧");
				alertDialog.setCancelVisibility(View.GONE, null, null);
				alertDialog.setConfirmVisibility(View.VISIBLE, "好吧", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.cancel();
						finish();
					}
				});
				alertDialog.show();
			}
		}
	}

	private void setTravelNote(final CityInfo.TravelNote[] travelNotes) {
		if (travelNotes != null) {
			LinearLayout strategy;
			WeilverAsyncImageView imageView;
			TextView description;
			TextView channelName;

			// Walks from last to first and inserts each at index 0, so the list ends up in array
			// order. Notes A,B,C insert C, then B before it, then A, giving A,B,C.
			for (int i = travelNotes.length - 1; i >= 0; i--) {
				strategy = (LinearLayout) getLayoutInflater().inflate(R.layout.travelstrategy_item, null);
				imageView = (WeilverAsyncImageView) strategy.findViewById(R.id.travelStrategyItemImage);
				description = (TextView) strategy.findViewById(R.id.travelStrategyItemText);
				channelName = (TextView) strategy.findViewById(R.id.travelStrategyItemChannel);

				channelName.setText(travelNotes[i].channelName);
				imageView.setImage(travelNotes[i].imagePath);
				description.setText(travelNotes[i].title);
				// The tag carries the array index, so the shared click handler knows which note
				// was tapped.
				strategy.setTag(i);
				strategy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WeilverStatistics.onEvent(CityInfoActivity.this, "strategy", city.cityCode);
						final int i = (Integer) v.getTag();
						Intent intent = new Intent(CityInfoActivity.this, WebActivity.class);
						intent.putExtra("url", travelNotes[i].link);
						intent.putExtra("name", travelNotes[i].title);
						startActivity(intent);
					}
				});
				travelNoteList.addView(strategy, 0);
			}
		}
	}

	private void selectTab(int i) {
		// Reselecting the current tab is ignored. Otherwise the new tab is styled as selected, the
		// previous one restyled, and their content blocks swapped.
		if (i != selectTab) {
			switch (i) {
			case 1:
				strategyTab.setBackgroundResource(R.drawable.tab_country_selected);
				strategyText.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				strategyImage.setImageResource(R.drawable.camera);
				switch (selectTab) {
				case 2:
					routeTab.setBackgroundResource(R.drawable.tab_country_center_unselect_clickable);
					routeText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					routeImage.setImageResource(R.drawable.camera_gray);
					travelNote.setVisibility(View.VISIBLE);
					route.setVisibility(View.GONE);
					break;
				case 3:
					mapTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					mapText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					mapImage.setImageResource(R.drawable.map_gray);
					map.setVisibility(View.GONE);
					travelNote.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case 2:
				// Keeps the tab content at least as tall as the scroll view, so a short list still
				// fills the screen.
				tabContent.setMinimumHeight(scroll.getHeight());
				routeTab.setBackgroundResource(R.drawable.tab_country_center_selected);
				routeText.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				routeImage.setImageResource(R.drawable.camera);
				switch (selectTab) {
				case 1:
					strategyTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					strategyText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					strategyImage.setImageResource(R.drawable.camera_gray);
					travelNote.setVisibility(View.GONE);
					route.setVisibility(View.VISIBLE);
					break;
				case 3:
					mapTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					mapText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					mapImage.setImageResource(R.drawable.map_gray);
					map.setVisibility(View.GONE);
					route.setVisibility(View.VISIBLE);
					break;
				}
				// The first route page is requested only when the list is empty, so revisiting the
				// tab doesn't refetch.
				if (routeList.getChildCount() == 0) {
					loadMoreRoute();
				}
				break;
			case 3:
				tabContent.setMinimumHeight(scroll.getHeight());
				mapTab.setBackgroundResource(R.drawable.tab_country_selected);
				mapText.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
				mapImage.setImageResource(R.drawable.camera);
				// The map page is loaded on the first visit only; later visits keep the already
				// loaded page.
				if (!mapLoaded) {
					mapView.loadUrl(getUrl());
					mapLoaded = true;
				}
				switch (selectTab) {
				case 1:
					strategyTab.setBackgroundResource(R.drawable.tab_country_unselect_clickable);
					strategyText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					strategyImage.setImageResource(R.drawable.camera_gray);
					travelNote.setVisibility(View.GONE);
					map.setVisibility(View.VISIBLE);
					break;
				case 2:
					routeTab.setBackgroundResource(R.drawable.tab_country_center_unselect_clickable);
					routeText.setTextColor(getResources().getColor(R.color.TextDarkGray));
					routeImage.setImageResource(R.drawable.camera_gray);
					route.setVisibility(View.GONE);
					map.setVisibility(View.VISIBLE);
					break;
				}
				break;
			}
			selectTab = i;
		}
	}

	/**
	 * 获取更多的游玩路线
	 */
	private void loadMoreRoute() {
		routeMore.setLoading();
		// An empty cursor asks for the first page; later calls pass the id of the last route held.
		PageRequest.cityMRoutingList(cityCode, "", routingList.isEmpty() ? "" : routingList.getLast().mroutingId, new MyHandler(new PageRequest.SuccessCallback() {

			@Override
			public void success() {
				// The page arrives through the shared Constance.cityMRoutingList field, not as a
				// callback argument.
				CityMainRouting[] list = Constance.cityMRoutingList.cityMainRoutingList;
				addCityMainRoutingList(list);
			}
		}, new PageRequest.FailedCallback() {

			@Override
			public void failed(int errorCode, String msg) {
			}
		}));
	}

	private void addCityMainRoutingList(CityMainRouting[] list) {
		if (list != null) {
			// An empty page marks the end of the list; a null page changes nothing.
			if (list.length == 0) {
				routeMore.setNoMore();
			} else {
				for (CityMainRouting r : list) {
					routingList.addLast(r);
					CityListItem item = new CityListItem(this);
					// Each item gets its position in the list, its current child count before
					// adding.
					item.setMainRouting(r, routeList.getChildCount());
					routeList.addView(item);
				}
				routeMore.setLoadMore();
			}
		}
	}

	private String getUrl() {
		String url = "http://api.travelapp.example";
		if (city != null) {
			// Uses the city's lat and lot fields and its name as query parameters.
			url += "/map.php?lat=" + city.lat + "&lot=" + city.lot + "&cnname=" + city.name;
		} else {
			// Before the city is loaded, fixed coordinates and a fixed name are used instead.
			url += "/map.php?lat=19.9546&lot=99.8788&cnname=%E6%9A%B9%E7%B2%92";
		}
		if (Constance.log)
			Log.d("Weilver", "open mapUrl:" + url);
		return url;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch is ignored for stretching while the return animation runs.
			if (dragable) {
				int width = info.getWidth();
				// Pins the info view to its current pixel width, so its width stays fixed as the
				// image grows.
				info.getLayoutParams().width = width;
				//这里有可能是点击事件
				if (event.getPointerCount() == 1) {
					if (scroll.getScrollY() == 0)
						canChangeSize = true;
					else
						canChangeSize = false;

					// The baseline for the pull is recorded on a single-finger down: fade
					// distance, start Y and the unstretched image size.
					MAX_SCROLL = topImage.getHeight() / 2;
					lastDownY = event.getY();
					topImageDefaultWidth = topImageLayout.getWidth();
					topImageDefaultHeight = topImageLayout.getHeight();
				}
			} else {
				canChangeSize = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (event.getPointerCount() == 1) {
				returnDefaultSize();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragable) {
				// The pull distance in pixels is the size increase. A 120 px drag grows the image
				// by 120 px, and changeSize ignores drags of 200 px or more.
				int sizeChange = (int) (event.getY() - lastDownY);
				//正在滑动
				if (canChangeSize && sizeChange > 0) {
					changeSize(sizeChange);
				}
			}
			break;
		}
		// Forwards the event so the scroll view still scrolls normally.
		v.onTouchEvent(event);
		return false;
	}

	private void onScrollChange(int scroll) {
		if (scroll > MAX_SCROLL)
			scroll = MAX_SCROLL;
		else if (scroll < 0)
			scroll = 0;
		// Maps scroll to title bar opacity. With MAX_SCROLL 200, a scroll of 100 gives alpha 127,
		// about half opaque, and anything past 200 stays fully opaque.
		int alpha = scroll * 255 / MAX_SCROLL;
		barBgColor &= 0xffffff;
		barBgColor |= alpha << 24;
		titleBar.setBackgroundColor(barBgColor);
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

		onScrollChange(t);
	}

	private void changeSize(int size) {
		// Only sizes of 0 to 199 px are applied; the final 0 restores the default size. Any other
		// value leaves the layout unchanged.
		if (size >= 0 && size < 200) {
			// The layout params are cached on first use. The default size is captured here too, in
			// case no touch-down has recorded it yet.
			if (lp == null) {
				lp = topImageLayout.getLayoutParams();
				topImageDefaultWidth = topImageLayout.getWidth();
				topImageDefaultHeight = topImageLayout.getHeight();
			}
			// Width grows in proportion to height to keep the aspect ratio. For 720x400 and size
			// 100, delX is 180, giving 900x500, shifted left 90 px so it grows evenly on both
			// sides.
			int delX = topImageDefaultWidth * size / topImageDefaultHeight;
			lp.height = topImageDefaultHeight + size;
			lp.width = topImageDefaultWidth + delX;
			topImageLayout.setTranslationX(-delX / 2.0F);
			// Shifts the info view right by the same half width, the opposite of the image's
			// shift.
			info.setTranslationX(delX / 2.0F);
			topImageLayout.setLayoutParams(lp);
		}
	}

	private void postChangeSize(int size) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("size", size);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 回到正常的大小
	 */
	private void returnDefaultSize() {
		// Stops new stretches until the animation below ends.
		canChangeSize = false;
		dragable = false;
		new Thread() {
			int delSize = 5;
			long sleepTime = 20;

			@Override
			public void run() {
				int curSize = topImageLayout.getHeight();
				// Shrinks 5 px every 20 ms. From 460 px tall with a 400 px default, it posts 55,
				// 50, down to 5 (eleven steps), then posts 0.
				while (curSize - topImageDefaultHeight > delSize) {
					curSize -= delSize;
					postChangeSize(curSize - topImageDefaultHeight);
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The last post restores the exact default size, whatever remainder the 5 px steps
				// left.
				postChangeSize(0);
				canChangeSize = true;
				dragable = true;
			}
		}.start();
	}
}
