/*
 * Shows a preview screen with a header image and text taken from the launching Intent, then loads
 * a product list through PreviewListApi and fills a vertical layout with one PreviewProductItem
 * per entry. Touches on the scroll view stretch the header while the user drags down from the top.
 * On release, a background thread shrinks it back in small steps posted through a Handler, so
 * changeSize runs on the main thread. The dragable and canChangeSize flags are shared by the touch
 * callback and that thread, so a new stretch cannot start while the header is still returning.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.PreviewListItem;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.PreviewListApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Widget.PreviewProductItem;
import com.welritro.main.Widget.ProgressAsyncImageView;
import com.welritro.main.Widget.WeilverScrollView;

public class PreviewInfoActivity extends WeilverActivity implements View.OnClickListener, View.OnTouchListener,WeilverScrollView.OnScrollChangedListener{

	/**
	 * Intent extra keys read in getIntentParams; a null value leaves the matching view as laid out
	 * (see setView).
	 */
	public static final String PARAM_IMAGE_URL="IMAGE";
	public static final String PARAM_CONTENT="CONTENT";
	View back;
	ProgressAsyncImageView topImage;
	WeilverScrollView scroll;
	View topImageLayout;
	TextView content;
	/**
	 * Header layout params, fetched on the first changeSize call and then mutated and reapplied on
	 * every resize.
	 */
	ViewGroup.LayoutParams lp;
	LinearLayout productLayout;
	private String sImageUrl,sContent;
	String wleid;
	protected boolean needLogin=false;
	/**
	 * Time of the last accepted click; clicks less than 1000 ms after it are dropped, so clicks at
	 * 0 ms and 800 ms act once.
	 */
	long lastClickTime=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_info);
		getIntentParams();
		findView();
		setView();
		setListener();
	}

	private void getIntentParams() {
		Intent it=getIntent();
		sImageUrl=it.getExtras().getString(PARAM_IMAGE_URL);
		sContent=it.getExtras().getString(PARAM_CONTENT);
	}
	
	private void findView() {
		back=findViewById(R.id.PreviewInfoActivityBack);
		productLayout=(LinearLayout) findViewById(R.id.PreviewInfoActivityProductListLayout);
		scroll=(WeilverScrollView) findViewById(R.id.PreviewInfoActivityScroll);
		topImageLayout=findViewById(R.id.PreviewInfoActivityTopImageLayout);
		topImage=(ProgressAsyncImageView) findViewById(R.id.PreviewInfoActivityTopImage);
		content=(TextView) findViewById(R.id.PreviewInfoActivityContent);
	}
	
	private void setView() {
		if(sImageUrl!=null){
			topImage.setImage(sImageUrl);
		}
		if(sContent!=null){
			content.setText(sContent);
		}
		scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	private void setListener() {
		back.setOnClickListener(this);
		scroll.setOnTouchListener(this);
		scroll.setOnScrollChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if(clickable){
			long time=System.currentTimeMillis();
			if(time-lastClickTime<1000){
				return;
			}
			lastClickTime=time;
			if(v==back){
				// For a logged-out user, the subscription prompt is offered once when at least 2
				// subscriptions are stored. After that prompt's flag is set, the favourites prompt
				// is offered once at 2 or more favourites. Showing a prompt sets and saves its
				// flag and returns without finishing.
				if(!Constance.isLogin()){
					if(!Constance.alertLoginShowed){
						int num=DatabaseManager.getDatabaseManager(this).getSubscribeNum();
						if(num>=2){
							WeilverLogin.showLogin(this, 3, num);
							Constance.alertLoginShowed=true;
							Constance.save(this);
							return;
						}
					}else if(!Constance.favLoginShowed){
						int num=DatabaseManager.getDatabaseManager(this).getFavouriteNum();
						if(num>=2){
							WeilverLogin.showLogin(this, 1, num);
							Constance.favLoginShowed=true;
							Constance.save(this);
							return;
						}
					}
				}
				finish();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only while the list is empty, so coming back after a successful load does not
		// fetch again.
		if(productLayout.getChildCount()==0)
			getData();
	}

	//获取数据
		private void getData(){
			// The dialog is hidden only on success; on failure a toast is shown and the activity
			// finishes.
			showProgressDialog("请稍候");
			PreviewListApi api=new PreviewListApi(this);
			api.setOnGetDataListener(new OnGetDataListener() {
				@Override
				public void onGetDataSuccess(API api, String optString) {
					refreshList(((PreviewListApi)api).productList);
					hideProgressDialog();
				}
				
				@Override
				public void onGetDataFailed(int errorCode, String error) {
					Toast.makeText(PreviewInfoActivity.this, error+"error"+errorCode, Toast.LENGTH_SHORT).show();
					PreviewInfoActivity.this.finish();
				}
			});
			api.getData();
		}

		private void refreshList(PreviewListItem[] previewList) {
			// Old rows are cleared first so a reload replaces rather than appends; a null array
			// leaves the list empty.
			productLayout.removeAllViews();
			if(previewList!=null){
				for(int i=0;i<previewList.length;i++){
					PreviewProductItem item=new PreviewProductItem(PreviewInfoActivity.this);
					item.setPreview(previewList[i]);
					productLayout.addView(item);
				}
			}
		}

	
	/**
	 * Header size at the start of the current press, the baseline for stretching and for the
	 * shrink animation.
	 */
	private int topImageDefaultWidth,topImageDefaultHeight;
	private boolean canChangeSize = true;
	float lastDownY;
	private int MAX_SCROLL=1;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On a single-pointer press, stretching is allowed only if the scroll view is at the top.
		// While a shrink is running, dragable is false and the press disables stretching.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(dragable){
				if(event.getPointerCount()==1){
					if (scroll.getScrollY() == 0) {
						canChangeSize = true;
					}
					else
						canChangeSize = false;
					MAX_SCROLL=topImage.getHeight()/2;
					lastDownY=event.getY();
					topImageDefaultWidth=topImageLayout.getWidth();
					topImageDefaultHeight=topImageLayout.getHeight();
				}
			}else{
				canChangeSize=false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the press point: dragging 120 px down gives changeSize(120); upward
			// moves are ignored.
			int dY=(int) (event.getY()-lastDownY);
			if(canChangeSize&&dY>0)
				changeSize(dY);
			break;
		case MotionEvent.ACTION_UP:
			if(event.getPointerCount()==1){
				returnDefaultSize();
			}
			break;
		}
		// The scroll view also gets the event, so it keeps scrolling while the header resizes.
		v.onTouchEvent(event);
		return false;
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		
	}

	/**
	 * Only 0 <= dY < 200 changes the layout; 0 restores the default size. Width grows in the image's aspect ratio, and the shift
	 * by half the extra width keeps it centred. With a 720x360 default and dY 100: delX =
	 * 720*100/360 = 200, giving 920x460 moved 100 px left.
	 */
	private void changeSize(int dY) {
		if(dY>=0&&dY<200){
			if(lp==null)
				{
				lp=topImageLayout.getLayoutParams();
				topImageDefaultWidth=topImageLayout.getWidth();
				topImageDefaultHeight=topImageLayout.getHeight();
				}
			int delX=(int) (topImageDefaultWidth*dY/topImageDefaultHeight);
			lp.height=topImageDefaultHeight+dY;
			lp.width=topImageDefaultWidth+delX;
			topImageLayout.setTranslationX(-delX/2.0F);
			topImageLayout.setLayoutParams(lp);
		}
	}
	
	/**
	 * Wraps the target stretch in a Message so changeSize runs on the handler's thread, not on the
	 * shrinking thread.
	 */
	private void postChangeSize(int dY){
		Message msg=new Message();
		Bundle data=new Bundle();
		data.putInt("size", dY);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data=msg.getData();
			int size=data.getInt("size");
			changeSize(size);
		}
	};
	
	private boolean dragable=true;
	/**
	 * Steps from the current height toward the default by 5 px every 20 ms. A header 60 px over
	 * its default posts offsets 55, 50, …, 5, then 0 to snap back exactly. Both flags are cleared
	 * first so touches cannot start a stretch mid-animation, and they are set again at the end.
	 */
	private void returnDefaultSize(){
		dragable=false;
		canChangeSize=false;
		new Thread(){
			int delSize=5;
			long sleepTime=20;
			@Override
			public void run() {
				int curSize=topImageLayout.getHeight();
				while(curSize-topImageDefaultHeight>delSize){
					curSize-=delSize;
					postChangeSize(curSize-topImageDefaultHeight);
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				postChangeSize(0);
				canChangeSize=true;
				dragable=true;
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, a BOOK_FINISH or BOOK_FAILED result is passed on to this activity's
		// caller, and this screen closes too.
		if(requestCode==1){
			if(resultCode==BOOK_FINISH||resultCode==BOOK_FAILED){
				setResult(resultCode,data);
				finish();
			}
		}
	}
	
	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
}
