/*
 * Shows the detail screen for one travel product identified by wleid, which comes from an intent
 * extra, a deep-link data string or a broadcast JSON message. onResume fetches the product over
 * the network while none is loaded, and the success callback fills the header, the price bar and
 * the route segments. Booking first checks login and the current price, then opens
 * BookInfoActivity and passes that screen's result back to the caller. Sharing hands text, images
 * and a link to a share helper, and it may log the user in from the share platform's account.
 * Pulling down at the top of the scroll view enlarges the header image, and a background thread
 * animates it back through a main-thread Handler.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welritro.main.DataType.Product;
import com.welritro.main.DataType.ProductDetailApi;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.BookingInfoApi;
import com.welritro.main.Page.LoginSinaApi;
import com.welritro.main.Page.LoginTencentApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverShare;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.MainListItem;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.WeilvPopupFactory.WeilvPopupWindow;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;
import com.welritro.main.Widget.WeilverInfoSegmentView;
import com.welritro.main.Widget.WeilverScrollView;
import com.welritro.main.Widget.WeilverScrollView.OnScrollChangedListener;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar, booking and guide views, and as the touch and
 * scroll-change listener for the scroll view. product and weilver hold the loaded data, and
 * weilver stays null until a fetch succeeds.
 */
public class ProductInfoActivity extends WeilverActivity implements OnClickListener,OnTouchListener ,OnScrollChangedListener{
	WeilverScrollView scroll;
	View topImageLayout,info,titleBar,priceInfo,back;
	WeilverInfoSegmentView segment;
	TextView routing,dTime,travelDays,content,price,book;
	ImageView subscribe,favourite,share;
	ProgressAsyncImageView topImage;
	/**
	 * Product id. It is set in getIntentParams, or taken from the broadcast message in getData if
	 * still null, and every API call and the share link use it.
	 */
	String wleid;
	/**
	 * Set together with weilver on a successful fetch. showWeilverInfo and isBookable read it, so
	 * it must not be used before weilver is non-null.
	 */
	Product product;
	View bookLayout,firstGuide;
	/**
	 * Null until getProductFromInternet succeeds. onResume refetches while it is null, and the
	 * click branches that use it check for null first.
	 */
	Weilver weilver;
	int selectTab = 1;
	/**
	 * Returned by shoudLogin; false unless changed.
	 */
	protected boolean needLogin = false;

	/**
	 * Order matters here. wleid must be read before anything fetches, and the views must be found
	 * before setView and setListener touch them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		getIntentParams();
		findView();
		setView();
		setListener();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		// Without a data URI the id comes from the extras bundle. With one, it is the rest of the
		// string after the first "wleid=" (6 characters), so "...?wleid=123" gives "123".
		if (intent.getDataString()==null) {
			wleid = intent.getExtras().getString("wleid");
		}else{
			String url =intent.getDataString();
			wleid = url.substring(url.indexOf("wleid=")+6);
		}
	}

	private void findView() {
		back=findViewById(R.id.ProductInfoActivityBack);
		subscribe = (ImageView)findViewById(R.id.ProductInfoActivitySubscribe);
		favourite = (ImageView)findViewById(R.id.ProductInfoActivityFavourite);
		share = (ImageView)findViewById(R.id.ProductInfoActivityShare);
		info=findViewById(R.id.ProductInfoActivityInfo);
		scroll=(WeilverScrollView) findViewById(R.id.ProductInfoActivityScroll);
		topImage = (ProgressAsyncImageView)findViewById(R.id.ProductInfoActivityTopImage);
		titleBar=findViewById(R.id.ProductInfoActivityTitleBar);
		topImageLayout=findViewById(R.id.ProductInfoActivityTopImageLayout);
		segment=(WeilverInfoSegmentView)findViewById(R.id.ProductInfoActivitySegmentView);
		firstGuide=findViewById(R.id.ProductInfoActivityFirstGuide);
		book = (TextView)findViewById(R.id.ProductInfoActivityBook);
		dTime=(TextView)findViewById(R.id.ProductInfoActivityDTime);
		routing=(TextView)findViewById(R.id.ProductInfoActivityRouting);
		travelDays=(TextView)findViewById(R.id.ProductInfoActivityTravelDays);
		content=(TextView)findViewById(R.id.ProductInfoActivityContent);
		price = (TextView)findViewById(R.id.ProductInfoActivityPrice);
		priceInfo=findViewById(R.id.ProductInfoActivityPriceOtherInfo);
		bookLayout = findViewById(R.id.ProductInfoActivityBookLayout);
	}
	private void setView(){
		firstGuide.setVisibility(View.GONE);
		// Base title-bar colour. onScrollChange replaces its alpha byte, and the call with 0 below
		// makes the bar fully transparent at start.
		barBgColor = getResources().getColor(R.color.GLOBAL_WEILVER_TITLE);
		info.setVisibility(View.GONE);
		scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		segment.setVisibility(View.GONE);
		bookLayout.setVisibility(View.GONE);
		topImage.setShowShadow(false);
		onScrollChange(0);
	}
	private void setListener(){
		back.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		favourite.setOnClickListener(this);
		share.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		scroll.setOnScrollChangedListener(this);
		book.setOnClickListener(this);
		firstGuide.setOnClickListener(this);
	}
	/**
	 * Time of the last accepted click, used for the one-second throttle in onClick.
	 */
	long lastClickTime = 0;
	@Override
	public void onClick(View v) {
		// clickable comes from the base activity, and when it is false every click is dropped.
		// When it is true, a click within 1000 ms of the last accepted one is ignored: clicks at
		// 5000 and 5600 ms keep only the first.
		if (clickable) {
			long time = System.currentTimeMillis();
			if (time-lastClickTime<1000) {
				return ;
			}
			lastClickTime = time;
		}else{
			return;
		}
		
		if (v==back) {
			// Leaving while logged out may first show a one-time login prompt, and in that case
			// the screen does not close. The subscription prompt (type 3) appears while it has not
			// been shown yet and 2 or more subscriptions exist. Once that prompt has been shown,
			// the favourite prompt (type 1) follows the same rule for favourites. Each flag is set
			// and saved so its prompt is not repeated.
			if (!Constance.isLogin()) {
				if (!Constance.alertLoginShowed) {//强制登陆
					int num = DatabaseManager.getDatabaseManager(this).getSubscribeNum();
					if (num>=2) {
						WeilverLogin.showLogin(this, 3, num);
						Constance.alertLoginShowed = true;
						Constance.save(this);
						return;
					}
				}else if (!Constance.favLoginShowed) {//强制登陆
					int num = DatabaseManager.getDatabaseManager(this).getFavouriteNum();
					if (num>=2) {
						WeilverLogin.showLogin(this, 1, num);
						Constance.favLoginShowed = true;
						Constance.save(this);
						return;
					}
				}
			}
			finish();
		}else if (v==favourite&&weilver!=null) {
			changeFavourite(!weilver.isFavourited);
		}else if(v==share&&weilver!=null){
			WeilverStatistics.onEvent(this, "shareweilver", weilver.mroutingCn+""+weilver.wleid);
			openShare();
		}else if(v==book&&weilver!=null){
			WeilverStatistics.onEvent(this, "book", weilver.mroutingCn+""+weilver.wleid);
			// Booking needs full detail data. Logged-in users go through the price check. Others
			// are sent to LoginActivity and stay on this screen, and onResume does not refetch
			// because weilver is already set.
			if (weilver!=null&&weilver.isDetail()) {
				if (Constance.isLogin()) {
					checkPrice();
				}else{
					Toast.makeText(this, "预订请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
		// Checked outside the chain above, so any accepted click on the first-use guide hides it.
		if (v==firstGuide) {
			firstGuide.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks the server for current booking data for wleid before booking; on success the flow
	 * continues in refreshProductInfo.
	 */
	private void checkPrice() {
		BookingInfoApi api = new BookingInfoApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String optString) {
				hideProgressDialog();
				refreshProductInfo(((BookingInfoApi)api).message);
			}
			
			@Override
			public void onGetDataFailed(int err, String errMsg) {
				// Error 20005 is returned as this activity's result code and closes the screen.
				// Other positive codes open the missing-product dialog. Zero or negative codes
				// only show a toast and keep the screen open.
				if (err==20005) {
					Toast.makeText(ProductInfoActivity.this, errMsg+"error"+err, Toast.LENGTH_SHORT).show();
					setResult(err);
					finish();
				}else if(err>0){
					showMissingWeilverDialog();
				}else{
					Toast.makeText(ProductInfoActivity.this, errMsg+"error"+err, Toast.LENGTH_SHORT).show();
				}
			}
		});
		api.getData();
	}
	/**
	 * Kept in a field so its own confirm listener can dismiss it.
	 */
	WeilverAlertDialog missingWeilverDialog;
	private void showMissingWeilverDialog() {
		missingWeilverDialog = WeilverAlertDialogBuilder.get(this).getWeilverAlertDialog();
		missingWeilverDialog.setCancelVisibility(View.GONE, null, null);
		missingWeilverDialog.setConfirmVisibility(View.VISIBLE, "目送离开", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				missingWeilverDialog.dismiss();
				// Returns RESULT_REFRESH (201) to the caller before closing.
				setResult(RESULT_REFRESH);
				finish();
			}
		});
		missingWeilverDialog.setMsg("嘀嗒！\n该线路被外星人抓走了！");
		missingWeilverDialog.show();
	}

	WeilverAlertDialog priceChangeDialog;
	private void refreshProductInfo(BookingInfoApi.Message message) {
		// Both prices must be plain integer strings, or Integer.parseInt throws
		// NumberFormatException. A price that stayed the same or fell goes straight to booking,
		// and a rise asks first: with an old price of 1999, a new 2099 opens the dialog and a new
		// 1899 does not.
		int newPrice = Integer.parseInt(message.productPrice);
		int oldPrice = Integer.parseInt(weilver.latestPrice);
		if (oldPrice>=newPrice) {
			openBook();
		}else{
			showPriceChangeDialog(newPrice);
		}
	}
	private void showPriceChangeDialog(int newLatestPrice){
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
		String msg = "价格已从￥"+weilver.latestPrice+"变动为￥"+newLatestPrice+"\n是否继续下单？";
		// Confirm dismisses the dialog and books at the new price; the other button closes this
		// screen without booking.
		priceChangeDialog = builder.showWeilverAlertDialog(msg, new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				priceChangeDialog.dismiss();
				openBook();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		},new boolean[]{false});
	}
	private void openBook() {
		WeilverStatistics.onEvent(this, "book", weilver.getRoute()+""+weilver.wleid);
		Intent intent = new Intent(this, BookInfoActivity.class);
		intent.putExtra("wleid", weilver.wleid);
		// Request code 1 is what onActivityResult matches to pass the booking result up.
		startActivityForResult(intent, 1);
	}
	private void setSubscribed(boolean f) {
	}
	private void setFavourited(boolean f) {
	}
	/**
	 * Removes the subscription that matches the product's dCity and mRouting. When logged in, it
	 * needs subscribeList and weilver to be non-null, deletes on the server first and drops the
	 * local copy after that succeeds; with no match it reports success at once. When logged out
	 * there is no server call, and a matching local copy is removed.
	 */
	private void delSubscribe() {
		if (Constance.isLogin()) {
			if (Constance.subscribeList != null&&weilver!=null) {
				final Subscribe s = Constance.subscribeList.getSubscribe(weilver.dCity, weilver.mRouting);
				if (s!=null) {
					s.delete(ProductInfoActivity.this, new OnLoadListener() {

						@Override
						public void onPreLoad() {
							Toast.makeText(ProductInfoActivity.this, "正在取消订阅，请稍后", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onLoadSuccess() {
							Toast.makeText(ProductInfoActivity.this, "取消订阅成功", Toast.LENGTH_SHORT).show();
							s.deleteLocal(ProductInfoActivity.this);
							setSubscribed(false);
						}
						
						@Override
						public void onLoadFailed(int arg0) {
							Toast.makeText(ProductInfoActivity.this, "取消订阅失败，请稍后再试(errorCode:"+arg0+")", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onGetNum(int subscribe, int fav) {}

						@Override
						public void onFinishLoad() {}
					});
				}else{
					Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
					setSubscribed(false);
				}
			}
		}else {
			Subscribe s = Constance.subscribeList.getSubscribe(weilver.dCity, weilver.mRouting);
			if (s!=null) {
				Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
				s.deleteLocal(this);
				setSubscribed(false);
			}else{
				Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
				setSubscribed(false);
			}
		}
				
	}
	private void changeFavourite(boolean newFavourite){
	}
	private void openShare() {
		// Reports the outcome of a share. onComplete posts its toast through runOnUiThread so the
		// toast is shown on the UI thread.
		PlatformActionListener paListener = new PlatformActionListener() { 
			public void onComplete(Platform plat, int action,  
					HashMap<String, Object> res) { 
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ProductInfoActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
					}
				});
				//绑定新浪
				if(!Constance.isLogin()&&plat.getName().equals(SinaWeibo.NAME)){
					// When the user is logged out, a completed Sina Weibo share reuses that
					// platform's token and profile as login data. The fields are copied into
					// Constance, LoginSinaApi is started and the values are saved.
					Constance.access_token = plat.getDb().getToken();
					Constance.expires_in = plat.getDb().getExpiresIn()+"";
					Constance.userName = plat.getDb().getUserName();
					Constance.userImage = plat.getDb().getUserIcon();
					Constance.sinaUid = plat.getDb().getUserId();
					LoginSinaApi api = new LoginSinaApi(ProductInfoActivity.this);
					api.getData();
					Constance.save(ProductInfoActivity.this);
				}
		 } 

		 public void onError(Platform platform, int action, Throwable t) { 
			   // 操作失败的处理代码 
			 if (Constance.log) {
				 Log.e("Weilver", "onError"+action+t.toString());
			 }
		 } 

		 public void onCancel(Platform platform, int action) { 
		 } 
		}; 
		// Adjusts the parameters for each platform just before sending. A logged-out user sharing
		// to QZone is logged in the same way through LoginTencentApi. WeChat and Moments get the
		// share text with the main image as imagePath. QQ gets the main image as imageUrl on its
		// own ShareParams, and imagePath is cleared.
		ShareContentCustomizeCallback callback = new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				if (!Constance.isLogin()&&platform.getName().equals(QZone.NAME)) {
					Constance.access_token = platform.getDb().getToken();
					Constance.expires_in = platform.getDb().getExpiresIn()+"";
					Constance.userName = platform.getDb().getUserName();
					Constance.userImage = platform.getDb().getUserIcon();
					Constance.QQUid = platform.getDb().getUserId();
					LoginTencentApi api = new LoginTencentApi(ProductInfoActivity.this);
					api.getData();
					Constance.save(ProductInfoActivity.this);
				}
				if (WechatMoments.NAME.equals(platform.getName())) {  
					paramsToShare.text = getShareText(0);
					paramsToShare.imagePath = weilver.mainImage;
				} else if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.text = getShareText(0);
					paramsToShare.imagePath = weilver.mainImage;
				}
				if (platform.getName().equals(QZone.NAME)||platform.getName().equals(QQ.NAME)) {
					if (platform.getName().equals(QQ.NAME)) {
						QQ.ShareParams qq = (QQ.ShareParams) paramsToShare;
						qq.imageUrl = weilver.mainImage;
						paramsToShare.imagePath = null;
					}
				}
			}
		};
		// Passes a title, the separate Weibo and WeChat texts, the main image, a rendered
		// list-item bitmap and the product link.
		WeilverShare.openShare(this, "微驴儿新发现", weilver.share_weibo, weilver.share_weixin, weilver.mainImage, getShareImage(1), getShareSiteUrl(), paListener, callback);
    }
	/**
	 * Builds the product's web link by appending wleid to a fixed base.
	 */
	private String getShareSiteUrl() {
		return "http://m.tripshare.example/detail/"+wleid;
	}
	// type 0: the top image only; otherwise a rendered list item
	private Bitmap getShareImage(int type) {
		Bitmap bitmap = null;
		if (type==0) {
			BitmapDrawable bd = ((BitmapDrawable)topImage.getDrawable());
			if (bd!=null) {
				bitmap = bd.getBitmap();
			}
		}else{
			// Renders a MainListItem offscreen. A screen-wide LinearLayout is measured with
			// UNSPECIFIED specs, laid out at its measured size and drawn into its drawing cache.
			LinearLayout ll = new LinearLayout(this);
			LayoutParams lp = new LayoutParams(
					getResources().getDisplayMetrics().widthPixels,
					LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(lp);
			MainListItem item = new MainListItem(this);
			item.setWeilver(weilver);
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.width= getResources().getDisplayMetrics().widthPixels;
			item.setLayoutParams(lp);
			ll.addView(item);
			ll.setBackgroundColor(Color.WHITE);
			ll.setDrawingCacheEnabled(true);
			ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			ll.layout(0,0 ,ll.getMeasuredWidth() , ll.getMeasuredHeight());
			ll.buildDrawingCache();
			try{
				// The cache bitmap is copied because disabling the cache next destroys it. A null
				// copy falls back to the top image. Any exception falls back to getShareImage(0),
				// which returns null when the top image has no drawable.
				bitmap = Bitmap.createBitmap(ll.getDrawingCache());
				ll.setDrawingCacheEnabled(false);
				if (bitmap==null) {
					BitmapDrawable bd = ((BitmapDrawable)topImage.getDrawable());
					bitmap = bd.getBitmap();
				}
			}catch(Exception e){
				bitmap = getShareImage(0);
			}
		}
		return bitmap;
	}
	/**
	 * Returns an empty string while weilver is null; otherwise it returns a fixed sentence built
	 * from the route, the departure month and the latest price.
	 */
	private String getShareText(int type) {
		String text = "";
		if (weilver==null) {
			return text;
		}
		text = "我在@微驴儿 发现一个超赞的行程！「"+weilver.getRoute()
				+" 」"+weilver.getMonth()+"月出发只要￥"
				+weilver.latestPrice+"元。更多精选优惠线路，下载微驴儿App：m.tripshare.example ";
		return text;
	}
	@Override
	public void onResume() {
		// Fetches only while nothing is loaded, so returning from login or a dialog keeps the
		// shown data. After a mismatched response weilver is still null, and the next resume
		// retries.
		super.onResume();
		if (weilver==null) {
			getData();
		}
	}
	private void getData(){
		// Falls back to the broadcast message when the intent gave no id.
		if (wleid ==null ) {
			wleid = getBroadCastMessageWleid();
		}
		showProgressDialog(getResources().getString(R.string.DATA_LOADING));
		// With weilver cleared here, control reaches getProductFromInternet in the else branch.
		weilver = null;
		if (weilver!=null) {
			showWeilverInfo();
			if (weilver.isDetail()) {
				showWeilverRoute();
				hideProgressDialog();
			}else{
				getProductFromInternet();
			}
		}else{
			getProductFromInternet();
		}
	}

	/**
	 * broadcastMessage comes from the base activity as a JSON string. optString yields an empty
	 * string when the key is missing, and a parse error yields null.
	 */
	private String getBroadCastMessageWleid() {
		if (broadcastMessage!=null) {
			try {
				JSONObject json = new JSONObject(broadcastMessage);
				if (json!=null) {
					return json.optString("wleid");
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	private void showWeilverInfo() {
		if (weilver==null) {
			return;
		}
		// The favourite and subscription flags are read from the local database on each call, not
		// from the server data.
		weilver.isFavourited = DatabaseManager.getDatabaseManager(this).isFavourited(wleid);
		setFavourited(weilver.isFavourited);
		weilver.isAlerting = DatabaseManager.getDatabaseManager(this).isSubscribed(weilver.dCity, weilver.mRouting);
		setSubscribed(weilver.isAlerting);
		topImage.setImage(product.mainimage);
		routing.setText(weilver.mroutingCn);
		// The stored departure time is parsed with Constance.sdf and shown in the SDF_yy_mm_dd
		// format; on a parse error the field keeps its previous text.
		try {
			dTime.setText(Constance.SDF_yy_mm_dd.format(Constance.sdf.parse(weilver.dTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		travelDays.setText(weilver.travelDays+"天");
		content.setText(product.mr_name);
		info.setVisibility(View.VISIBLE);
		// A bookable product shows its price and a red, clickable book button. A sold-out one
		// turns grey, hides the extra price info and makes the button unclickable.
		if (isBookable()) {
			price.setText("￥"+weilver.latestPrice);
			book.setText("立即预订");
			book.setClickable(true);
			book.setBackgroundColor(0xfffb6767);
			bookLayout.setBackgroundColor(0xfffc9596);
			priceInfo.setVisibility(View.VISIBLE);
		}else{
			price.setText("君生我未生，我生君已老");
			book.setText("卖光了");
			book.setClickable(false);
			book.setBackgroundColor(0xffababab);
			bookLayout.setBackgroundColor(0xffababab);
			priceInfo.setVisibility(View.GONE);
		}
		bookLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A stock of 0 or less counts as sold out.
	 */
	private boolean isBookable() {
		return product.routing_stock>0;
	}

	private void showWeilverRoute() {
		// The route is shown only when a segment list exists; the hotel and sight lists are passed
		// along as they are.
		if (weilver==null||weilver.travelSegmentList==null) {
			return;
		}
		segment.setSegment(weilver.travelSegmentList, weilver.hotelBookingList, weilver.sightList);
		segment.setVisibility(View.VISIBLE);
	}

	private void getProductFromInternet() {
		ProductDetailApi api = new ProductDetailApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String optString) {
				// A response is accepted only if product and weilver exist and its wleid equals
				// the requested one. Otherwise a toast is shown, weilver stays null and the screen
				// stays open. The progress dialog is hidden on both paths.
				if (((ProductDetailApi)api).product==null
						||((ProductDetailApi)api).product.weilver==null
						||!((ProductDetailApi)api).product.weilver.wleid.equals(wleid)) {
					Toast.makeText(ProductInfoActivity.this, "数据异常，请稍后重试",Toast.LENGTH_SHORT).show();
				}else{ 
					product = ((ProductDetailApi)api).product;
					weilver = ((ProductDetailApi)api).product.weilver;
					// The loaded item is also added to the shared Constance.weilverList.
					Constance.weilverList.addWeilver(weilver);
					showWeilverInfo();
					if (weilver.isDetail()) {
						showWeilverRoute();
					}
				}
				hideProgressDialog();
			}
			
			@Override
			public void onGetDataFailed(int err, String errMsg) {
				// A failed fetch closes the screen after hiding the progress dialog.
				Toast.makeText(ProductInfoActivity.this, errMsg+"error"+err, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				finish();
			}
		});
		api.getData();
	}
	/**
	 * Header size, captured at touch down and by the first changeSize call; returnDefaultSize
	 * animates back to topImageDefaultHeight.
	 */
	int topImageDefaultWidth,topImageDefaultHeight;
	float lastDownY;
	/**
	 * volatile because the thread in returnDefaultSize writes these flags while the UI thread
	 * reads them in onTouch.
	 */
	volatile boolean canChangeSize = true;
	/**
	 * Starts at 1 so the onScrollChange call from setView does not divide by zero. Each
	 * single-finger touch down resets it to half the top image height.
	 */
	int MAX_SCROLL = 1;
	volatile boolean dragable = true;
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		// A single-finger press enlarges the header only when the scroll view is at the top. While
		// the return animation runs, dragable is false and resizing is blocked.
		case MotionEvent.ACTION_DOWN:
			if (dragable) {
				if (event.getPointerCount() == 1) {
					if (scroll.getScrollY() == 0) {
						canChangeSize = true;
					} else {
						canChangeSize = false;
					}
					// Pins info's layout width to its current pixel width.
					info.getLayoutParams().width = info.getWidth();
					MAX_SCROLL = topImage.getHeight()
							/ 2;
					lastDownY = event.getY();
					topImageDefaultWidth = topImageLayout.getWidth();
					topImageDefaultHeight = topImageLayout.getHeight();
				}
			}else{
				canChangeSize = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (event.getPointerCount() == 1&&dragable) {
				returnDefaultSize();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag distance from the press point, and only downward drags resize: a press at y 300
			// moved to y 380 gives changeSize(80).
			int size = (int) (event.getY() - lastDownY);
			if (canChangeSize&&size>0) {
				changeSize(size);
			}
			break;
		}
		// The event is still handed to the view's own onTouchEvent so normal scrolling works, and
		// returning true consumes it here.
		arg0.onTouchEvent(event);
		return true;
	}
	int barBgColor;
	/**
	 * The title bar's alpha follows the scroll offset. The offset is clamped to 0..MAX_SCROLL and
	 * scaled to 0..255, so MAX_SCROLL 200 with offset 100 gives alpha 127. The mask keeps the RGB
	 * bytes, and the shift puts the new alpha in the top byte.
	 */
	private void onScrollChange(int getScrollY) {
		if (getScrollY> MAX_SCROLL) {
			getScrollY = MAX_SCROLL;
		}else if(getScrollY<0){
			getScrollY = 0;
		}
		int alpha = getScrollY* 255/MAX_SCROLL;
		barBgColor = barBgColor&Color.argb(0, 255, 255, 255);
		barBgColor |= alpha<<24;
		titleBar.setBackgroundColor(barBgColor);
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl,
			int oldt) {
	}
	ViewGroup.LayoutParams lp;
	/**
	 * Only sizes of 0..199 px change the layout; 0 restores the default. Width grows in proportion to height to keep the
	 * aspect ratio. The image shifts left by half the extra width to stay centred, and info shifts
	 * right by the same amount to stay in place. For a 720x400 default and size 100, delX is 180,
	 * the layout becomes 900x500 and the shift is -90.
	 */
	private void changeSize(int size){
		if (size>=0&&size<200) {
			// The first call caches the layout params and the default size; later calls resize
			// that same params object.
			if (lp==null) {
				lp = topImageLayout.getLayoutParams();
				topImageDefaultWidth = topImageLayout.getWidth();
				topImageDefaultHeight = topImageLayout.getHeight();
			}
			int delX = topImageDefaultWidth*size/topImageDefaultHeight;
			lp.height = topImageDefaultHeight + size;
			lp.width = topImageDefaultWidth +delX;
			topImageLayout.setTranslationX(-delX/2.0F);
			info.setTranslationX(delX/2.0F);
			topImageLayout.setLayoutParams(lp);
		}
	}
	/**
	 * Blocks dragging, then a worker thread shrinks the header 5 px every 20 ms through the
	 * handler and finally posts 0 to restore the default. From 500 px with a 400 px default it
	 * posts 95, 90, ... 5 (19 steps, about 380 ms), then 0, and dragging is re-enabled.
	 */
	private void returnDefaultSize(){
		dragable = false;
		canChangeSize = false;
		final int startSize = topImageLayout.getHeight();
		new Thread(){
			int delSize = 5;
			long sleepTime = 20;
			@Override
			public void run() {
				int curSize = startSize;
				while (curSize-topImageDefaultHeight>delSize) {
					curSize = curSize-delSize;
					postChangeSize(curSize-topImageDefaultHeight);
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				postChangeSize(0);
				canChangeSize = true;
				dragable = true;
			}
			
		}.start();
	}
	/**
	 * Layout changes must happen on the UI thread, so the size travels to handler in a Message
	 * bundle under the key "size".
	 */
	private void postChangeSize(int size){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("size", size);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int size = msg.getData().getInt("size");
			changeSize(size);
		}
	};
	private android.app.AlertDialog delDialog;
	/**
	 * Result code returned by the missing-product dialog.
	 */
	public static final int RESULT_REFRESH = 201;
	/**
	 * Request code 1 comes from openBook. A BOOK_FINISH or BOOK_FAILED result is forwarded with
	 * its data and this screen closes; any other result keeps it open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1) {
			if (resultCode==BOOK_FINISH||resultCode==BOOK_FAILED) {
				setResult(resultCode, data);
				finish();
			}
		}
	}
	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
	private WeilvPopupWindow alertedPop;
	private WeilvPopupWindow subScribePopup;
}
