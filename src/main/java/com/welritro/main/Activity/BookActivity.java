/*
 * Shows the booking screen for one item whose wleid comes from the launching intent. It builds one
 * BookItem row per price unit from a cached or freshly fetched Weilver, and splits a server-issued
 * numeric code across four digit views. The drop, price and drawer views toggle a sliding drawer;
 * a static running flag on ChangePaddingThread rejects toggles while a worker thread posts padding
 * steps back to the main thread. Each price update copies the latest prices into the held Weilver,
 * then refreshes the header and every row.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.RequestCodeApi;
import com.welritro.main.Page.UpdatePriceApi;
import com.welritro.main.Page.WeilverDetailApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Widget.BookItem;
import com.welritro.main.Widget.WeilverItem;

import java.util.LinkedList;

public class BookActivity extends WeilverActivity implements View.OnClickListener{
	
	/**
	 * Set once by getIntentParams; it keys the cache lookup and every API request.
	 */
	private String wleid;
	Weilver weilver;
	
	//view
	View frameLayout,back,drawerContent,drop,price;
	TextView lastestPrice,lastestPriceTime;
	LinearLayout layoutList;
	ScrollView listView;
	private TextView thousandsView,hundredsView,tensView,onesView;
	
	//data
	boolean drawerShow = false;
	/**
	 * Mirrors the rows added to layoutList so showDrawer and refresh can reach each BookItem.
	 */
	LinkedList<BookItem> bookList;
	
	//预约码
	String preorderId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		bookList = new LinkedList<BookItem>();
		getIntentParams();
		findView();
		getData();
		setListener();
		setView();
		
		//当前总预约次数为0
		if(Constance.bookNum==0){
			// The drawer opens at start only on the first visit, while the stored count is still
			// zero; the count is then bumped and persisted.
			showDrawer(true);
		}
		Constance.bookNum++;
		Constance.save(this);
		
		// Hidden by whichever request callback finishes first: detail loading, or the request code
		// started from onResume.
		showProgressDialog("请稍等");
	}
	
	private void getIntentParams(){
		Intent intent = getIntent();
		// With no data string the id comes from the extras; otherwise it is everything after
		// "wleid=" in the URL, so "...?wleid=42" gives "42".
		if (intent.getDataString()==null) {
			wleid = intent.getExtras().getString("wleid");
		}else {
			String url = intent.getDataString();
			wleid = url.substring(url.indexOf("wleid=")+6);
		}
	}
	
	private void findView(){
		layoutList = (LinearLayout)findViewById(R.id.BookActivityTravelSegmentList);
		frameLayout = findViewById(R.id.BookActivityFrameLayout);
		back = findViewById(R.id.BookActivityBack);
		lastestPrice = (TextView)findViewById(R.id.BookActivityLastPrice);
		lastestPriceTime = (TextView)findViewById(R.id.BookActivityLastPriceTime);
		listView = (ScrollView)findViewById(R.id.BookActivityListView);
		thousandsView = (TextView)findViewById(R.id.BookActivityK);
		hundredsView = (TextView)findViewById(R.id.BookActivityH);
		tensView = (TextView)findViewById(R.id.BookActivityT);
		onesView = (TextView)findViewById(R.id.BookActivityO);
		drop = findViewById(R.id.BookActivityDrop);
		drawerContent = findViewById(R.id.BookActivityDrawerContent);
		price = findViewById(R.id.BookActivityPrice);
	}
	
	private void getData(){
		weilver = Constance.weilverList.getWeilver(wleid);
		// A network fetch happens only when the cached item is missing or has no travel segments.
		if (weilver==null || weilver.travelSegmentList==null) {
			WeilverDetailApi api = new WeilverDetailApi(this);
			api.setWleid(wleid);
			api.setOnGetDataListener(new OnGetDataListener() {
				@Override
				public void onGetDataSuccess(API api, String data) {
					hideProgressDialog();
					// The result is accepted only if its id matches the requested one; otherwise a
					// toast is shown and the screen closes.
					if (((WeilverDetailApi)api).weilver!=null && ((WeilverDetailApi)api).weilver.wleid.equals(wleid)) {
						weilver = ((WeilverDetailApi)api).weilver;
						showPriceUnitList(weilver);
						// The price update starts here because onResume skipped it while weilver
						// was still null.
						updatePrice();
					}else {
						Toast.makeText(BookActivity.this, "找不到微驴儿,请稍后再试", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				
				@Override
				public void onGetDataFailed(int errorCode, String message) {
					Toast.makeText(BookActivity.this, BookActivity.this.getResources().getString(R.string.DATA_LOAD_ERROR) +"", 
							Toast.LENGTH_SHORT).show();
					hideProgressDialog();
				}
			});
			api.getData();
		}else {
			showPriceUnitList(weilver);
		}
	}
	
	private void showPriceUnitList(Weilver weilver){
		if (weilver.priceUnitList!=null) {
			for (int i = 0; i < weilver.priceUnitList.length; i++) {
				BookItem bi = new BookItem(this, weilver, i);
				layoutList.addView(bi);
				bookList.add(bi);
				// Rows created while the drawer is open start unclickable, matching what
				// showDrawer does for existing rows.
				if (drawerShow) {
					bi.setClickable(false);
				}
			}//采购单元（Item)的for
		}
	}
	
	private void setListener(){
		back.setOnClickListener(this);
		drawerContent.setOnClickListener(this);
		price.setOnClickListener(this);
		drop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored unless the inherited clickable flag is set.
		if (clickable) {
			if (v==back) {
				finish();
			}else if (v==drop) {
				showDrawer(!drawerShow);
			}else {
				if (v==drawerContent) {
					showDrawer(false);
				}
				// The price view can only open the drawer, never close it.
				if (v==price && !drawerShow) {
					showDrawer(true);
				}
			}
		}
	}
	
	private void showDrawer(boolean show){
		// While a slide runs the request is dropped and drawerShow keeps its old value.
		if (ChangePaddingThread.running) {
			return;
		}
		if (show) {
			// The drop view is stretched to fill its parent and tinted semi-transparent black,
			// acting as an overlay.
			drop.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			drop.setBackgroundColor(0x66000000);
			drawerContent.setVisibility(View.VISIBLE);
			showDrawerContent();
			for (BookItem bi : bookList) {
				bi.setClickable(false);
			}
		}else {
			drop.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			drop.setBackgroundColor(0x00000000);
			hideDrawerContent();
			for (BookItem item : bookList) {
				item.setClickable(true);
			}
		}
		drawerShow = show;
	}
	
	private void showDrawerContent(){
		// showDrawer ignores requests while a slide runs, so the overlay, the item clickability
		// and the slide stay in step.
		if (!ChangePaddingThread.running) {
			ChangePaddingThread thread = new ChangePaddingThread();
			thread.close = false;
			thread.view = drawerContent;
			// The flag is raised before start so a second call arriving before run begins is
			// rejected.
			ChangePaddingThread.running = true;
			thread.start();
		}
	}
	
	private void hideDrawerContent(){
		if (!ChangePaddingThread.running) {
			ChangePaddingThread thread = new ChangePaddingThread();
			thread.close = true;
			thread.view = drawerContent;
			ChangePaddingThread.running = true;
			thread.start();
		}
	}
	
	private void setView(){
		listView.setScrollBarStyle(1);
		frameLayout.setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the code and price refresh whenever the screen comes back. While
		// the item is still loading, the price is updated once it arrives.
		getRequestCode();
		if (weilver!=null) updatePrice();
	}
	
	private void getRequestCode(){
		RequestCodeApi api = new RequestCodeApi(this);
		api.setWleid(wleid);
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String data) {
				decodeTheCode(((RequestCodeApi)api).code);
				hideProgressDialog();
			}
			
			@Override
			public void onGetDataFailed(int errorCode, String message) {
				Toast.makeText(BookActivity.this, "连接失败，请稍后再试"
						+(errorCode>0?"(errorcode:"+errorCode+")":"") , Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		});
		api.getData();
	}
	
	private void decodeTheCode(String code){
		// A null or non-numeric code makes parseInt throw NumberFormatException.
		int codeNum = Integer.parseInt(code);
		// Codes outside 1 to 9999 leave the digit views unchanged; 4071 gives 4, 0, 7 and 1.
		if (codeNum>0 && codeNum<10000) {
			int numK = codeNum/1000;
			int numH = (codeNum-(numK*1000))/100;
			int numT = (codeNum-(numK*1000)-(numH*100))/10;
			int numO = codeNum-(numK*1000)-(numH*100)-(numT*10);
			thousandsView.setText(""+numK);
			hundredsView.setText(""+numH);
			tensView.setText(""+numT);
			onesView.setText(""+numO);
		}
	}
	

	/**
	 * Animates the view's top padding in steps of 10 px every 10 ms, one-way per run, then clears
	 * the shared flag.
	 */
	public static class ChangePaddingThread extends Thread{
		public View view;
		public boolean close;
		/**
		 * Static, so one flag is shared across all instances; volatile so the main thread sees the
		 * worker's writes.
		 */
		public static volatile boolean running = false;
		@Override
		public void run() {
			running = true;
			if (view!=null) {
				int top=0,to=0;
				// Closing slides from 0 to minus the measured height; opening slides from the
				// current padding up to 0. With a height of 95, closing stops at -100, the first
				// step at or below -95; opening from -95 stops at 5, so the last step can
				// overshoot by up to 9 px.
				if (close) {
					top = 0;
					to = -view.getMeasuredHeight();
				}else {
					top = view.getPaddingTop();
					to = 0;
				}
				while (true) {
					if (close) {
						top-=10;
					}else {
						top+=10;
					}
					setTop(top);
					if (close && top<=to) {
						break;
					}else if (!close && top>=to) {
						break;
					}
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			running = false;
		}
		
		/**
		 * Created in the constructor, which runs on the main thread inside showDrawerContent, so
		 * handleMessage and setPadding run on the UI thread.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int top = data.getInt("top");
				view.setPadding(0, top, 0, 0);
			}
		};
		
		/**
		 * Each step is sent as a Bundle under the key "top", which handleMessage reads back.
		 */
		private void setTop(int top){
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("top", top);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	private void updatePrice(){
		UpdatePriceApi api = new UpdatePriceApi(this);
		api.setWleid(weilver.wleid);
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String data) {
				Weilver newWeilv = ((UpdatePriceApi)api).weilver;
				// The reply is trusted only when its first price unit carries the held item's id.
				if (newWeilv!=null && newWeilv.priceUnitList!=null && newWeilv.priceUnitList.length>0
						&& newWeilv.priceUnitList[0].wleid.equals(weilver.wleid)) {
					weilver.latestPrice = newWeilv.latestPrice;
					weilver.lastestPriceTime = newWeilv.lastestPriceTime;
					if (newWeilv.priceUnitList!=null && weilver.priceUnitList!=null) {
						for (int i = 0; i < newWeilv.priceUnitList.length; i++) {
							// Prices are copied by index; entries beyond the held list's length
							// are ignored.
							if (i<weilver.priceUnitList.length) {
								weilver.priceUnitList[i].lastestCnyPrice = newWeilv.priceUnitList[i].lastestCnyPrice;
							}
						}
					}
					// The header shows the new values, while each row is refreshed against the
					// held, updated item.
					refresh(newWeilv);
				}else {
					// On an unusable reply, the values already held are shown.
					refresh(weilver);//把原来的价格罗列出来
				}
			}
			
			@Override
			public void onGetDataFailed(int errorCode, String message) {
				//do nothing
			}
		});
		api.getData();
	}
	
	private void refresh(Weilver weilver){
		log("refresh price");
		lastestPrice.setText(weilver.latestPrice);
		// An empty update time falls back to the item's creation time.
		if (!weilver.lastestPriceTime.equals("")) {
			lastestPriceTime.setText("价格更新于"
					+WeilverItem.getCreateTime(weilver.lastestPriceTime, null, null, 0));
		}else {
			lastestPriceTime.setText("价格更新于"
					+WeilverItem.getCreateTime(weilver.createTime, null, null, 0));
		}
		// Each row redraws itself after the header changes.
		for (BookItem bi : bookList) {
			bi.refresh();
		}
	}

}
