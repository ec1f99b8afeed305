/*
 * Shows one travel product, identified by a wleid taken from an intent extra, from the text after
 * "wleid=" in the data URI, or from a broadcast JSON message. onResume loads the product only
 * while none is held: a cached copy from Constance.weilverList is shown at once, and
 * WeilverDetailApi then replaces it with server data. On the first load the page may switch once,
 * through refreshToWleid, to the related product with the lowest price that is still in stock.
 * Booking runs in this order: login check, BookingInfoApi price and stock check, an optional
 * price-change dialog, then BookInfoActivity, whose result is passed back to this page's caller.
 * Favourites, low-price alerts and sharing are kept in step with the server and the local
 * DatabaseManager. Pulling down at the top of the scroll view enlarges the header image, and on
 * release a worker thread posts sizes to a Handler until the header is back to its default size;
 * scrolling fades in the title bar.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welritro.main.DataType.Subscribe;
import com.welritro.main.DataType.TravelSegment;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.AddAlertApi;
import com.welritro.main.Page.BookingInfoApi;
import com.welritro.main.Page.LoginSinaApi;
import com.welritro.main.Page.LoginTencentApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.WeilverDetailApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverChat;
import com.welritro.main.Util.WeilverShare;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.BookingSegmentView;
import com.welritro.main.Widget.MainListItem;
import com.welritro.main.Widget.MainSegmentView;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.SubScribeSetView;
import com.welritro.main.Widget.WeilvPopupFactory;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;
import com.welritro.main.Widget.WeilverInfoOtherInfomationView;
import com.welritro.main.Widget.WeilverInfoSelectView;
import com.welritro.main.Widget.WeilverScrollView;

import java.util.HashMap;

import org.json.JSONObject;

public class WeilverInfoActivity extends WeilverActivity implements View.OnClickListener,View.OnTouchListener,WeilverScrollView.OnScrollChangedListener {
	/**
	 * Result code set just before finishing when the booking check reports the product as missing.
	 */
	public static final int RESULT_REFRESH = 201;
	View back;
	ImageView subscribe;
	ImageView favourite;
	ImageView share;
	View info;
	WeilverScrollView scroll;
	View titleBar;
	View topImageLayout;
	ProgressAsyncImageView topImage;
	TextView route;
	TextView startCity;
	View firstGuide;
	Weilver weilver;
	View creditView;
	TextView book;
	View phone;
	View bookBar;
	WeilverAlertDialog missingWeilverDialog;
	WeilverAlertDialog priceChangeDialog;
	WeilverInfoSelectView selectView;
	MainSegmentView mainSegmentView;
	WeilverInfoOtherInfomationView infoView;
	int selectTab=1;
	//wleid
	String wleid;
	//colorShow
	int barBgColor;
	//need login
	protected boolean needLogin=false;
	/**
	 * Time in ms of the last click that onClick accepted; any click that arrives within 1000 ms of
	 * it is ignored.
	 */
	long lastClickTime=0;
	//total price
	TextView totalPrice;
	//free visa
	TextView freeVisa;
	/**
	 * Height limit for the segment-detail dialog. It starts at 70% of the screen height and is
	 * raised whenever measuring offers a larger height.
	 */
	int maxHeight=0;
	WeilverAlertDialog segmentDetailDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weilver_info);
		getIntentParams();
		findView();
		setView();
		setListener();
		
	}

	/**
	 * When there is a data URI, everything after its first "wleid=" becomes the id, so
	 * "...?wleid=123" gives "123". Otherwise the id must be in the extras.
	 */
	private void getIntentParams() {
		Intent i=getIntent();
		if(i.getDataString()==null){
			wleid=i.getExtras().getString("wleid");
		}else{
			String url=i.getDataString();
			wleid=url.substring(url.indexOf("wleid=")+6);
		}
	}

	private void findView() {
		back=findViewById(R.id.WeilverInfoActivityBack);
		subscribe=(ImageView) findViewById(R.id.WeilverInfoActivitySubscribe);
		favourite=(ImageView) findViewById(R.id.WeilverInfoActivityFavourite);
		share=(ImageView) findViewById(R.id.WeilverInfoActivityShare);
		info=(View) findViewById(R.id.WeilverInfoActivityInfo);
		scroll=(WeilverScrollView) findViewById(R.id.WeilverInfoActivityScroll);
		topImage=(ProgressAsyncImageView) findViewById(R.id.WeilverInfoActivityTopImage);
		titleBar=findViewById(R.id.WeilverInfoActivityTitleBar);
		topImageLayout=findViewById(R.id.WeilverInfoActivityTopImageLayout);
		route=(TextView) findViewById(R.id.WeilverInfoActivityRoute);
		startCity=(TextView) findViewById(R.id.WeilverInfoActivityStartCity);
		firstGuide=findViewById(R.id.WeilverInfoActivityFirstGuide);
		book=(TextView) findViewById(R.id.WeilverInfoActivityBook);
		phone=findViewById(R.id.WeilverInfoActivityPhone);
		creditView=findViewById(R.id.CommonCreditView);
		bookBar=findViewById(R.id.WeilverInfoActivityBookBar);
		selectView=(WeilverInfoSelectView) findViewById(R.id.WeilverInfoActivitySelectView);
		mainSegmentView=(MainSegmentView) findViewById(R.id.WeilverInfoActivityMainSegmentView);
		infoView=(WeilverInfoOtherInfomationView) findViewById(R.id.WeilverInfoActivityOtherInfoView);
		totalPrice=(TextView) findViewById(R.id.WeilverInfoActivityTotalPrice);
		freeVisa=(TextView) findViewById(R.id.WeilverInfoActivityFreeVisa);
	}

	/**
	 * Every data-dependent part starts hidden; showWeilverInfo and showWeilverRoute show them once
	 * a product is loaded. onScrollChange(0) makes the title bar fully transparent.
	 */
	private void setView() {
		firstGuide.setVisibility(View.GONE);
		// Base colour of the title bar. onScrollChange replaces only its alpha byte.
		barBgColor=this.getResources().getColor(R.color.GLOBAL_WEILVER_TITLE);
		info.setVisibility(View.GONE);
		scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		book.setVisibility(View.GONE);
		onScrollChange(0);
		creditView.setVisibility(View.GONE);
		selectView.setVisibility(View.GONE);
		bookBar.setVisibility(View.GONE);
		topImage.setShowShadow(false);
		mainSegmentView.setVisibility(View.GONE);
		infoView.setVisibility(View.GONE);
	}

	private void setListener() {
		back.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		favourite.setOnClickListener(this);
		share.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		scroll.setOnScrollChangedListener(this);
		book.setOnClickListener(this);
		firstGuide.setOnClickListener(this);
		phone.setOnClickListener(this);
		creditView.setOnClickListener(this);
		mainSegmentView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks are handled only while the inherited clickable flag is set. Example: a click at
		// 5000 ms is accepted, one at 5600 ms is dropped, and one at 6000 ms is accepted.
		if (clickable) {
			long curClickTime = System.currentTimeMillis();
			if ((curClickTime - lastClickTime) >= 1000) {
				lastClickTime = curClickTime;
				
				if (v == back) {
					finish();
				}else if (v == favourite) {
					changeFavourite(!weilver.isFavourited);
				}else if (v == subscribe) {
					if(weilver==null)return;
					// the alerts the bell removes are looked up in this list
					Constance.subscribeList.loadLocalList(this);
					// If an alert is already set, the popup that cancels it is shown; otherwise
					// the month chooser is shown.
					if(weilver.isAlerting){
						showAlertedPop();
					}else{
						showSubScribePopup();
					}
				}else if (v == share) {
					WeilverStatistics.onEvent(this, "转发");
					openShare();
				} else if (v == book) {
					// Statistics are sent before the null and detail checks below.
					WeilverStatistics.onEvent(this, "book",
							weilver.mroutingCn + weilver.wleid);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("出发地", weilver.dCityName);
					map.put("线路名", weilver.getMainRouting());
					map.put("价格", weilver.latestPrice);
					map.put("微驴儿id", weilver.wleid);
					map.put("出行日期", weilver.getTravelDate());
					WeilverStatistics.onEvent(this, "预订", map);
					// Booking needs the detail data to be loaded. A user who is not logged in is
					// sent to LoginActivity instead.
					if(weilver==null||!weilver.isDetail())return;
					if(Constance.isLogin()){
						checkPrice();
					}else{
						Toast.makeText(this, "预订请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_bottom_in,
								R.anim.push_up_out);
					}
	
				}
	
				// These checks sit outside the else-if chain, but v is a single view, so at most
				// one branch in the whole method runs.
				if (v == firstGuide) {
					firstGuide.setVisibility(View.GONE);
				}
	
				if (v == phone) {
					showCallPhoneDialog();
				}
				if (v == creditView) {
					showCredit();
				}
				if(v==mainSegmentView){
					showSegmentDetail();
				}
			}
		}
	}

	/**
	 * The dialog is built only on the first call and then reused, so its segment list reflects the
	 * product as it was at that first opening.
	 */
	private void showSegmentDetail() {
		if(segmentDetailDialog==null){
			segmentDetailDialog=WeilverAlertDialogBuilder.get(this).getWeilverAlertDialog();
			segmentDetailDialog.showShadow(true);
			segmentDetailDialog.setCanceledOnTouchOutside(true);
			segmentDetailDialog.setSmallView();
			// Example: a screen 1920 px high gives 1344.
			maxHeight=(int) (this.getResources().getDisplayMetrics().heightPixels*0.7);
			// The child list is measured with unlimited height. The scroll view then takes the
			// child's height, capped at two thirds of maxHeight: with maxHeight 1344 the cap is
			// 896, so a 1200 px list is shown 896 px high and scrolls.
			ScrollView scrollView=new ScrollView(this){
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					int height=MeasureSpec.getSize(heightMeasureSpec);
					maxHeight=(height>maxHeight)?height:maxHeight;
					View child=getChildAt(0);
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
					int child_width=child.getMeasuredWidth();
					int child_height=child.getMeasuredHeight();
					// If the child measures 0 high, the available height is used instead.
					if(child_height==0){
						child_height=height;
					}else if(child_height>maxHeight*2/3){
						child_height=maxHeight*2/3;
					}
					setMeasuredDimension(child_width, child_height);
				}
			};
			scrollView.setVerticalScrollBarEnabled(false);
			LinearLayout segmentList=null;
			
			// A freshly built ScrollView has no children, so the first branch is the one that runs
			// here.
			if(scrollView.getChildCount()==0){
				segmentList=new LinearLayout(this);
				segmentList.setOrientation(LinearLayout.VERTICAL);
				scrollView.addView(segmentList);
				scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			}else{
				segmentList=(LinearLayout) scrollView.getChildAt(0);
			}
			
			if(weilver!=null&&weilver.travelSegmentList!=null){
				segmentList.removeAllViews();
				BookingSegmentView bsv=null;
				TravelSegment preSegment=null;
				// The first segment, and every segment whose type is not "T", starts a new
				// numbered BookingSegmentView; "T" segments are appended to the current one.
				// Example: types F,T,T,F give views 1 and 2, with three segments in view 1.
				for(int i=0,index=1;i<weilver.travelSegmentList.length;i++){
					if(!"T".equals(weilver.travelSegmentList[i].segmentType)||bsv==null){
						bsv=new BookingSegmentView(this, index++);
						bsv.showSubList();
						bsv.setItemClickable(false);
						bsv.hideArrow();
						segmentList.addView(bsv);
					}
					bsv.addSegment(weilver.travelSegmentList[i],preSegment);
					// The previous segment is passed along even when it belongs to a different
					// view.
					preSegment=weilver.travelSegmentList[i];
				}
			}
			segmentDetailDialog.setInnerView(scrollView);
			segmentDetailDialog.setConfirmVisibility(View.GONE, null, null);
			segmentDetailDialog.setCancelVisibility(View.GONE, null, null);
			segmentDetailDialog.getWindow().setWindowAnimations(R.anim.enter_center);
		}
		segmentDetailDialog.show();
	}

	@Override
	public void finish() {
		getShareImage(1);
		super.finish();
	}

	/**
	 * Opens a chat through WeilverChat with the product's detail URL; this method places no phone
	 * call.
	 */
	private void showCallPhoneDialog() {
		WeilverChat.startChat(this, weilver.getDetailUrl());
	}

	/**
	 * Asks the server for the current price and stock; on success refreshWeilverInfo decides what
	 * happens next.
	 */
	private void checkPrice() {
		showProgressDialog(null);
		BookingInfoApi api = new BookingInfoApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String string) {
				hideProgressDialog();
				refreshWeilverInfo(((BookingInfoApi)api).message);
			}
			
			@Override
			public void onGetDataFailed(int errorCode, String errorMessage) {
				hideProgressDialog();
				
				// Error 20005 closes the page with the RELOGIN result. Any other positive code
				// means the product is gone. A zero or negative code shows only a toast.
				if(errorCode==20005){
					Toast.makeText(WeilverInfoActivity.this, errorMessage+"error"+errorCode, Toast.LENGTH_SHORT).show();
					setResult(RELOGIN);
					finish();
					return;
				}else if(errorCode>0){
					showMissingWeilverDialog();
					return;
				}
				Toast.makeText(WeilverInfoActivity.this, errorMessage+"error"+errorCode, Toast.LENGTH_SHORT).show();
			}
		});
		api.getData();
	}
	/**
	 * Builds a new dialog on each call. Its single button returns RESULT_REFRESH and closes the
	 * page.
	 */
	private void showMissingWeilverDialog() {
		missingWeilverDialog = WeilverAlertDialogBuilder.get(this)
				.getWeilverAlertDialog();
		missingWeilverDialog.setCancelVisibility(View.GONE, null, null);
		missingWeilverDialog.setConfirmVisibility(View.VISIBLE, "目送离开", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						missingWeilverDialog.dismiss();
						setResult(RESULT_REFRESH);
						finish();
					}
				});
		missingWeilverDialog.setMsg("嘀嗒！\n该线路被外星人抓走了！");
		missingWeilverDialog.show();
	}

	
	/**
	 * Updates the bell icon and, when a product is loaded, its isAlerting flag. With no product,
	 * only the icon changes.
	 */
	private void setSubscribed(boolean isSubscribed) {
		if (isSubscribed) {
			subscribe.setImageResource(R.drawable.whitebell);
		} else {
			subscribe.setImageResource(R.drawable.remind);
		}
		
		if(weilver!=null){
			weilver.isAlerting=isSubscribed;
		}

	}
	private void setFavourited(boolean isFavourited) {

		if (isFavourited) {
			favourite.setImageResource(R.drawable.collected);
		} else {
			favourite.setImageResource(R.drawable.collect);
		}

		if(weilver!=null){
			weilver.isFavourited=isFavourited;
		}

	}

	/**
	 * Both popups are created on first use and then reused, so the month chooser keeps its last
	 * selection.
	 */
	private WeilvPopupFactory.WeilvPopupWindow subScribePopup;
	private WeilvPopupFactory.WeilvPopupWindow alertedPop;
	private android.app.AlertDialog delDialog;
	private SubScribeSetView subScribeSetView;
	private void showSubScribePopup() {
		if (subScribePopup == null) {
			subScribeSetView = new SubScribeSetView(this);
			subScribePopup = WeilvPopupFactory.getAPopupWindow(this, R.drawable.whitebell, "出发月份有低价时提醒我", new String[]{"确定"},
					new View.OnClickListener[]{new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String time = subScribeSetView.getTime();
							// A null time means no month was chosen; the warning is shown and the
							// popup stays open.
							if (time == null) {
								subScribeSetView.showWarn();
								return;
							}
							subScribePopup.dismiss();
							addSubscribe(time);
						}
					}}, WeilvPopupFactory.DEFAULT);
			subScribePopup.addContent(subScribeSetView);
		}
		subScribePopup.show();
	}
	private void showAlertedPop() {
		if (alertedPop == null) {
			alertedPop = WeilvPopupFactory.getAPopupWindow(this, R.drawable.whitebell, "已设置低价提醒", new String[]{"取消低价提醒"},
					new View.OnClickListener[]{new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertedPop.dismiss();
							delSubscribe();
						}
					}}, WeilvPopupFactory.DEFAULT);
		}
		alertedPop.show();
	}
	/**
	 * Saves the alert for the months in time: when logged in, the server keeps it first.
	 */
	private void addSubscribe(final String time) {
		if (Constance.isLogin()) {
			showProgressDialog(null);
			AddAlertApi api = new AddAlertApi(this);
			api.setWleid(weilver.wleid);
			api.setTime(time);
			api.setOnGetDataListener(new OnGetDataListener() {
				// The local record and the bell are updated only after the server accepts the
				// alert; a failure leaves them unchanged.
				@Override
				public void onGetDataSuccess(API api, String data) {
					hideProgressDialog();
					subscribed(time);
				}

				@Override
				public void onGetDataFailed(int errorCode, String error) {
					hideProgressDialog();
					Toast.makeText(WeilverInfoActivity.this, "订阅失败，请稍后再试(errorCode:"+errorCode+")", Toast.LENGTH_SHORT).show();
				}
			});
			api.getData();
		} else {
			subscribed(time);
		}
	}
	/** The alert is kept on the phone and the bell shows it. */
	private void subscribed(String time) {
		// Stored under the product together with the chosen months; showWeilverInfo later reads it
		// back by departure city and route.
		DatabaseManager.getDatabaseManager(this).addSubscribe(weilver, time);
		Toast.makeText(this, "订阅成功", Toast.LENGTH_SHORT).show();
		setSubscribed(true);
	}
	/**
	 * The alert is found by departure city and route, not by wleid. When logged in, the server
	 * copy is deleted first and the local copy only on success. If no matching entry exists, the
	 * cancel counts as done and no request is sent. When logged out, only the local copy is
	 * removed.
	 */
	private void delSubscribe() {
		if (Constance.isLogin()) {
			// While logged in, a missing list or a missing product makes this method do nothing,
			// with no message.
			if (Constance.subscribeList != null && weilver != null) {
				final Subscribe s = Constance.subscribeList.getSubscribe(
						weilver.dCity, weilver.mRouting);
				if(s!=null){
					s.delete(WeilverInfoActivity.this, new OnLoadListener() {
						
						@Override
						public void onPreLoad() {
							Toast.makeText(WeilverInfoActivity.this, "正在取消订阅，请稍后", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onGetNum(int finishNum, int newNum) {
							
						}
						
						@Override
						public void onFinishLoad() {
							
						}
						
						@Override
						public void onLoadSuccess() {
							Toast.makeText(WeilverInfoActivity.this, "取消订阅成功", Toast.LENGTH_SHORT).show();
							s.deleteLocal(WeilverInfoActivity.this);
							setSubscribed(false);
						}
						
						@Override
						public void onLoadFailed(int errorCode) {
							Toast.makeText(WeilverInfoActivity.this, "取消订阅失败，请稍后再试(errorCode:"+errorCode+")", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
					setSubscribed(false);
				}
			}
		}else{
			Subscribe s = Constance.subscribeList.getSubscribe(
					weilver.dCity, weilver.mRouting);
			if (s != null) {
				Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
				s.deleteLocal(this);
				setSubscribed(false);
			}else{
				Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
				setSubscribed(false);
			}
		}
	}

	/**
	 * The favourite change starts only when the star animation ends. On failure the icon and flag
	 * keep their old state.
	 */
	private void changeFavourite(final boolean willFavourite){
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.star_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						weilver.changeFavourited(WeilverInfoActivity.this, new OnLoadListener() {
							
							@Override
							public void onPreLoad() {
								
							}
							
							@Override
							public void onGetNum(int finishNum, int newNum) {
								
							}
							
							@Override
							public void onFinishLoad() {
								
							}
							
							@Override
							public void onLoadSuccess() {
								// The flag is flipped here, and then setFavourited sets it to
								// willFavourite, which is the same value because willFavourite was
								// passed in as the negation of the old flag.
								weilver.isFavourited=!weilver.isFavourited;
								Constance.save(WeilverInfoActivity.this);
								Toast
								.makeText(WeilverInfoActivity.this, willFavourite?"添加收藏成功":"取消收藏成功",
										Toast.LENGTH_SHORT).show();
								setFavourited(willFavourite);
							}
							
							@Override
							public void onLoadFailed(int errorCode) {
								Toast
								.makeText(WeilverInfoActivity.this, willFavourite?("添加收藏失败,请稍后再试(errorCode:"+errorCode+")"):("取消收藏失败，请稍后再试(errorCode:"+errorCode+")"),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
		favourite.startAnimation(animation);
		
								

	}

	
	/**
	 * Builds the ShareSDK listener and the content callback, then opens the share panel with the
	 * product's text, image, snapshot and page URL.
	 */
	private void openShare(){
		
		PlatformActionListener shareListener = new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				if (Constance.log) {
					Log.e("Weilver", "onError" + arg1 + arg2.toString());
				}

			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("线路名", weilver.getMainRouting());
				map.put("价格", weilver.latestPrice);
				map.put("微驴儿id", weilver.wleid);
				map.put("渠道", platform.getName());
				WeilverStatistics.onEvent(WeilverInfoActivity.this,
						"转发微驴儿", map);

				// The toast is posted with runOnUiThread so that it is shown on the UI thread
				// whichever thread calls onComplete.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast
								.makeText(WeilverInfoActivity.this, "转发成功",
										Toast.LENGTH_LONG).show();
					}
				});
				
				// After a share to Sina Weibo by a user who is not logged in, the authorised Weibo
				// account (token, expiry, name, icon, uid) is copied into Constance, used to log
				// in through LoginSinaApi, and saved.
				if (!Constance.isLogin()) {
					if (platform.getName().equals(SinaWeibo.NAME)) {
						Constance.access_token = platform.getDb().getToken();
						Constance.expires_in = platform.getDb().getExpiresIn()
								+ "";
						Constance.userName = platform.getDb().getUserName();
						Constance.userImage = platform.getDb().getUserIcon();
						Constance.sinaUid = platform.getDb().getUserId();
						LoginSinaApi api = new LoginSinaApi(
								WeilverInfoActivity.this);
						api.getData();
						Constance.save(WeilverInfoActivity.this);
					}
				}
				
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		};
		
		ShareContentCustomizeCallback callback = new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {

				// A QZone account is taken over in the same way, but before the share, through
				// LoginTencentApi.
				if (!Constance.isLogin()) {
					if (platform.getName().equals(QZone.NAME)) {
						Constance.access_token = platform.getDb().getToken();
						Constance.expires_in = platform.getDb().getExpiresIn()
								+ "";
						Constance.userName = platform.getDb().getUserName();
						Constance.userImage = platform.getDb().getUserIcon();
						Constance.QQUid = platform.getDb().getUserId();
						LoginTencentApi api = new LoginTencentApi(
								WeilverInfoActivity.this);
						api.getData();
						Constance.save(WeilverInfoActivity.this);
					}
				}
				
				// WeChat and Moments get the WeChat text and the main image path. QQ gets only the
				// image path. Other platforms keep the defaults passed to openShare.
				if (WechatMoments.NAME.equals(platform.getName())) {
					platform.getName();
					paramsToShare.text = weilver.share_weixin;
					paramsToShare.imagePath = weilver.mainImage;
					paramsToShare.setText(weilver.share_weixin);
				} else if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.text = weilver.share_weixin;
					paramsToShare.imagePath = weilver.mainImage;
					paramsToShare.setText(weilver.share_weixin);
				}

				if (platform.getName().equals(QZone.NAME) || platform.getName().equals(QQ.NAME)) {
					if (platform.getName().equals(QQ.NAME)) {
						paramsToShare.imagePath=weilver.mainImage;
					}
				}
			}
		};
		
		WeilverShare.openShare(this, "微驴儿新发现", weilver.share_weibo, 
				weilver.share_weixin, weilver.mainImage, getShareImage(1), 
				getShareSiteUrl(), shareListener, callback);
	}
	/**
	 * Product page address built by appending the current wleid.
	 */
	private String getShareSiteUrl() {
		return "http://m.travelshop.example/product/"+wleid;
	}
	/**
	 * 截屏或者截标题图片
	 * @param type 0:titleImage  1:snapShotImage
	 */
	private Bitmap getShareImage(int type) {
		
		Bitmap bitmap=null;
		if(type==0){
			BitmapDrawable bd=(BitmapDrawable) topImage.getDrawable();
			if(bd!=null){
				bitmap=bd.getBitmap();
			}
		}else{
			LinearLayout ll=new LinearLayout(this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.WRAP_CONTENT));
			MainListItem item=new MainListItem(this);
			item.setWeilver(weilver);
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.width=getResources().getDisplayMetrics().widthPixels;
			item.setLayoutParams(lp);
			ll.addView(item);
			ll.setBackgroundColor(Color.WHITE);
			ll.setDrawingCacheEnabled(true);
			ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
			ll.buildDrawingCache();
			try {
				bitmap = Bitmap.createBitmap(ll.getDrawingCache());
				ll.setDrawingCacheEnabled(false);
				// Falls back to the header bitmap if the copy is null; an exception falls back to
				// type 0 instead.
				if(bitmap==null){
					BitmapDrawable bd=(BitmapDrawable) topImage.getDrawable();
					bitmap=bd.getBitmap();
				}
			} catch (Exception e) {
				bitmap=getShareImage(0);
			}
		}
		return bitmap;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(weilver==null){
			//if weilver is null,get it from internet and check price.
			getData(true);
		}
	}
	/**
	 * The progress dialog shown here is hidden in getWeilverFromInternet, on failure or once the
	 * final product is shown.
	 */
	private void getData(boolean checkPrice) {
		if(wleid==null){
			// With no intent id, the id is read from the inherited broadcast message.
			wleid=getBroadCastMessageWleid();
		}
		showProgressDialog(this.getResources().getString(R.string.DATA_LOADING));
		weilver=Constance.weilverList.getWeilver(wleid);
		Constance.weilverList.updateWeilver(wleid, weilver);
		// A cached copy is shown at once; the server copy is fetched in both cases and replaces
		// it.
		if(weilver!=null){
			//show the weilver got
			showWeilverInfo();
			getWeilverFromInternet(checkPrice);
		}else{
			getWeilverFromInternet(checkPrice);
		}
	}
	/**
	 * Returns null when there is no broadcast message or it is not valid JSON.
	 */
	private String getBroadCastMessageWleid() {
		
		
		if(broadcastMessage!=null){
			JSONObject json;
			try {
				json = new JSONObject(broadcastMessage);
				if(json!=null){
					return json.optString("wleid");
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
	private void refreshWeilverInfo(BookingInfoApi.Message message) {
		Weilver weilver=this.weilver;
		try {
			if (weilver != null
					&& message != null) {
				// A price change is reported only when both prices are nonzero and the new one is
				// higher. A lower or equal price goes straight on to the stock check. A null
				// message does nothing; a parse failure shows an error toast.
				int fromLatestPrice = Integer.parseInt(this.weilver.latestPrice);
				int toLatestPrice = Integer.parseInt(message.productPrice);
				if (fromLatestPrice != 0 && toLatestPrice != 0) {
					// 前后价格都不为零且新价格更高时，提示价格已变
					
					if (fromLatestPrice <toLatestPrice ) {
						showPriceChangeDialog(toLatestPrice);
						// The local price is updated after the dialog is built, because the dialog
						// message reads the old price from weilver.latestPrice.
						this.weilver.latestPrice = message.productPrice;// 获取价格至本地
						showWeilverInfo();
						return;// 仍然停留在当前页面
					}
				}
				// Enough stock opens booking. Otherwise the stored stock is updated and the page
				// redrawn, and showWeilverInfo marks the button as sold out when the stock is 0.
				if (message.stock <= 0) {
					this.weilver.stock=message.stock;
					showWeilverInfo();
				} else {
					this.weilver.stock=message.stock;
					gotoBook();
				}
			}
		} catch (Exception e) {
			Toast.makeText(WeilverInfoActivity.this, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	//价格变动后提示价格变化，用户确认后继续预订
	private void showPriceChangeDialog(int newLatestPrice) {
		// Must be called before latestPrice is overwritten, so that the message shows the old
		// price next to the new one. The second listener closes the page.
		WeilverAlertDialogBuilder builder=new WeilverAlertDialogBuilder(this);
		String message="价格已从￥"+weilver.latestPrice+"变动为￥"+newLatestPrice+"\n是否继续下单？";
		priceChangeDialog=builder.showWeilverAlertDialog(message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceChangeDialog.dismiss();
				gotoBook();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},new boolean[]{false});
	}
	/**
	 * Request code 1 is the one onActivityResult checks for.
	 */
	private void gotoBook() {
		String eventLabel="";
		eventLabel=weilver.getRoute()+weilver.wleid;
		WeilverStatistics.onEvent(this, "book", eventLabel);
		// 将所选微驴儿的wleid和库存传到预订页面
		Intent toBook = new Intent(this, BookInfoActivity.class);
		toBook.putExtra("wleid", weilver.wleid);
		toBook.putExtra("stock", weilver.stock);
		startActivityForResult(toBook, 1);
	}
	private void showWeilverInfo() {
		if(weilver!=null){
			// The favourite and alert states come from the local database and override whatever
			// flags the loaded product carried.
			boolean isFavourited = DatabaseManager.getDatabaseManager(this)
					.isFavourited(wleid);
			weilver.isFavourited=isFavourited;
			setFavourited(isFavourited);
			boolean isSubscribed = DatabaseManager.getDatabaseManager(this)
					.isSubscribed(weilver.dCity, weilver.mRouting);
			weilver.isAlerting=isSubscribed;
			setSubscribed(isSubscribed);
			route.setText(weilver.title);
			startCity.setText(weilver.getMainListStartCity());
			topImage.setImage(weilver.mainImage);
			info.setVisibility(View.VISIBLE);
			totalPrice.setText("￥"+weilver.latestPrice);
			// Sold out only when stock is exactly 0; the button is then unclickable and grey.
			if(weilver.stock==0){
				book.setText("卖光了");
				book.setClickable(false);
				book.setBackgroundResource(R.drawable.button_unclickable_gray);
			}else{
				book.setText("立即预订");
				book.setClickable(true);
				book.setBackgroundResource(R.drawable.button_clickable_orange);
			}
			//有Detail才显示book
			if(weilver.isDetail()){
				book.setVisibility(View.VISIBLE);
			}
			if(weilver.isDetail()){
				showWeilverRoute();
			}
			//免签证
			if(weilver.freeVisa!=null&&weilver.freeVisa.length()>0&&!"null".equalsIgnoreCase(weilver.freeVisa)){
				freeVisa.setText(weilver.freeVisa);
				freeVisa.setVisibility(View.VISIBLE);
			}else{
				freeVisa.setVisibility(View.GONE);
			}
		}
	}
	
	

	private void showWeilverRoute() {
		// Route views, the booking bar and the related-product selector appear only when a segment
		// list exists.
		if(weilver==null||weilver.travelSegmentList==null)return;
		bookBar.setVisibility(View.VISIBLE);
		creditView.setVisibility(View.VISIBLE);
		phone.setVisibility(View.VISIBLE);
		selectView.setRelated(weilver.related);
		selectView.setCurWleid(weilver.wleid);
		mainSegmentView.setVisibility(View.VISIBLE);
		mainSegmentView.setSegmentList(weilver.travelSegmentList);
		infoView.setDesination(weilver.destinationList);
		infoView.setVisibility(View.VISIBLE);
	}

	/**
	 * A response that is empty, or that belongs to a different id than the current wleid, closes
	 * the page. Otherwise the product replaces the current one and is added to the shared list.
	 */
	private void getWeilverFromInternet(final boolean checkPrice) {
		WeilverDetailApi api = new WeilverDetailApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {
			@Override
			public void onGetDataSuccess(API api, String string) {
				// 返回的数据为空或与当前wleid不符时退出
				if(((WeilverDetailApi)api).weilver == null
						|| !((WeilverDetailApi)api).weilver.wleid.equals(wleid)){
					Toast
					.makeText(WeilverInfoActivity.this, "数据异常，请稍后重试", Toast.LENGTH_SHORT)
					.show();
					finish();
					return;
				}
				weilver = ((WeilverDetailApi)api).weilver;
				Constance.weilverList.addWeilver(weilver);
				//if check price:get the lowest price and go,if not tag,just show weilver
				if(checkPrice){
					String lowestAndHasStockWleid=weilver.getShowCaseLowestPriceAndHasStockWleid();
					if(weilver.wleid.equals(lowestAndHasStockWleid)){
						showWeilverInfo();
						hideProgressDialog();
					}else{
						refreshToWleid(lowestAndHasStockWleid);
					}
				}else{
					//just show weilver.
					showWeilverInfo();
					hideProgressDialog();
				}
			}
	
			@Override
			public void onGetDataFailed(int errorCode, String errorMessage) {
				Toast
				.makeText(WeilverInfoActivity.this, errorMessage+":"+errorCode, Toast.LENGTH_SHORT)
				.show();
				hideProgressDialog();
				finish();
			}
		});
		api.getData();

	}

	

	/**
	 * Cleared while the spring-back thread runs. It is volatile because that worker thread writes
	 * it and the UI thread reads it.
	 */
	volatile boolean dragable=true;
	float lastDownY;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(dragable){
				if (event.getPointerCount() == 1) {
					//如果位于顶部
					if (scroll.getScrollY() == 0) {
						canChangeSize = true;
					} else {
						canChangeSize = false;
					}
					info.getLayoutParams().width = info
							.getWidth();
					// Also sets the fade range used by onScrollChange to half the header image
					// height.
					MAX_SCROLL = topImage.getHeight() / 2;
					lastDownY = event.getY();
					topImageDefaultWidth=topImageLayout.getWidth();
					topImageDefaultHeight=topImageLayout.getHeight();
				}
			}else{
				canChangeSize=false;
			}
			
			break;
		case MotionEvent.ACTION_UP:
			if (event.getPointerCount() == 1&&dragable) {
				returnDefaultSize();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int sizeChange = (int) (event.getY() - lastDownY);
			if (!canChangeSize || sizeChange <= 0) {

			} else {
				changeSize(sizeChange);
			}
			break;
		default:
			break;
		}
		view.onTouchEvent(event);
		return true;
	}
	/**
	 * Scroll distance over which the title bar fades in. It starts at 1, so before the first touch
	 * any scroll above 0 gives full opacity.
	 */
	int MAX_SCROLL = 1;
	/**
	 * The scroll is clamped to 0..MAX_SCROLL and mapped linearly to alpha. Example: MAX_SCROLL 300
	 * and scroll 150 give 150*255/300 = 127; the colour's RGB bits are kept.
	 */
	private void onScrollChange(int scroll){
		if (scroll > MAX_SCROLL) {
			scroll = MAX_SCROLL;
		}else if(scroll<0){
			scroll=0;
		}
		int alpha = scroll * 255 / MAX_SCROLL;
		barBgColor = (barBgColor & 0x00ffffff) | (alpha << 24);
		titleBar.setBackgroundColor(barBgColor);
		
	}
	@Override
	public void onScrollChanged(ScrollView who,int l, int t, int oldl,
			int oldt) {
		onScrollChange(t);
	}

	/**
	 * The header's layout params, cached on the first resize and reused afterwards.
	 */
	ViewGroup.LayoutParams lp;
	int topImageDefaultHeight;
	int topImageDefaultWidth;
	volatile boolean canChangeSize = true;

	/**
	 * The width grows in proportion so the header keeps its aspect ratio. Example: a 1080x600
	 * default pulled 120 px gives delX 216, a 1296x720 header shifted left 108, and info shifted
	 * right 108 so both stay centred.
	 */
	private void changeSize(int sizeChange) {
		// Only pulls of 0..199 px resize the header; 0 restores the default size. Negative and
		// larger values leave the current size as it is.
		if(sizeChange<0||sizeChange>=200){
			return;
		}
		if(lp==null){
			lp=topImageLayout.getLayoutParams();
			topImageDefaultWidth=topImageLayout.getWidth();
			topImageDefaultHeight=topImageLayout.getHeight();
		}
		int delX=topImageDefaultWidth*sizeChange/topImageDefaultHeight;
		lp.height=topImageDefaultHeight+sizeChange;
		lp.width=topImageDefaultWidth+delX;
		topImageLayout.setTranslationX(-delX/2F);
		info.setTranslationX(delX/2F);
		topImageLayout.setLayoutParams(lp);
		
	}

	/**
	 * Lets the worker thread hand each size to the UI thread through the handler, where changeSize
	 * runs.
	 */
	private void postChangeSize(int sizeChange) {

		Message msg = new Message();
		Bundle data = new Bundle();

		data.putInt("size", sizeChange);
		msg.setData(data);

		handler.sendMessage(msg);

	}

	/**
	 * Drag input is disabled, then the header shrinks by 5 px every 20 ms. Example: from 700 with
	 * a default of 600, sizes 95 down to 5 are posted (19 steps), then 0. The flags are cleared
	 * from the worker thread, possibly before the last message is handled.
	 */
	private void returnDefaultSize() {
		dragable = false;
		canChangeSize = false;
		final int startSize = topImageLayout.getHeight();
		new Thread() {
			int delSize = 5;
			long sleepTime = 20;
			@Override
			public void run() {
				int curSize = startSize;
				while (curSize - topImageDefaultHeight > delSize) {
					curSize = curSize - delSize;
					int sizeChange = curSize - topImageDefaultHeight;
					postChangeSize(sizeChange);
					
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
	
	// Handler:
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int size = msg.getData().getInt("size");
			changeSize(size);

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == BOOK_FINISH || resultCode == BOOK_FAILED) {
				setResult(resultCode, data);
				finish();
			}
		}
	}

	// 是否要求登录
	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
	
	
	
	 //切换到另一个wleid并重新加载页面
	 public void refreshToWleid(String wleid){
		 if(!this.wleid.equals(wleid)){
			this.wleid=wleid;
			Constance.weilverList.getWeilver(wleid);
			getData(false);
		 }
	 }
	 boolean up=false;
	 boolean down=false;
	//调试模式下同时按音量上下键显示wleid
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) { 
		if(!Constance.debug){
			return super.dispatchKeyEvent(event);
		}
        switch (event.getKeyCode()) { 
        case KeyEvent.KEYCODE_VOLUME_UP:
        	if(event.getAction()==KeyEvent.ACTION_DOWN){
        		if(down){
        			showWeilverId();
        			up=false;
        			down=false;
        		}else{
        			up=true;
        		}
        	}else if(event.getAction()==KeyEvent.ACTION_UP){
        		up=false;
        	}
        	break;
        case KeyEvent.KEYCODE_VOLUME_DOWN: 
        	if(event.getAction()==KeyEvent.ACTION_DOWN){
	        	if(up){
	    			showWeilverId();
	    			up=false;
	    			down=false;
	    		}else{
	    			down=true;
	    		}
        	}else if(event.getAction()==KeyEvent.ACTION_UP){
        		down=false;
        	}
        	break;
		default:
			return super.dispatchKeyEvent(event);
        }
        return false;
	 }
	private void showWeilverId() {
		//show wleid for testing
		if(Constance.debug&&weilver!=null){
			Toast.makeText(this, weilver.wleid+"", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the first segment whose departure or arrival name matches; within each segment the
	 * departure name is checked first.
	 */
	public void onCityClicked(String cityName) {
		if(weilver==null||cityName==null){
			return ;
		}
		for(TravelSegment ts:weilver.travelSegmentList){
			if(ts==null)continue;
			if(cityName.equals(ts.departCityName)){
				openCity(ts.departCity, ts.departCityName);
				break;
			}else if(cityName.equals(ts.arriveCityName)){
				openCity(ts.arriveCity, ts.arriveCityName);
				break;
			}
		}
	}

	/**
	 * Only the city code goes into the intent; the name is used only for statistics.
	 */
	private void openCity(String cityCode,String cityName) {
		WeilverStatistics.onEvent(this, "citystrategy", cityName);
		WeilverStatistics.onEvent(this, "查看攻略");
		Intent toChat = new Intent(this, CityInfoActivity.class);
		toChat.putExtra("code", cityCode);
		this.startActivity(toChat);
	}
}
