/*
 * Shows products as horizontal pages with a page indicator, a departure-location picker and
 * edge-drag gestures: dragging right past the first page reveals a refresh panel, and dragging
 * left past the last page slides the pager. ProductListApi supplies the data, and initPages
 * rebuilds the page views and indicator slots from it. Pager scroll callbacks feed setSelectPage,
 * which moves the indicator slots and blends the background color through the adapter.
 * onInterceptTouchEvent records the drag origin and sets startPrefreshShow, and onTouchEvent then
 * picks a mode and moves margins. Release animations run on ChangeSizeThread, which posts each
 * margin step through resetSizeHandler to the UI thread.
 */
package com.welritro.main.Widget;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Adapter.ProductAdapter;
import com.welritro.main.DataType.Preview;
import com.welritro.main.DataType.Product;
import com.welritro.main.Listener.OnTimeOutListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.ProductListApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.util.ArrayList;

public class ProductListView extends MainSubView
{
	ViewPager productList;
	public ProductListView(MainActivity par) 
	{
		super(par);
		// Everything else depends on initView: it assigns every view field and the adapter before
		// any other method can run.
		initView();
	}
	
	private void initView()
	{
		LayoutInflater.from(parent).inflate(R.layout.view_product_list, this);
		productList = (ViewPager)findViewById(R.id.ProductListViewViewPager);
		
		productAdapter = new ProductAdapter(parent);
		productList.setAdapter(productAdapter);
		
		productList.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// The last position is kept so onInterceptTouchEvent can tell whether the pager
				// rests on the first page or sits on the last one.
				lastScrollPage = arg0;
				lastScrollFloat = arg1;
				setSelectPage(arg0, arg1);
				
			}

			@Override
			public void onPageSelected(int arg0)
			{}
		});
		
		// Indices 0 to 4 are product slots; index 5 is kept for the preview page.
		pageList = new View[6];
		pageList[0] = findViewById(R.id.ProductListViewPage1);
		pageList[1] = findViewById(R.id.ProductListViewPage2);
		pageList[2] = findViewById(R.id.ProductListViewPage3);
		pageList[3] = findViewById(R.id.ProductListViewPage4);
		pageList[4] = findViewById(R.id.ProductListViewPage5);
		pageList[5] = findViewById(R.id.ProductListViewPageNext);
		
		pageLayout = findViewById(R.id.ProductListViewPageLayout);
		
		pageImageList = new ImageView[6];
		pageImageList[0] = (ImageView)findViewById(R.id.ProductListViewPageImage1);
		pageImageList[1] = (ImageView)findViewById(R.id.ProductListViewPageImage2);
		pageImageList[2] = (ImageView)findViewById(R.id.ProductListViewPageImage3);
		pageImageList[3] = (ImageView)findViewById(R.id.ProductListViewPageImage4);
		pageImageList[4] = (ImageView)findViewById(R.id.ProductListViewPageImage5);
		pageImageList[5] = (ImageView)findViewById(R.id.ProductListViewPageImageNext);
		
				
		// With no data totalNum is 0, so the indicator row is hidden and pageViews becomes an
		// empty list; pageLayout, both slot arrays and productAdapter must already be assigned at
		// this point.
		initPages(null,null);
		setColor(productAdapter.getColor(0, 0));
		
		menu = findViewById(R.id.ProductListViewMenu);
		
		locationSettingLayout = findViewById(R.id.ProductListViewLocationSettingLayout);
		locationSettingLayout.setVisibility(View.GONE);
		// The listener has an empty body, so a tap on the open panel is taken and does nothing.
		locationSettingLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		location = findViewById(R.id.ProductListViewLocation);
		location.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When the panel closes and no location was ever chosen, setLocation(null) falls
				// through to the default branch, so a location is saved and the list reloads.
				if(locationSettingLayout.getVisibility() == View.VISIBLE)
				{
					if(Constance.location == null)
						setLocation(null);
					hideLocationSelect();
				}
				else
					showLocationSelect();
			}
		});
		
		locationText = (TextView)findViewById(R.id.ProductListViewLocationText);
		
		locationSHA = findViewById(R.id.ProductListViewLocationSHA);
		locationBJS = findViewById(R.id.ProductListViewLocationBJS);
		locationCAN = findViewById(R.id.ProductListViewLocationCAN);
		
		locationSHA.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setLocation("SHA");
			}
		});
		locationBJS.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setLocation("BJS");
			}
		});
		locationCAN.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setLocation("CAN");
			}
		});
		
		locationText.setText(Constance.locationName);
		
		refreshView = findViewById(R.id.ProductListViewRefreshView);
		refreshProgressBar = (ProgressBar)findViewById(R.id.ProductListViewRefreshProgressBar);
		refreshTextView = (TextView)findViewById(R.id.ProductListViewRefreshText);
		
		loadMoreView = findViewById(R.id.ProductListViewLoadmoreView);
		
		shaImage = (ImageView)findViewById(R.id.ProductListViewLocationSHAImage);
		bjsImage = (ImageView)findViewById(R.id.ProductListViewLocationBJSImage);
		canImage = (ImageView)findViewById(R.id.ProductListViewLocationCANImage);
		
		shaText = (TextView)findViewById(R.id.ProductListViewLocationSHAText);
		bjsText = (TextView)findViewById(R.id.ProductListViewLocationBJSText);
		canText = (TextView)findViewById(R.id.ProductListViewLocationCANText);
		
		
		// A null or unknown saved location falls into the default branch of setLocationView.
		setLocationView(Constance.location);
	}
	
	/**
	 * Besides highlighting one of three choices, this writes Constance.location and
	 * Constance.locationName. The match ignores case, so "bjs" selects the "BJS" branch; any other
	 * value, null included, selects "SHA".
	 */
	private void setLocationView(String location)
	{
		
		if("BJS".equalsIgnoreCase(location))
		{
			Constance.location = "BJS";
			Constance.locationName = "北京";
			
			bjsText.setTextColor(getContext().getResources().getColor(R.color.NOMAL_TEXT_COLOR));
			canText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			shaText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			
			bjsImage.setImageResource(R.drawable.bj_on);
			canImage.setImageResource(R.drawable.gz);
			shaImage.setImageResource(R.drawable.sh);
		}
		else if("CAN".equalsIgnoreCase(location))
		{
			Constance.location = "CAN";
			Constance.locationName = "广州";
			
			canText.setTextColor(getContext().getResources().getColor(R.color.NOMAL_TEXT_COLOR));
			bjsText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			shaText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			
			bjsImage.setImageResource(R.drawable.bj);
			canImage.setImageResource(R.drawable.gz_on);
			shaImage.setImageResource(R.drawable.sh);
		}
		else
		{
			Constance.location = "SHA";
			Constance.locationName = "上海";
			
			shaText.setTextColor(getContext().getResources().getColor(R.color.NOMAL_TEXT_COLOR));
			bjsText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			canText.setTextColor(getContext().getResources().getColor(R.color.TextGray));
			
			bjsImage.setImageResource(R.drawable.bj);
			canImage.setImageResource(R.drawable.gz);
			shaImage.setImageResource(R.drawable.sh_on);
		}
		
		locationText.setText(Constance.locationName);
	}
	
	/**
	 * The shared state is updated first, so the statistics event and Constance.save record the new
	 * display name; the panel is then closed and the list reloaded.
	 */
	public void setLocation(String location)
	{
		setLocationView(location);
		WeilverStatistics.onEvent(getContext(), "departtcity", Constance.locationName);
		Constance.save(getContext());
		hideLocationSelect();
		refresh();
	}
	
	/**
	 * The color goes to this view's background and to the title of every current page view.
	 */
	private void setColor(int color)
	{
		setBackgroundColor(color);
		if(pageViews != null)
		{
			for(int i=0; i<pageViews.size(); i++)
			{
				pageViews.get(i).setTitleColor(color);
			}
		}
	}
	
	ArrayList<ProductItemView> pageViews;
	private View[] controlPageList;
	private ImageView[] controlImageList;
	/**
	 * The first call only creates an empty list. Later calls size it to the product count plus one
	 * if there is a preview, and rebuild the views only when that count changes. For example, 3
	 * products plus a preview give 4 views: indices 0 to 2 get products and index 3 gets the
	 * preview.
	 */
	private void initPages(Product[] productArray ,Preview preview)
	{
		initPageList(productArray, preview);
		if(pageViews == null)
		{
			pageViews = new ArrayList<ProductItemView>();
		}
		else
		{
			int size = (productArray == null?0:productArray.length) + (preview ==null?0:1);
			if(pageViews.size() != size)
			{
				pageViews.clear();
				for(int i=0; i<size; i++)
				{
					ProductItemView p = new ProductItemView(getContext());
					pageViews.add(p);
				}
			}
			
			for(int i=0; i<size; i++)
			{
				if(productArray != null && i < productArray.length)
				{
					pageViews.get(i).setProduct(productArray[i]);
				}
				else
				{
					pageViews.get(i).setPreview(preview);
					// When the preview page times out, the whole list is reloaded.
					pageViews.get(i).setOnTimeOutListner(new OnTimeOutListener()
					{
						@Override
						public void onTimeOut()
						{
							refresh();
						}
					});
				}
			}
		}
		productAdapter.setPageViews(pageViews);
		productList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}
	
	/**
	 * The indicator shows only when there is more than one page. For example, 2 products plus a
	 * preview give totalNum 3: slots 0 and 1 are visible, 2 to 4 are invisible, slot 5 is visible,
	 * and controlPageList becomes slots 0, 1 and 5. When totalNum is 1 or less it returns early,
	 * and controlPageList keeps whatever it held before.
	 */
	private void initPageList(Product[] productArray ,Preview preview)
	{
		int totalNum = (productArray == null?0:productArray.length) + (preview ==null?0:1);
		int priductNum = productArray == null?0:productArray.length;
		if(totalNum > 1)
		{
			for(int i=0; i<6; i++)
			{
				if(i == 5)
				{
					if(preview == null)
						pageList[5].setVisibility(View.INVISIBLE);
					else
						pageList[5].setVisibility(View.VISIBLE);
				}
				else
				{
					if(i< priductNum)
						pageList[i].setVisibility(View.VISIBLE);
					else
						pageList[i].setVisibility(View.INVISIBLE);
				}
			}
			
			pageLayout.setVisibility(View.VISIBLE);
			controlPageList = new View[totalNum];
			controlImageList = new ImageView[totalNum];
			
			// the preview page, if any, always takes the last indicator slot
			for(int i=0; i<totalNum; i++)
			{
				if(i != totalNum-1 || preview == null)
				{
					controlPageList[i] = pageList[i];
					controlImageList[i] = pageImageList[i];
				}
				else
				{
					controlPageList[i] = pageList[5];
					controlImageList[i] = pageImageList[5];
				}
			}
		}
		else
		{
			pageLayout.setVisibility(View.INVISIBLE);
			return;
		}
	}
	
	private View[] pageList;
	private ImageView[] pageImageList;
	private View pageLayout;
	/**
	 * The offset is clamped to 0 to 1, and size is 33dp in pixels. The current slot's top padding
	 * grows with the offset while the next slot's shrinks. For example, at density 2 and offset
	 * 0.25: size 66, p1Top 16, p2Top 49. Slots change only when a next slot exists, but the color
	 * is always updated.
	 */
	private void setSelectPage(int num,float offset)
	{
		// This stays null until a load returns more than one page.
		if(controlPageList == null)
			return;
		
		if(offset >= 1F)
			offset = 1F;
		if(offset <= 0F)
			offset = 0F;
		
		float size = getContext().getResources().getDisplayMetrics().density*33F;
		int p1Top = (int)(size*offset);
		int p2Top = (int)(size - size*offset);
		
		if(num+1<controlPageList.length)
			controlPageList[num].setPadding(0, p1Top, 0, 0);
		if(num+1<controlPageList.length)
			controlPageList[num+1].setPadding(0, p2Top, 0, 0);
		setColor(productAdapter.getColor(num, offset));
	}
	
	/**
	 * Becoming visible with no pages starts a load, and it does so before the visibility itself
	 * changes.
	 */
	@Override
	public void setVisibility(int visibility) 
	{
		if(visibility == VISIBLE)
		{
			if(pageViews == null || pageViews.size() == 0)
			{
				refresh();
			}
		}
		super.setVisibility(visibility);
	}
	
	/**
	 * The refresh panel is shown fully through showLeftView at its full width before the request
	 * starts.
	 */
	@Override
	public void refresh()
	{
		refreshProgressBar.setVisibility(View.VISIBLE);
		refreshTextView.setVisibility(View.INVISIBLE);
		showLeftView(getFullDefaultLeftMove());
		callRefreshApi();
	}
	
	
	/**
	 * Each call makes a new ProductListApi. On success the panel slides back from the fully shown
	 * position, the pages are rebuilt, and the pager and indicator jump to the first page. On
	 * failure it slides back from the panel's current left margin and the error is toasted.
	 */
	private void callRefreshApi()
	{
		refreshProgressBar.setVisibility(View.VISIBLE);
		refreshTextView.setText("刷新中");
		refreshTextView.setVisibility(View.VISIBLE);
		ProductListApi api = new ProductListApi(getContext());
		api.setOnGetDataListener(new OnGetDataListener()
		{
			@Override
			public void onGetDataSuccess(API api, String data)
			{
				refreshProgressBar.setVisibility(View.INVISIBLE);
				refreshTextView.setText("最新啦");
				refreshTextView.setVisibility(View.VISIBLE);
				returnDefaultLeftMargin(getFullDefaultLeftMove());
				
				initPages(((ProductListApi)api).productList,((ProductListApi)api).preview);
				
				productList.setCurrentItem(0);
				setSelectPage(0,0F);
			}
			
			@Override
			public void onGetDataFailed(int errorType, String errorMsg)
			{
				refreshProgressBar.setVisibility(View.INVISIBLE);
				refreshTextView.setText("出错了");
				refreshTextView.setVisibility(View.VISIBLE);
				returnDefaultLeftMargin(getRefreshLayoutParams().leftMargin);
				Toast.makeText(getContext(), errorMsg+"error"+errorType, Toast.LENGTH_SHORT).show();
			}
		});
		api.getData();
	}
	
	public TextView locationText;
	
	private View locationSettingLayout;
	public View location;
	private View locationSHA;
	private View locationBJS;
	private View locationCAN;
	
	private ImageView shaImage;
	private ImageView bjsImage;
	private ImageView canImage;
	
	private TextView shaText;
	private TextView bjsText;
	private TextView canText;
	
	private View refreshView;
	private ProgressBar refreshProgressBar;
	private TextView refreshTextView;
	private View loadMoreView;
	private ProductAdapter productAdapter;
	private int lastScrollPage = 0;
	private float lastScrollFloat = 0F;
	/**
	 * preTouchX and preTouchY are set on ACTION_DOWN in onInterceptTouchEvent; onTouchEvent uses
	 * them as the drag origin.
	 */
	private float preTouchX;
	private float preTouchY;
	/**
	 * This is true from the moment a drag is taken over until ACTION_UP, so later events keep
	 * going to onTouchEvent.
	 */
	private boolean startPrefreshShow = false;
	public void showLocationSelect()
	{
		locationSettingLayout.setVisibility(View.VISIBLE);
		locationSettingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_bottom));
	}
	
	public void hideLocationSelect()
	{
		locationSettingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_bottom));
		locationSettingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Once emptied, the next setVisibility(VISIBLE) reloads the list.
	 */
	public void clear()
	{
		pageViews.clear();
	}
	
	/**
	 * A move is taken only when the horizontal distance exceeds twice the vertical one: dx 30 with
	 * dy 10 passes (30 > 20), but dx 30 with dy 20 does not. Because && binds tighter than ||, a
	 * gesture already taken over stays intercepted without that slope check.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean move = false;
		// Only considered at rest on the first page, during a gesture already taken over, or when
		// lastScrollPage is the last loaded page.
		if(lastScrollPage == 0 && lastScrollFloat == 0.0F || startPrefreshShow || lastScrollPage == (pageViews.size()-1))
		{
			switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				preTouchX = ev.getX();
				preTouchY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// take over mostly horizontal drags past the first or last page
				if(startPrefreshShow
						|| (((ev.getX() > preTouchX ) && lastScrollPage == 0&&lastScrollFloat == 0.0F)
							|| ((ev.getX() < preTouchX ) && lastScrollPage == (pageViews.size()-1)))
						&& Math.abs((ev.getX()-preTouchX)) > Math.abs((ev.getY() - preTouchY)*2) )
				{
					move = true;
				}
				break;
			case MotionEvent.ACTION_UP: 
				startPrefreshShow = false;
				return false;
			}
		}
		if(move)
		{
			startPrefreshShow = true;
			return true;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	/**
	 * The mode is fixed by the first move after interception and reset on ACTION_UP.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_REFRESH = 1;
	private static final int MODE_MORE = 2;
	int mode = MODE_NORMAL;
	/**
	 * Direction is measured against preTouchX. For example, a drag from x 100 to 160 sets
	 * MODE_REFRESH and calls showLeftView(60), and a drag to 70 sets MODE_MORE and calls
	 * showRightView(-30). On release the matching slide-back runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction()){
		case MotionEvent.ACTION_MOVE:
			if(mode == MODE_NORMAL)
			{
				if(ev.getX() > preTouchX)
				{
					mode = MODE_REFRESH;
				}
				else if(ev.getX() < preTouchX)
				{
					mode = MODE_MORE;
				}
			}
			if(mode == MODE_REFRESH)
			{
				showLeftView(ev.getX()-preTouchX);
			}
			if(mode == MODE_MORE)
			{
				showRightView(ev.getX()-preTouchX);
			}
			break;
		case MotionEvent.ACTION_UP: 
			if(mode == MODE_REFRESH)
			{
				returnAndRefresh();
			}
			else if(mode == MODE_MORE)
			{
				returnAndLoadMore();
			}
			mode = MODE_NORMAL;
			startPrefreshShow = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	
	/**
	 * A reload starts only if the panel reached left margin 0, which happens only when the drag
	 * covered the full panel width; otherwise the panel just slides back.
	 */
	private void returnAndRefresh()
	{
		startSize = getRefreshLayoutParams().leftMargin;
		if(startSize == 0)
		{
			callRefreshApi();
		}
		else
		{
			returnDefaultLeftMargin(startSize);
		}
	}
	
	ChangeSizeThread changeSizeThread;
	float startSize = 0;
	/**
	 * The pager slides back from its current, negative left margin to 0; nothing is loaded here.
	 */
	private void returnAndLoadMore()
	{
		startSize = getLoadMoreShowWidth();
		returnDefaultRightMargin(startSize);
	}
	
	/**
	 * As a side effect this pins the layout width to the current pixel width; it returns the
	 * pager's left margin.
	 */
	private int getLoadMoreShowWidth()
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)productList.getLayoutParams();
		lp.width = productList.getWidth();
		return lp.leftMargin;
	}
	
	/**
	 * Only one slide runs at a time; a request made while one is still running is dropped.
	 */
	private void returnDefaultLeftMargin(float leftMargin)
	{
		if(changeSizeThread == null || changeSizeThread.finished)
		{
			changeSizeThread = new ChangeSizeThread();
			changeSizeThread.type = ChangeSizeThread.LEFT;
			changeSizeThread.startMargin = leftMargin;
			changeSizeThread.start();
		}
	}
	
	private void returnDefaultRightMargin(float rightMargin)
	{
		if(changeSizeThread == null || changeSizeThread.finished)
		{
			changeSizeThread = new ChangeSizeThread();
			changeSizeThread.type = ChangeSizeThread.RIGHT;
			changeSizeThread.startMargin = rightMargin;
			changeSizeThread.start();
		}
	}
	
	/**
	 * A background thread that moves a margin 5 px every 10 ms. It never touches views itself:
	 * each step goes through resetLeftSize or resetRightSize to the handler. The finished flag
	 * lets the next slide start.
	 */
	public class ChangeSizeThread extends Thread
	{
		public static final int LEFT = 1;
		public static final int RIGHT = 2;
		
		public int type;
		public boolean finished = false;
		public float startMargin = 0;
		
		/**
		 * LEFT example: defaultLeftMargin -100 and start margin 0 give moveSize 100, then steps
		 * 95, 90 … 0, which showLeftView turns into margins -5 … -100 over 20 steps. RIGHT
		 * example: start -60 steps -55 … 0.
		 */
		@Override
		public void run()
		{
			float moveSize = 0;
			if(type==LEFT)
			{
				moveSize = startMargin-defaultLeftMargin;
			}
			if(type==RIGHT)
			{
				moveSize = startMargin;
			}
			while(true)
			{
				if(type==LEFT)
				{
					if(moveSize<=0)
					{
						finished = true;
						break;
					}
					else
					{
						moveSize -= 5;
						resetLeftSize(moveSize);
					}
				}
				else if(type==RIGHT)
				{
					if(moveSize>=0)
					{
						finished = true;
						break;
					}
					else
					{
						moveSize += 5;
						resetRightSize(moveSize);
					}
				}
				try
				{
					sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A Handler made with no arguments binds to the looper of the thread that creates this view,
	 * so showLeftView and showRightView run there.
	 */
	Handler resetSizeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case ChangeSizeThread.LEFT:
				showLeftView(msg.arg1);
				break;
			case ChangeSizeThread.RIGHT:
				showRightView(msg.arg1);
				break;
			}
		}
	};
	
	private void resetLeftSize(float size)
	{
		Message msg = new Message();
		msg.what = ChangeSizeThread.LEFT;
		// arg1 is an int, so fractional sizes are truncated.
		msg.arg1 = (int)size;
		resetSizeHandler.sendMessage(msg);
	}
	
	private void resetRightSize(float size)
	{
		Message msg = new Message();
		msg.what = ChangeSizeThread.RIGHT;
		msg.arg1 = (int)size;
		resetSizeHandler.sendMessage(msg);
	}
	
	
	/**
	 * xSize is clamped to 0 up to the full width, and the left margin becomes -full + xSize. With
	 * a full width of 100, 0 leaves the panel hidden at -100 and 100 shows it at margin 0.
	 */
	private void showLeftView(float xSize)
	{
		if(xSize<0)
			xSize = 0;
		if(xSize>getFullDefaultLeftMove())
			xSize = getFullDefaultLeftMove();
		getRefreshLayoutParams().setMargins(
				(int)(-getFullDefaultLeftMove()+xSize), 
				getRefreshLayoutParams().topMargin, 
				getRefreshLayoutParams().rightMargin, 
				getRefreshLayoutParams().bottomMargin);
		refreshView.setLayoutParams(getRefreshLayoutParams());
	}
	
	/**
	 * xSize is clamped between minus the load-more width and 0, then applied as the pager's left
	 * margin. The width is pinned, so the pager shifts instead of shrinking.
	 */
	private void showRightView(float xSize)
	{
		if(xSize>0)
			xSize = 0;
		if(xSize<getFullDefaltRightMove())
			xSize = getFullDefaltRightMove();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)productList.getLayoutParams();
		lp.width = productList.getWidth();
		lp.setMargins((int)xSize, lp.topMargin, lp.bottomMargin, lp.rightMargin);
		productList.setLayoutParams(lp);
	}
	
	/**
	 * The refresh view's first non-zero left margin is cached, and its negation is returned: a
	 * margin of -100 gives 100. While the margin reads 0 it is read again on every call.
	 */
	private float getFullDefaultLeftMove()
	{
		if(defaultLeftMargin == 0F)
			defaultLeftMargin = getRefreshLayoutParams().leftMargin;
		return -defaultLeftMargin;
	}
	
	/**
	 * The load-more view's width is cached on the first non-zero read and returned negated.
	 */
	private float getFullDefaltRightMove()
	{
		if(defaultRightMargin == 0F)
			defaultRightMargin = getLoadmoreLayoutParams().width;
		return -defaultRightMargin;
	}
	
	private LinearLayout.LayoutParams refreshLayoutParams;
	private LinearLayout.LayoutParams loadmoreLayoutParams;
	private float defaultLeftMargin = 0F;
	private float defaultRightMargin = 0F;
	
	/**
	 * The same params object is changed and set back by showLeftView, so the cache follows those
	 * changes.
	 */
	private LinearLayout.LayoutParams getRefreshLayoutParams()
	{
		if(refreshLayoutParams == null)
		{
			refreshLayoutParams = (LinearLayout.LayoutParams)refreshView.getLayoutParams();
		}
		return refreshLayoutParams;
	}
	
	private LinearLayout.LayoutParams getLoadmoreLayoutParams()
	{
		if(loadmoreLayoutParams == null)
		{
			loadmoreLayoutParams = (LinearLayout.LayoutParams)loadMoreView.getLayoutParams();
		}
		return loadmoreLayoutParams;
	}
}
