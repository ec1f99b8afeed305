/*
 * Hosts the app's main screen: a front layout of lazily built page views that slides right and
 * shrinks to reveal a side page menu, plus the side menu itself with login status, location and
 * entry points. Menu clicks and back-key presses go through selectPage, which builds a page on
 * first use, hides every page and then shows the chosen one while animating the front layout
 * closed. Horizontal drags on the parent layout move and scale the front layout directly, and
 * showLeftMenu hands the settle animation to a TranslateChangeThread whose Handler applies each
 * step on the UI thread. onResume reloads shared settings from Constance, forces a city choice
 * when none is stored, refreshes pages, registers a shake listener and re-checks the active offer
 * at most every 30 minutes.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinweb.DianJinPlatform;
import com.welritro.main.DataType.Active;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Listener.OnMenuClickListener;
import com.welritro.main.MyInterface.EditPasengerable;
import com.welritro.main.NewActivity.TestActivity;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AndroidVersionApi;
import com.welritro.main.Page.CheckActiveApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.DownloadApk;
import com.welritro.main.Util.DownloadApk.OnDownLoadFailedListener;
import com.welritro.main.Util.WeilverShare;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.GestureFrameLayout;
import com.welritro.main.Widget.LowSubscribeView;
import com.welritro.main.Widget.MainListView;
import com.welritro.main.Widget.MainSubView;
import com.welritro.main.Widget.MyFavouriteView;
import com.welritro.main.Widget.OrderListView;
import com.welritro.main.Widget.PasengerInfoView;
import com.welritro.main.Widget.PersonalInfoView;
import com.welritro.main.Widget.SettingView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;
import com.welritro.main.Widget.WeilverAlertDialogBuilder.OnConfirmListener;
import com.welritro.main.Widget.WeilverAsyncImageView;
import com.welritro.main.Widget.WhatsNewView;

import org.json.JSONObject;

public class MainActivity extends WeilverActivity implements OnTouchListener,
		OnClickListener, OnMenuClickListener, EditPasengerable {
	
	/**
	 * Page indices double as positions in pageMenu's children and in pageArray, so they must match
	 * the order of the menu items in the layout.
	 */
	public static final int PAGE_MAIN=0;
	public static final int PAGE_ORDER_LIST=1;
	public static final int PAGE_PASENGER_INFO=2;
	public static final int PAGE_PERSONAL_INFO=3;
	public static final int PAGE_FAVOURITE=4;
	public static final int PAGE_SUBSCRIBE=5;
	public static final int PAGE_SHARE=6;
	public static final int PAGE_SETTING=7;

	/**
	 * Currently shown page index; -1 until the first selectPage so that even PAGE_MAIN counts as a
	 * change and gets shown.
	 */
	int selectPage=-1;

	static final int ITEM1 = 0;
	static final int ITEM2 = 1;
	static final int ITEM3 = 2;
	static final int ITEM4 = 3;
	static final int ITEM5 = 4;
	static final int ITEM6 = 5;
	

	/**
	 * Lazily filled cache of page views indexed by the PAGE_ constants; a null slot means that
	 * page has not been built yet.
	 */
	private View[] pageArray;
	
	public static final int SENSOR_SHAKE = 1;
	static final int REQUEST_SELECT_CITY = 2;
	public static final int REQUEST_EDIT_PASENGER = 4;
	public static final int REQUEST_ORDRE_DETAIL = 5;
	public static final int REQUEST_PAY = 6;
	public static final int REQUEST_PRODUCT_INFO = 7;
	
    public static final int REQUEST_LOGIN = 1;  //登录界面
	public static final int REQUEST_WEILVER_INFO = 3;  //微领详情页


	private Vibrator vibrator; // 手机震动

	GestureFrameLayout parentView;
	LinearLayout frontLayout;
	
	View main;
	View favourite;
	View subscribe;
	View shareApp;
	View setting;
	View login;
	
	private View orderList;
	private View pasengerInfo;
	private View personalInfo;
	
	WeilverAsyncImageView headImage;
	ImageView defaultHead;
	TextView userName;
	
	View location;
	TextView locationText;
	
	ImageView subscribeImage;
	
	/**
	 * Gates whether a horizontal drag on the parent layout may move the front page; it is copied
	 * into checkState on each ACTION_DOWN.
	 */
	private boolean PARENT_TOUCHABLE = true;


	/**
	 * Coordinates of the last single-finger ACTION_DOWN; drag distance and the
	 * horizontal-versus-vertical test are measured from these.
	 */
	float lastDownX;
	float lastDownY;
	float lastTouchX;


	private LinearLayout pageMenu;
	
	MainListView mainListView;
	LowSubscribeView lowSubscribeView;
	SettingView settingView;

	/**
	 * The currently running slide animation; showLeftMenu cancels it before starting a new one so
	 * two threads never move the front layout at once.
	 */
	TranslateChangeThread menuShowThread;
	
	View guide;
	
	TextView recommend;
	TextView followed;
	
	boolean touchable;
	
	WeilverAlertDialog newVersionDialog;
	WeilverAlertDialog whatsNewDialog;
	
	private android.app.AlertDialog exitAlertDialog;
	
	/**
	 * True while the front page is slid aside to show the menu; set at the end of showLeftMenu,
	 * before the animation has finished.
	 */
	public boolean leftMenuShow;

	/**
	 * Extra key read by getIntentParams to choose the page shown on launch.
	 */
	public final static String PARAM = "SELECT_PAGE";
	
	int defaultPage=0;
	
	

	/**
	 * The page is selected only after findView and setListener, because selectPage needs pageMenu,
	 * pageArray and frontLayout in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_main,
				null);
		parentView = (GestureFrameLayout) view
				.findViewById(R.id.MainActivityPrarentLayout);
		getIntentParams();
		setContentView(view);

		findView();
		setListener();
		
		// With selectPage still -1, PAGE_MAIN here runs changePage(-1, 0); getPage(-1) returns
		// null so only the main list is shown.
		selectPage(defaultPage);
		
		// 默认头像
		headImage.setOnLoadImage(R.drawable.user_default);

		// 注册传感器
		sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Both network checks start on every create; checkActive also stamps lastCheckActiveTime,
		// which onResume uses to throttle later checks.
		checkVersion();
		

		checkActive();
	}

	/**
	 * Reads the start page from the intent extras; a missing key yields 0 and a negative value is
	 * clamped to 0, i.e. PAGE_MAIN.
	 */
	private void getIntentParams() {
		Intent intent=getIntent();
		if(intent.getExtras()!=null){
			defaultPage=intent.getExtras().getInt(PARAM);
			log(defaultPage+"");
		}
		if(defaultPage<0){
			defaultPage=0;
		}
	}



	/**
	 * pageArray is sized from the menu's child count, so the array and the menu always hold the
	 * same number of slots; only the main list is built here, the rest wait for buildView.
	 */
	private void findView() {
		
		frontLayout=(LinearLayout)findViewById(R.id.MainActivityFrontLayout);
		frontLayout.setOnTouchListener(this);
		
		main=findViewById(R.id.MainActivityMain);
		favourite=findViewById(R.id.MainActivityFavourite);
		subscribe=findViewById(R.id.MainActivitySubscribe);
		shareApp=findViewById(R.id.MainActivityShareApp);
		setting=findViewById(R.id.MainActivitySetting);
		login=findViewById(R.id.MainActivityLogin);
		
		headImage=(WeilverAsyncImageView)findViewById(R.id.MainActivityHeadImage);
		userName=(TextView)findViewById(R.id.MainActivityUserName);
		subscribeImage=(ImageView)findViewById(R.id.MainActivitySubscribeImage);
		
		defaultHead=(ImageView)findViewById(R.id.MainActivityDefaultHead);
		
		guide=findViewById(R.id.MainActivityGuide);
		guide.setVisibility(View.GONE);

		orderList=findViewById(R.id.MainActivityOrderList);
		pasengerInfo=findViewById(R.id.MainActivityPasengerInfo);
		personalInfo=findViewById(R.id.MainActivityPersonalInfo);
		pageMenu=(LinearLayout)findViewById(R.id.MainActivityPageMenu);
		pageArray=new View[pageMenu.getChildCount()];
		setPageView(PAGE_MAIN, buildMainListView());
	}
	
	/**
	 * Each builder adds its page to frontLayout and registers this activity as its menu-click
	 * listener, so every page's menu button ends up in onClick's fallback branch.
	 */
	private View buildMainListView(){
		mainListView = new MainListView(this);
		location=mainListView.locationButton;
		location.setOnClickListener(this);
		locationText = mainListView.locationText;
		mainListView.setOnMenuClickListener(this);
		frontLayout.addView(mainListView);
		return mainListView;
	}
	
	private View buildSubscribeListView(){
		lowSubscribeView = new LowSubscribeView(this);
		lowSubscribeView.setOnMenuClickListener(this);
		
		frontLayout.addView(lowSubscribeView);
		return lowSubscribeView;
	}
	private View buildFavouriteView(){
		MyFavouriteView favouriteView = new MyFavouriteView(this);
		favouriteView.setOnMenuClickListener(this);
		frontLayout.addView(favouriteView);
		return favouriteView;
	}
	private View buildSettingView(){
		settingView = new SettingView(this);
		settingView.setOnMenuClickListener(this);
		
		frontLayout.addView(settingView);
		return settingView;
	}
	/**
	 * The three login-only pages are returned as MainSubView, which is still a View stored in
	 * pageArray like the others.
	 */
	private MainSubView buildOrderListView(){
		OrderListView orderListView = new OrderListView(this);
		orderListView.setOnMenuClickListener(this);
		
		frontLayout.addView(orderListView);
		return orderListView;
		
	}

	private MainSubView buildPasengerInfoView(){
		PasengerInfoView pasengerInfoView = new PasengerInfoView(this);
		pasengerInfoView.setOnMenuClickListener(this);
		
		frontLayout.addView(pasengerInfoView);
		return pasengerInfoView;
		
	}

	private MainSubView buildPersonalInfoView(){
		PersonalInfoView personalInfoView = new PersonalInfoView(this);
		
		personalInfoView.setOnMenuClickListener(this);
		frontLayout.addView(personalInfoView);
		
		return personalInfoView;
		
	}

	/**
	 * All menu entries and the parent layout report to this activity; onClick tells them apart by
	 * identity.
	 */
	private void setListener() {

		parentView.setOnDisTouchListener(this);
		main.setOnClickListener(this);
		favourite.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		shareApp.setOnClickListener(this);
		setting.setOnClickListener(this);
		login.setOnClickListener(this);
		guide.setOnClickListener(this);
		
		orderList.setOnClickListener(this);
		pasengerInfo.setOnClickListener(this);
		personalInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The whole handler is skipped while the inherited clickable flag is false.
		if (clickable) {
			if(v==guide){

				guide.setVisibility(View.GONE);
			}
			else if(v==main){
				selectPage(PAGE_MAIN);
			}else if(v==favourite){
				WeilverStatistics.onEvent(this, "favlist");
				selectPage(PAGE_FAVOURITE);
			}else if(v==subscribe){
				WeilverStatistics.onEvent(this, "alertlist");
				selectPage(PAGE_SUBSCRIBE);
			}else if(v==orderList){
				// Login-only pages open LoginActivity with plain startActivity, so no
				// REQUEST_LOGIN result arrives here; the side menu is refreshed later through
				// onResume.
				if(Constance.isLogin()){
					selectPage(PAGE_ORDER_LIST);
				}else{
					Intent intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				}
			}else if(v==personalInfo){
				if(Constance.isLogin()){
					selectPage(PAGE_PERSONAL_INFO);
				}else{
					Intent intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				}
			}else if(v==pasengerInfo){
				if(Constance.isLogin()){
					selectPage(PAGE_PASENGER_INFO);
				}else{
					Intent intent=new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
				}
			}else if (v == shareApp) {
				WeilverStatistics.onEvent(this, "appshare");
				// The share sheet is opened only after the menu has finished sliding closed, by
				// passing the call as the animation's finish listener; a successful share
				// refreshes the login display.
				showLeftMenu(false, new MainActivity.OnFinishChangeSizeListener() {
					
					@Override
					public void onFinishChangeSize() {
						WeilverShare.openShareApp(MainActivity.this,
								"http://m.travelapp.example",
								"推荐一款旅游应用",
								"我正在用@泡芙旅行，独特的机票搜索引擎，帮你快速找到境外自由行低价机票！你也试试哈：http://m.travelapp.example",
								"独特的机票搜索引擎，帮你快速找到境外自由行低价机票！",
								"http://pic.dealapp.example/appimg/logo120.jpg",R.drawable.share_android, new OnGetDataListener() {
									
									@Override
									public void onGetDataSuccess(API api, String data) {
										onLogStateChanged();
										
									}
									
									@Override
									public void onGetDataFailed(int code, String message) {
										
									}
								});
					}
				});
			}else if(v==setting){
				selectPage(PAGE_SETTING);
			}else if(v==login&&!Constance.isLogin()){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_up_out);
			}else if (v == location) {
				Intent intent = new Intent(this, SelectCityActivity.class);
				startActivityForResult(intent, REQUEST_SELECT_CITY);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_up_out);
			}  else {
				// Any other view, such as a page's menu button, toggles the side menu and hides
				// the soft keyboard.
				showLeftMenu(leftMenuShow ? false : true, null);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
		    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			}
		}

	}

	/**
	 * Choosing the page already shown only closes the menu; otherwise the page is switched and
	 * then recorded as current.
	 */
	private void selectPage(int item) {
		log("select page:"+item);
		if (item == selectPage) {
			showLeftMenu(false, null);
		} else {
			changePage(selectPage, item);
			selectPage = item;
		}
	}

	/**
	 * Marks the menu item at the given index as on and all others as off, then hides every child
	 * of frontLayout; closeMenuAndChangePage must show the chosen page again afterwards.
	 */
	private void closeAllExcept(int page) {
		for (int i = 0; i < pageMenu.getChildCount(); i++) {
			if (i != page) {
				log("set menu_off on item" + i);
				getPageItem(i).setBackgroundResource(R.drawable.menu_off);
			} else {
				log("set menu_on on item" + i);
				getPageItem(i).setBackgroundResource(R.drawable.menu_on);
			}
		}



		for (int i = 0; i < frontLayout.getChildCount(); i++) {
			frontLayout.getChildAt(i).setVisibility(View.GONE);
		}
	}


	

	private View getPageItem(int page) {
		return pageMenu.getChildAt(page);
	}

	/**
	 * Hiding comes first, then a missing page is built and added to frontLayout, then the target
	 * page is made visible, so exactly one page ends up visible.
	 */
	private void changePage(int lastPage, int currentPage) {
		log("want to change page:"+lastPage+" to page:"+currentPage);
		closeAllExcept(currentPage);
		// PAGE_SHARE has no case in buildView, so its slot stays null and closeMenuAndChangePage
		// only logs it.
		if(getPage(currentPage)==null){
			buildView(currentPage);
		}
		closeMenuAndChangePage(getPage(lastPage), getPage(currentPage));
	}
	
	private void buildView(int page){
		switch(page){
		case MainActivity.PAGE_MAIN:
			setPageView(page,buildMainListView());
			break;
		case MainActivity.PAGE_ORDER_LIST:
			setPageView(page,buildOrderListView());
			break;
		case MainActivity.PAGE_PASENGER_INFO:
			setPageView(page,buildPasengerInfoView());
			break;
		case MainActivity.PAGE_PERSONAL_INFO:
			setPageView(page,buildPersonalInfoView());
			break;
		case MainActivity.PAGE_FAVOURITE:
			setPageView(page,buildFavouriteView());
			break;
		case MainActivity.PAGE_SUBSCRIBE:
			setPageView(page,buildSubscribeListView());
			break;
		case MainActivity.PAGE_SETTING:
			setPageView(page,buildSettingView());
			break;
		}
	}
	
	private void setPageView(int page,View view){
		pageArray[page]=view;
	}
	
	/**
	 * Out-of-range indices, including the initial -1, return null instead of throwing.
	 */
	private View getPage(int page){
		if(page>=0&&page<pageArray.length){
			return pageArray[page];
		}else{
			return null;
		}
	}

	/**
	 * Sends the version string from resources to the server; a forced update takes precedence over
	 * an optional one, and the optional prompt only appears while Constance.checkVersion is still
	 * true.
	 */
	private void checkVersion() {
		AndroidVersionApi api = new AndroidVersionApi(this);
		api.setVersion(getResources().getString(R.string.version));
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String data) {
				if (((AndroidVersionApi) api).message.force) {
					showDownloadAlert(
							((AndroidVersionApi) api).message.force_text,
							"微驴儿",
							((AndroidVersionApi) api).message.update_url,
							true);
				} else if (((AndroidVersionApi) api).message.update
						&& Constance.checkVersion) {
					// Either button of the optional dialog clears checkVersion and saves it, so
					// the optional prompt is not shown again once answered.
					showDownloadAlert(
							((AndroidVersionApi) api).message.text,
							"微驴儿",
							((AndroidVersionApi) api).message.update_url,
							false);
				}

			}

			@Override
			public void onGetDataFailed(int code, String message) {

			}
		});
		api.getData();
	}
	
	/**
	 * Start time of the last active-offer request in milliseconds; 0 makes the first onResume
	 * comparison succeed.
	 */
	long lastCheckActiveTime=0;
	
	/**
	 * On success the returned Active is handed to mainListView; a failure leaves the list as it
	 * was.
	 */
	private void checkActive() {
		lastCheckActiveTime=System.currentTimeMillis();
		CheckActiveApi api = new CheckActiveApi(this);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String data) {
				Active active=((CheckActiveApi) api).active;
				mainListView.setActive(active);
			}

			@Override
			public void onGetDataFailed(int code, String message) {

			}
		});
		api.getData();
	}
	


	/**
	 * Two dialog forms: a dismissable confirm or cancel prompt, or a forced prompt with only a
	 * download button, no outside-touch cancel and the back key disabled.
	 */
	private void showDownloadAlert(String msg, final String name, final String link,
			boolean isForce) {
		if (!isForce) {
			WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
					MainActivity.this);
			newVersionDialog = builder.showWeilverAlertDialog("检测到新版本",
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							newVersionDialog.dismiss();
							DownloadApk apk = new DownloadApk(link, name,
									MainActivity.this);
							apk.downloadAndInstall(new OnDownLoadFailedListener() {

								@Override
								public void onFailed() {
									Toast.makeText(MainActivity.this,
									"下载失败，请前往http://m.dealapp.example手动下载",
									Toast.LENGTH_SHORT).show();
								}
							});
							Constance.checkVersion = false;
							Constance.save(MainActivity.this);
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Constance.checkVersion = false;
							Constance.save(MainActivity.this);
							newVersionDialog.dismiss();

						}
					}, new boolean[] { true });
		} else {
			// In the forced form the confirm button starts the download but does not dismiss the
			// dialog, so the screen stays blocked while it runs.
			WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
					MainActivity.this);
			newVersionDialog = builder.getWeilverAlertDialog();
			newVersionDialog.setConfirmVisibility(View.VISIBLE, null,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadApk apk = new DownloadApk(link, name,
									MainActivity.this);
							apk.downloadAndInstall(new OnDownLoadFailedListener() {
								
								@Override
								public void onFailed() {
									Toast.makeText(MainActivity.this,
									"下载失败，请前往http://m.dealapp.example手动下载",
									Toast.LENGTH_SHORT).show();
								}
							});
							Constance.checkVersion = false;
							Constance.save(MainActivity.this);
						}
					});
			// dispatchKeyEvent returns early while this is false, so the back key cannot leave the
			// forced update prompt.
			backBtnClickable = false;
			newVersionDialog.setCancelVisibility(View.GONE, null, null);
			newVersionDialog.setCanceledOnTouchOutside(false);

			newVersionDialog.setMsg(msg);
			newVersionDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Any dismissal of the forced prompt closes this activity, so the app
							// cannot be used without updating.
							finish();
						}
					});
			newVersionDialog.show();
		}

	}
	
	/**
	 * Starts the closing slide first, then swaps visibility; either view may be null, for example
	 * the unbuilt last page on the first selection.
	 */
	private void closeMenuAndChangePage(View last, final View show) {
		
		showLeftMenu(false, null);
		if (last != null) {
			log("close from view"+last.getClass().toString());
			last.setVisibility(View.GONE);
		}else{
			log("from view is null");
		}
		if (show != null) {
			log("show to view"+show.getClass().toString());
			show.setVisibility(View.VISIBLE);
		}else{
			log("show view is null");
		}
	}

	private void showLocationSelect() {
	}

	private SensorManager sensorManager;

	@Override
	public void onResume() {
		super.onResume();
		// Settings are loaded from storage only when the cached location name is missing, e.g.
		// after the process was recreated.
		if (Constance.locationName == null) {
			Constance.load(this);
		}
		// Without a stored location, or on first run, the city picker is opened and the page
		// refresh is skipped; first is cleared and saved right away so the picker is not forced
		// again on the next resume.
		if (Constance.locationName == null
				|| Constance.first
				|| Constance.location==null) {
			Intent intent = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_CITY);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			Constance.first = false;
			Constance.save(this);
		}else{
			onLogStateChanged();
			if (locationText != null)
			locationText.setText(Constance.locationName);
			if(resumeCloseLeftMenu){
				showLeftMenu(false, resumeOnFinishCloseLeftMenuListener);
			}
			// no_refresh suppresses exactly one refresh and is then reset.
			if (!no_refresh) {
				refresh();
			} else {
				no_refresh = false;
			}
		}
		

		// 注册传感器监听
		if (sensorManager != null) {
			// Registered on every resume and removed in onStop, so shake detection runs only while
			// the activity is visible.
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		// Any exception from shutting down the platform SDK is ignored so that resume goes on.
		try {
			DianJinPlatform.destory(this);
		} catch (Exception e) {

		}
		if(Constance.firstMenu&&mainListView!=null){
			mainListView.setNewMenu(true);
		}
		refreshIfNecessary();
		
		// The active offer is re-fetched only when more than 1000*60*30 = 1,800,000 ms, i.e. 30
		// minutes, have passed since the last request.
		if(System.currentTimeMillis()-lastCheckActiveTime>1000*60*30){
			checkActive();
		}
	}
	
	/**
	 * The dialog's own buttons are hidden and cancel is disabled, so it closes only through the
	 * two buttons inside WhatsNewView; showing it also records showWhatsNew and saves it.
	 */
	private void showWhatsNew(){
		whatsNewDialog = WeilverAlertDialogBuilder.get(this)
				.getWeilverAlertDialog();
		WhatsNewView whatsNew = new WhatsNewView(this);
		whatsNewDialog.setInnerView(whatsNew);
		whatsNewDialog.setCancelVisibility(View.GONE, null, null);
		whatsNewDialog.setConfirmVisibility(View.GONE, null, null);
		whatsNewDialog.setCancelable(false);
		whatsNew.getCancelButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(whatsNewDialog!=null){
					whatsNewDialog.dismiss();
				}
			}
		});
		whatsNew.getOkButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(whatsNewDialog!=null){
					whatsNewDialog.dismiss();
				}
			}
		});
		whatsNewDialog.getWindow().setWindowAnimations(R.style.WhatsNewAnimation); 
		whatsNewDialog.show();
		Constance.showWhatsNew=true;
		Constance.save(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// a push opened while this screen runs: onResume reads its custom content from this intent
		setIntent(intent);
	}

	/**
	 * broadcastMessage is parsed as JSON and the main list is cleared and reloaded when its
	 * refresh field is true; a parse failure is ignored and nothing is refreshed.
	 */
	private void refreshIfNecessary(){
		if(broadcastMessage!=null){
			try {
				JSONObject obj=new JSONObject(broadcastMessage);
				if(obj!=null&&obj.optBoolean("refresh")){
					mainListView.clearList();
					refresh();
				}
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	// 传感器监听：检测摇动手机
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		double min=100;
		double max=0;
		@Override
		public void onSensorChanged(SensorEvent event) {
			// 从 x、y、z 轴的加速度
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Magnitude of the acceleration vector; at rest it is near gravity (about 9.8), so a
			// value above 15 means a strong movement, e.g. x=10, y=10, z=5 gives 15.0 and does not
			// count, x=12, y=10, z=5 gives about 16.4 and does.
			double value=Math.sqrt(x*x+y*y+z*z);
			if(min>value){
				min=value;
			}
			if(max<value){
				max=value;
			}
			boolean shake=value>15;

			if (shake) {
				Message msg = new Message();
				msg.what = SENSOR_SHAKE;
				// The shake is posted to the Handler so clear runs on the thread that created the
				// Handler instead of inside the sensor callback.
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SENSOR_SHAKE:
				clear();
				break;
			}
		}
	};

	/**
	 * Shaking only has an effect on the subscribe page, and only when that view allows removal;
	 * then the phone vibrates for 200 ms and all entries are removed.
	 */
	private void clear() {
		if (selectPage == PAGE_SUBSCRIBE) {
			if (lowSubscribeView.canRemove()) {
				vibrator.vibrate(200);
				lowSubscribeView.removeAll();
			}
		}
	}

	/**
	 * Only the pages that keep a field here (main list, subscribe and settings) are refreshed;
	 * views that are still null are skipped.
	 */
	public void refresh() {
		
		if(mainListView!=null){
			mainListView.refresh();
		}
		
		if(lowSubscribeView!=null){
			lowSubscribeView.refresh();
		}
		if(settingView!=null){
			settingView.refresh();
		}
		for(int i=0;i<pageArray.length;i++){
			if(pageArray[i]!=null&&pageArray[i].getVisibility()==View.VISIBLE){
				pageArray[i].setVisibility(View.VISIBLE);
			}
		}
		

	}




	/**
	 * When true, the next onResume skips its refresh and resets this flag.
	 */
	boolean no_refresh = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		log("on MainActivityResult");
		// Booking results are checked before the request switch, whatever the request code; an
		// order id in the result opens its detail page.
		if(resultCode==BOOK_FINISH||resultCode==BOOK_FAILED){
			log("on book result"+resultCode);
			if(data!=null&&data.getExtras()!=null&&data.getExtras().getString("OrderId")!=null){
				Intent intent=new Intent(this,OrderDetailActivity.class);
				intent.putExtra("OrderId", data.getExtras().getString("OrderId"));
				startActivityForResult(intent, 201);
				
			}
		}
		
		switch(requestCode){
		case REQUEST_LOGIN:
			// After login, result 1 leaves the menu as it is on resume and result 0 makes onResume
			// close it.
			if(resultCode==1){
				resumeCloseLeftMenu=false;
				resumeOnFinishCloseLeftMenuListener=null;
			}else if(resultCode==0){
				resumeCloseLeftMenu=true;
				resumeOnFinishCloseLeftMenuListener=null;
			}
			break;
			
		case REQUEST_SELECT_CITY:
			// Result 1 from the city picker changes nothing; result 2 shows the new city name and
			// clears the main list so it reloads for that city; any other result just closes the
			// menu.
			switch(resultCode){
			case 1:
				break;
			case 2:
				if (locationText != null)
					locationText.setText(Constance.locationName);
				if(mainListView!=null){
					mainListView.clearList();
				}
				
				showLeftMenu(false, null);
				break;
			default:
				showLeftMenu(false, null);
			}
			break;
			
		case REQUEST_WEILVER_INFO:
			no_refresh=false;
			break;
			
		// The cast assumes the passenger page was built, which holds when this request came from
		// editPasenger.
		case  REQUEST_EDIT_PASENGER:
			if(resultCode==1){
				((PasengerInfoView)getPage(PAGE_PASENGER_INFO)).refresh();
			}
			break;
			
		// Any other request clears the pending no-refresh and close-menu settings, so onResume
		// refreshes and leaves the menu alone.
		default:
			no_refresh=false;
			resumeCloseLeftMenu=false;
			resumeOnFinishCloseLeftMenuListener=null;
			break;
		}
		

	}

	/**
	 * Confirming closes the activity; the dialog's other button is left to the builder's defaults.
	 */
	private void showExitAlert() {
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(
				MainActivity.this);
		exitAlertDialog = builder.showWeilverAlertDialog("不再看看么？%>_<%",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void finish() {
		
		// The shared list held in Constance is emptied before the activity finishes.
		Constance.weilverList.clear();
		super.finish();
	}

	/**
	 * Handles only touches on the parent layout; returning false from a move that is sliding the
	 * page keeps the event from its usual handling while the page follows the finger.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;

		if (v == parentView) {
			switch (event.getAction()) {
			// Only a single-finger down starts a gesture; checkState arms a one-time direction
			// test on the next move.
			case MotionEvent.ACTION_DOWN:
				if (event.getPointerCount() == 1) {
					lastDownX = event.getX();
					lastDownY = event.getY();
					lastTouchX = event.getX();
					checkState = PARENT_TOUCHABLE;
					changeSize = false;
				}
				break;
			// Release only acts if the drag was accepted as a slide: with the menu closed a drag
			// over OPEN_MENU (100 px) right opens it, otherwise the page snaps back; with it open
			// a drag over CLOSE_MENU (100 px) left closes it.
			case MotionEvent.ACTION_UP:
				if (event.getPointerCount() == 1 && changeSize) {

					if (!checkState && changeSize) {
						result = false;
					}
					
					if (!leftMenuShow) {
						if (event.getX() - lastDownX > OPEN_MENU) {
							showLeftMenu(true, null);
						} else {
							showLeftMenu(false, null);
						}
					} else {
						if (lastDownX - event.getX() > CLOSE_MENU) {
							showLeftMenu(false, null);
						} else {
							showLeftMenu(true, null);
						}
					}
					checkState = true;
					changeSize = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkState) {
					// Only a drag that moves the front page is taken: leftward closes the menu,
					// rightward opens it, on the main page only from its first tag (from a later tag
					// a rightward drag turns back to the tag before).
					float dx = event.getX() - lastDownX;
					if (Math.abs(dx) > 2 * Math
							.abs(event.getY() - lastDownY)&&PARENT_TOUCHABLE
							&& (leftMenuShow ? dx < 0 : dx > 0 && (selectPage != PAGE_MAIN
									|| mainListView.getCurTagName().equals(Constance.weilverList.tagList[0].name)))) {
						setChildViewTouchable(false);
						changeSize = true;
					} else {

						changeSize = false;
					}
					checkState = false;

				}
				// After acceptance each move sets the page position from the total drag; moves in
				// the wrong direction, such as leftward while closed, are ignored so the page
				// never passes its resting position.
				if (event.getPointerCount() == 1
						&& changeSize) {
					float move = event.getX() - lastDownX;
					if((!leftMenuShow&&move>0)||(leftMenuShow&&move<0)){
					moveFrontLayout(move);
					lastTouchX = event.getX();}
				}
				if (!checkState && changeSize) {
					return false;
				}
				break;
			}
		}
		return result;

	}

	boolean checkState = true;
	boolean changeSize = true;

	/**
	 * Drag distances in pixels a release must exceed to open or close the menu.
	 */
	int CLOSE_MENU = 100;
	int OPEN_MENU = 100;

	/**
	 * While closed the page moves half the finger distance; while open it starts from the open
	 * position. For example, with a 1080 px screen and front layout, the open position is 1080 -
	 * 540 = 540, so a 200 px leftward drag gives 540 - 100 = 440.
	 */
	private void moveFrontLayout(float translateX) {
		float dest=leftMenuShow?(getResources().getDisplayMetrics().widthPixels-frontLayout.getWidth()/2+translateX/2f):(translateX / 2f);
		
		frontLayout.setTranslationX(dest);
		float scale = getScale(dest);
		frontLayout.setScaleX(scale);
		frontLayout.setScaleY(scale);
	}

	/**
	 * Animates the front layout to the open position (scale 0.5) or back to 0 (scale 1) from
	 * wherever it is now, so a half-dragged page continues smoothly; page touches are turned off
	 * while open and back on when closing.
	 */
	public void showLeftMenu(boolean show, OnFinishChangeSizeListener finishListener) {

		float from, to,fromScale;
		if (show) {
			
			from = frontLayout.getTranslationX();
			fromScale=getScale(frontLayout.getTranslationX());
			// The open position leaves half the front layout on screen; with a 1080 px screen and
			// a 1080 px layout it is 1080 - 540 = 540.
			to = getResources().getDisplayMetrics().widthPixels-frontLayout.getWidth()/2;
			if (menuShowThread != null && !menuShowThread.isDead()) {
				menuShowThread.cancel();
			}
			menuShowThread = new TranslateChangeThread();
			menuShowThread.setOnFinishChangeSizeListener(finishListener);
			menuShowThread.start(frontLayout, from, to, 0, 0,fromScale,0.5f);
			setChildViewTouchable(false);
		} else {
			from = frontLayout.getTranslationX();
			fromScale=getScale(frontLayout.getTranslationX());
			to = 0;
			if (menuShowThread != null && !menuShowThread.isDead()) {
				menuShowThread.cancel();
			}
			menuShowThread = new TranslateChangeThread();
			menuShowThread.setOnFinishChangeSizeListener(finishListener);
			menuShowThread.start(frontLayout, from, to, 0, 0,fromScale,1f);
			setChildViewTouchable(true);
		}
		setNewSubscribe(Constance.havNewSubscribe);
		// Set at once rather than when the animation ends, so taps during the slide already see
		// the new state.
		leftMenuShow = show;
	
	}

	/**
	 * Only the pages kept as fields are switched; the others built on demand keep their own touch
	 * state.
	 */
	private void setChildViewTouchable(boolean touchable){
		if(mainListView!=null){
			mainListView.setTouchAble(touchable);
		}
		if(lowSubscribeView!=null){
			lowSubscribeView.setTouchAble(touchable);
		}
		if(settingView!=null){
			settingView.setTouchAble(touchable);
		}
		this.touchable=touchable;
	}
	/**
	 * Scale falls linearly from 1 at position 0 to 0.5 at the open position. For example, with an
	 * open position of 540, x = 270 gives 1 - 0.5 * 0.5 = 0.75; positions at or left of 0 keep
	 * scale 1.
	 */
	private float getScale(float x){
		float scale;
		if(x>0){
			scale=1-0.5f*(x/(getResources().getDisplayMetrics().widthPixels-frontLayout.getWidth()/2));
		}else{
			scale=1;
		}
		return scale;
	}
	
	/**
	 * False only while the forced update prompt is showing.
	 */
	private boolean backBtnClickable=true;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		log("key down");
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			// Outside debug mode the menu key is consumed, so the debug options menu is reachable
			// only in debug builds.
			return !Constance.debug;
		case KeyEvent.KEYCODE_BACK:
			log("cannot click back");
			if(!backBtnClickable){
				return true;
			}
			// Back is acted on only on the down event but consumed on both down and up: it closes
			// the menu first, then returns to the main page, and only from the main page asks to
			// exit.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (leftMenuShow) {
					showLeftMenu(false, null);
				} else {
					if (selectPage != PAGE_MAIN) {
						selectPage(PAGE_MAIN);
					} else {
						showExitAlert();
					}
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(Constance.debug){
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					showLeftMenu(false, null);
				}
			}
			return false;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(Constance.debug){
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					showLeftMenu(true, null);
				}
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Debug tools, shown only when the menu key is let through in debug mode.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 menu.add(0, ITEM1, 0, "设置初次");
		 menu.add(0, ITEM2, 0, "测试页");
		 menu.add(0, ITEM3, 0, "主列表页");
		 menu.add(0, ITEM4, 0, "新详情页");
		 menu.add(0, ITEM5, 0, "显示更新内容");
		 menu.add(0, ITEM6, 0, "进入微驴儿");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM3:
			showProgressDialog("啊哈哈哈");
			break;
		case ITEM4:
			Intent i4 = new Intent(this, WeilverInfoActivity.class);
			i4.putExtra("wleid", "38960");
			startActivity(i4);
			break;
		case ITEM5:
			showWhatsNew();
			break;
		case ITEM6:
			WeilverAlertDialogBuilder.get(this).showInputDialog(this, new OnConfirmListener() {
				
				@Override
				public void onConfirm(String msg) {
					Intent intent = new Intent(MainActivity.this, WeilverInfoActivity.class);
					intent.putExtra("wleid", msg);
					startActivityForResult(intent, REQUEST_WEILVER_INFO);
				}
			});
			break;
		case ITEM2:
			Intent i2 = new Intent(this, TestActivity.class);
			startActivity(i2);
			break;
		// Resets the first-run flags and saves them, so the next resume opens the city picker
		// again and the other first-time hints return.
		case ITEM1:
			Constance.first = true;
			Constance.detailFirst=true;
			Constance.firstChangeCity=true;
			Constance.priceTrackCommendShow=false;
			Constance.favouriteShowed=false;
			Constance.save(this);
			break;
		}
		return true;
	}
	
	
	
	/**
	 * Login types are checked in a fixed order and the first set flag wins; only a phone login may
	 * have no image, in which case the bundled head image is shown instead of the avatar.
	 */
	public void onLogStateChanged(){
		if(Constance.qqLogined){
			userName.setText(Constance.userName);
			headImage.setImage(Constance.userImage);
			defaultHead.setVisibility(View.GONE);
		}else if(Constance.sinaLogined){
			userName.setText(Constance.userName);
			headImage.setImage(Constance.userImage);
			defaultHead.setVisibility(View.GONE);
		}else if(Constance.wxLogined){
			userName.setText(Constance.userName);
			headImage.setImage(Constance.userImage);
			defaultHead.setVisibility(View.GONE);
		}else if(Constance.phoneLogined){
			userName.setText(Constance.userName);
			if(Constance.userImage==null||Constance.userImage.length()==0){
				defaultHead.setImageResource(R.drawable.head);
				defaultHead.setVisibility(View.VISIBLE);
			}else{
				headImage.setImage(Constance.userImage);
				defaultHead.setVisibility(View.GONE);
			}
		}else{
			defaultHead.setImageResource(R.drawable.user_default);
			userName.setText(getResources().getString(R.string.LOGIN));
			defaultHead.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps the translation and scale of a view from start to end values on a background thread,
	 * posting each step to a Handler made in start so the view is changed on the calling thread;
	 * it runs once and a new instance is needed for each animation.
	 */
	class TranslateChangeThread extends Thread{
		float startX;
		float startY;
		float endX;
		float endY;
		float fromScale;
		float toScale;
		float translateX;
		float translateY;
		float scale;
		/**
		 * 300 ms at 20 ms per step gives 300 / 20 = 15 steps.
		 */
		long duration=300;
		final int unitTime=20;
		long deltaTime;
		float deltaX;
		float deltaY;
		float deltaScale;
		View view;
		Handler handler;
		OnFinishChangeSizeListener onFinishChangeSizeListener;
		public void setOnFinishChangeSizeListener(
				OnFinishChangeSizeListener onFinishChangeSizeListener) {
			this.onFinishChangeSizeListener = onFinishChangeSizeListener;
		}
		TranslateChangeThread(){
			
		}
		
		/**
		 * Checked both by the loop and by the Handler, so once cancelled no further steps or
		 * finish callback reach the view, even messages already queued.
		 */
		volatile boolean cancelled=false;
		
		public void cancel(){
			cancelled=true;
		}
		
		public boolean isReady(){
			return state==0;
		}
		
		/**
		 * Returns false if the thread is already running; the Handler is created here, so start
		 * must be called on the UI thread for the view updates to be valid. Example: 0 to 540 with
		 * scale 1 to 0.5 gives steps of 36 px and about -0.033 scale.
		 */
		public boolean start(View view, float fromX, float toX, float fromY, float toY,float fromScale,float toScale){
			if(state==1){
				return false;
			}
			startX=fromX;
			startY=fromY;
			endX=toX;
			endY=toY;
			this.fromScale=fromScale;
			this.toScale=toScale;
			translateX=fromX;
			translateY=fromY;
			scale=fromScale;
			deltaTime=duration/unitTime;
			deltaX=(toX-fromX)/deltaTime;
			deltaY=(toY-fromY)/deltaTime;
			deltaScale=(toScale-fromScale)/deltaTime;
			this.view=view;
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(cancelled){
						return;
					}
					boolean isOver=msg.getData().getBoolean("OVER");
					if(isOver){
						if(onFinishChangeSizeListener!=null){
							onFinishChangeSizeListener.onFinishChangeSize();
						}
					}else{
						float x=msg.getData().getFloat("x");
						float y=msg.getData().getFloat("y");
						float scale=msg.getData().getFloat("scale");
						TranslateChangeThread.this.view.setScaleX(scale);
						TranslateChangeThread.this.view.setScaleY(scale);
						TranslateChangeThread.this.view.setTranslationX(x);
						TranslateChangeThread.this.view.setTranslationY(y);
					}
				}
			};
			start();
			return true;
		}
		
		/**
		 * Packs one step into a Bundle; the Handler applies scale first and then translation.
		 */
		public void setTranslate(float fromX,float fromY,float fromScale) {
			Message msg=new Message();
			Bundle b=new Bundle();
			b.putFloat("x", fromX);
			b.putFloat("y", fromY);
			b.putFloat("scale", fromScale);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
		/**
		 * Lifecycle: 0 before start, 1 while running, 2 after the finish message has been posted.
		 */
		int state=0;

		@Override
		public void run() {
			state=1;
			while (true) {
				if(view==null||cancelled){
					break;
				}
				// The loop ends only when both coordinates equal their targets exactly; the
				// clamping below snaps an overshooting step to the target so this test is reached.
				if(translateX==endX&&translateY==endY){
					break;
				}
					translateX+=deltaX;
					translateY+=deltaY;
					scale+=deltaScale;
					// On the step that passes the target, position is set to the target and scale
					// to toScale, so the last frame shows the exact end state even if rounding
					// left the scale slightly off.
					if(endX<startX){
						if(translateX<endX){
							translateX=endX;
							scale=toScale;
						}
					}else if(endX>=startX){
						if(translateX>endX){
							translateX=endX;
							scale=toScale;
						}
					}
					if(endY>startY){
						if(translateY>endY){
							translateY=endY;
							scale=toScale;
						}
					}else if(endY<=startY){
						if(translateY<endY){
							scale=toScale;
							translateY=endY;
						}
					}
					setTranslate(translateX, translateY,scale);
				
				try {
					sleep(unitTime);
				} catch (Exception e) {

				}
			}
			// The finish message is posted even when the loop ended through cancellation, but the
			// Handler drops it because cancelled is set.
			changeSizeOver();
			state=2;
		}
		
		private void changeSizeOver() {
			Message msg=new Message();
			Bundle b=new Bundle();
			b.putBoolean("OVER", true);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
		public boolean isDead(){
			return state==2;
		}
	}

	
	/**
	 * Clears firstMenu and saves it before showing the guide, so the guide appears only once; a
	 * tap on it hides it again in onClick.
	 */
	public void showGuide(){
		Constance.firstMenu=false;
		Constance.save(this);
		guide.setVisibility(View.VISIBLE);
	}
	

	
	/**
	 * Called on the UI thread when a slide animation completes without being cancelled.
	 */
	public interface OnFinishChangeSizeListener{
		void onFinishChangeSize();
	}
	public void setNewSubscribe(boolean isNew){
		// 新提醒标记已停用，始终按无新提醒显示
		isNew=false;
		if(mainListView!=null){
			mainListView.setNewMenu(isNew);
		}
		if(lowSubscribeView!=null){
			lowSubscribeView.setNewMenu(isNew);
		}
		if(isNew){
			subscribeImage.setImageResource(R.drawable.remind_new);
		}else{
			subscribeImage.setImageResource(R.drawable.remind);
		}
	}


	/**
	 * Set from login results in onActivityResult and applied in the next onResume: whether to
	 * close the menu, and what to run when it has closed.
	 */
	OnFinishChangeSizeListener resumeOnFinishCloseLeftMenuListener = null;
	boolean resumeCloseLeftMenu = false;

	/**
	 * Only clears the main list if it has been built; pages not yet built are left alone.
	 */
	public void clearCache() {
		if(pageArray[PAGE_MAIN]!=null){
			((MainListView)pageArray[PAGE_MAIN]).clearList();
		}
	}

	/**
	 * Returns an empty string until the main list exists.
	 */
	public String getCurTagName(){
		return mainListView!=null?mainListView.getCurTagName():"";
	}

	/**
	 * Looks up the passenger by list position in the passenger page and opens the editor with its
	 * JSON; the REQUEST_EDIT_PASENGER result then refreshes that page.
	 */
	@Override
	public void editPasenger(int position) {
		if(getPage(PAGE_PASENGER_INFO)!=null){
			Pasenger pasenger=((PasengerInfoView)getPage(PAGE_PASENGER_INFO)).getPasenger(position);
			if(pasenger!=null){
				Intent intent=new Intent(this,PasengerEditActivity.class);
				// MODE 2 is what this screen passes when an existing passenger is edited.
				intent.putExtra("MODE", 2);
				
				intent.putExtra("pasenger", pasenger.getJson());

				startActivityForResult(intent, REQUEST_EDIT_PASENGER);
			}
		}
	}


}
