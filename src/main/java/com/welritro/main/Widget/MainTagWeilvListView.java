/*
 * Shows one pull-to-refresh list page per tag in a ViewPager, with a scrollable tag bar above it
 * whose indicator image follows paging, and a popup for choosing a sort order. Items live in the
 * shared Constance.weilverList, in sub-lists keyed by tag name plus sort name. refreshList fetches
 * newer items through RecommendsApi and prepends them, loadMore fetches older ones and appends
 * them, and refresh binds the current sub-list to the current page's adapter. curIndex and
 * curSortType choose that sub-list, so a page or sort change must update them before refresh runs.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritro.main.Adapter.MainTagListAdapter;
import com.welritro.main.DataType.Tag;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.ThreadManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.RecommendsApi;
import com.welritro.main.R;
import com.welritro.main.Util.CircleThread;
import com.welritro.main.Util.Constance;

import java.util.ArrayList;
import java.util.LinkedList;

public class MainTagWeilvListView extends LinearLayout implements SortSelectView.OnSortSelectListener {

	private SortSelectView				sortSelectView;
	/**
	 * Holds the same views as listViewArray, in tag order; the pager adapter hands them out by
	 * position.
	 */
	private ArrayList<RefreshListView>	pageViews;

	private PopupWindow					sortSelectPopup;

	View			tagBar;

	ImageView		sortImage;
	TextView		sortText;
	View			sortBtn;

	LinearLayout	tagLayout;
	HorizontalScrollView		scrollView;
	ViewPager		viewPager;
	ImageView image;
	/**
	 * Parallel arrays indexed like tagList: page i shows tag i through adapterArray[i].
	 */
	RefreshListView[] listViewArray;
	MainTagListAdapter[] adapterArray;
	/**
	 * Index of the selected page and tag; getAdapter, getCurListView, refresh and loadMore all
	 * read it.
	 */
	int				curIndex	= 0;

	boolean			sortPopupShow	= false;

	Tag				tagList[];

	/**
	 * Whether the first tag item shows its new-items badge; onFlagChanged pushes it to the view,
	 * and a successful fetch of the first tag under sort type 0 sets it false.
	 */
	boolean			hasNewWeilv = false;

	RefreshListView.OnUpdateListListener	onUpdateListListener;
	
	CircleThread checkNewThread;
	/**
	 * Gates the polling loop; onFlagChanged sets it false while the badge is shown and true
	 * otherwise.
	 */
	boolean checkNewWeilv = false;
	
	/**
	 * The sort name for this type is appended to the tag name to form the sub-list key, and is
	 * also sent as the order-by value.
	 */
	int curSortType = 0;
	
	LinkedList<Weilver> curWeilverList;
	
	public MainTagWeilvListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MainTagWeilvListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MainTagWeilvListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		sortSelectView = new SortSelectView(getContext());

		LayoutInflater.from(getContext()).inflate(R.layout.view_main_tag_weilv_list, this);

		tagBar = findViewById(R.id.MainTagWeilvListViewTagBar);
		sortImage = (ImageView) findViewById(R.id.MainTagWeilvListViewSortImage);
		sortText = (TextView) findViewById(R.id.MainTagWeilvListViewSortText);
		sortBtn = (View) findViewById(R.id.MainTagWeilvListViewSortBtn);
		tagLayout = (LinearLayout) findViewById(R.id.MainTagWeilvListViewTagLayout);
		scrollView = (HorizontalScrollView) findViewById(R.id.MainTagWeilvListViewScrollView);
		viewPager = (ViewPager) findViewById(R.id.MainTagWeilvListViewPager);
		image = (ImageView)findViewById(R.id.MainTagWeilverListViewImage);

		// Pull-to-refresh asks only for items newer than the first one shown; with an empty
		// adapter the start time is "", which makes refreshList clear the sub-list and reload it.
		onUpdateListListener = new RefreshListView.OnUpdateListListener() {
			
			@Override
			public void onRefresh(RefreshListView view) {
				String NewStartTime = getNewStartTime(tagList[curIndex]);
				refreshList(view, tagList[curIndex],
						NewStartTime);
			}
			
			@Override
			public void onLoadMore() {
				
			}
		};


		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				// curIndex must change before onSelectTag and refresh, since both read it;
				// refresh(true, false) fetches for the new page only if its sub-list is empty.
				curIndex = i;
				onSelectTag(curIndex);
				refresh(true, false);
			}

			@Override
			public void onPageScrolled(int i, float f, int j) {
				// Slide the indicator between the current tag and the next one
				if (i+1 < tagLayout.getChildCount()) {
					MainTagItem tagView = (MainTagItem) tagLayout.getChildAt(i);
					MainTagItem tagView1 = (MainTagItem) tagLayout.getChildAt(i+1);
					LayoutParams lp = (LayoutParams) image.getLayoutParams();
					// The width blends the two tags' text widths by the offset f: with widths 40
					// and 60 and f = 0.25, the indicator is 40 + 20 * 0.25 = 45 pixels.
					lp.width = (int) (tagView.getTextWidth() + (tagView1.getTextWidth() - tagView.getTextWidth())*f);
					image.setLayoutParams(lp);
					
					// The position is the current tag's text start plus its left edge, moved
					// toward the next tag by f, minus the tag bar's scroll, so the image lines up
					// with the scrolled tags.
					int translationX = tagView.getTextLeft() + tagView.getLeft() + (int)((tagView1.getLeft() - tagView.getLeft())*f) - scrollView.getScrollX();
					image.setTranslationX(translationX);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}


		});

		onTagClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index comes from the view tag set in resetViewPager; changing the pager page
				// fires onPageSelected, which does the highlighting and loading.
				int index = (Integer) v.getTag();
				viewPager.setCurrentItem(index);
				// Tapping the first tag while its badge is shown also forces a reload under sort
				// type 0.
				if(index==0&&hasNewWeilv) {
					onSortSelect(0,true);
				}
			}
		};
		

		// tagList must be set before resetViewPager, which sizes every array and builds every tag
		// item from it.
		tagList = Constance.weilverList.tagList;

		resetViewPager();

		sortBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMonthSelect(true);
			}

		});

		curSortType = 0;
		// curSortType already equals 0 here, so this call only syncs the sort label, icon and
		// popup selection; it fetches nothing.
		onSortSelect(curSortType, false);
		checkNew();
	}

	
	private void checkNew() {

		Handler checkNewHandler = new Handler() {
			@Override
			
			public void handleMessage(Message msg) {
				onFlagChanged();
				
			}
			
		};
		
		checkNewThread = new CircleThread() {

			@Override
			public void circleRun() {
				if(checkNewWeilv&&Constance.weilverList != null) {
					
					LinkedList<Weilver> weilList = Constance.weilverList.getList(tagList[0].name);
					Weilver first = weilList.peekFirst();
					if(first != null) {
						String time = first.createTime;
					}
				}
			}
			
		};
		
		// The loop is started only when Constance.debug is false, but it is registered with
		// ThreadManager in either case.
		checkNewThread.sleep = false;
		checkNewWeilv = true;
		if(!Constance.debug) {
			checkNewThread.start();
		}
		
		ThreadManager.getThreadManager().addNewThread(checkNewThread, getContext());
	}

	private void onFlagChanged() {
		// Only the first tag item carries the badge; polling is switched off while the badge is
		// shown and back on once it is cleared.
		if(tagLayout.getChildCount() != 0) {
			MainTagItem tv = (MainTagItem)tagLayout.getChildAt(0);
			tv.setHasNew(hasNewWeilv);
			if(hasNewWeilv)
				checkNewWeilv = false;
			else
				checkNewWeilv = true;
		}
	}
	
	private void resetViewPager() {
		pageViews = new ArrayList<RefreshListView>();
		listViewArray = new RefreshListView[tagList.length];
		adapterArray = new MainTagListAdapter[tagList.length];
		// Removing old items first keeps tagLayout's child i matched to tag i, which
		// onPageScrolled, onSelectTag and onFlagChanged rely on.
		tagLayout.removeAllViews();
		for (int i = 0; i < tagList.length; i++) {
			listViewArray[i] = new RefreshListView(getContext());
			listViewArray[i].setDividerHeight(0);
			listViewArray[i].setSimpleHead();
			listViewArray[i].setLoadMoreViewable(false);
			listViewArray[i].setOnRefreshListener(onUpdateListListener);
			adapterArray[i] = new MainTagListAdapter(getContext(), this, tagList[i]);
			listViewArray[i].setAdapter(adapterArray[i]);
			pageViews.add(listViewArray[i]);
			MainTagItem tv = new MainTagItem(getContext());
			tv.setTag(i);
			tv.setOnClickListener(onTagClickListener);
			tv.setText(tagList[i].name);
			tagLayout.addView(tv);
		}
		viewPager.setAdapter(new MainPageAdapter());
		onSelectTag(0);
	}

	private void onSelectTag(int i) {
		for (int j = 0; j < tagList.length; j++) {
			if (j == curIndex) {
				MainTagItem mtv = (MainTagItem)tagLayout.getChildAt(j);
				mtv.setSelected(true);
			}
			else {
				MainTagItem mtv = (MainTagItem)tagLayout.getChildAt(j);
				mtv.setSelected(false);
			}
		}
		MainTagItem tagView = (MainTagItem)tagLayout.getChildAt(i);
		// Scrolls the tag bar just enough to show the whole tag: a tag at left 300 and width 80,
		// in a bar 320 wide scrolled to 0, ends at 380, so scrollX becomes 380 - 320 = 60.
		if (tagView.getLeft() < scrollView.getScrollX())
			scrollView.setScrollX(tagView.getLeft());
		else if (tagView.getLeft() + tagView.getWidth() > scrollView.getScrollX() + scrollView.getWidth())
			scrollView.setScrollX(tagView.getLeft() + tagView.getWidth() - scrollView.getWidth());

		// Snaps the indicator to the selected tag's text start once any scroll change is applied.
		image.setTranslationX(tagView.getTextLeft() + tagView.getLeft() - scrollView.getScrollX());
	}

	private void showMonthSelect(boolean b) {
		// The popup is built on first use and reused after that.
		if (sortSelectPopup == null)
			buildMonthSelectPopup();

		if (b)
			sortSelectPopup.showAsDropDown(sortBtn);
		else
			sortSelectPopup.dismiss();
		sortPopupShow = b;
	}

	private void buildMonthSelectPopup() {
		sortSelectPopup = new PopupWindow(sortSelectView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside touch lets a tap outside the popup dismiss
		// it, and the dismiss listener then records the popup as hidden.
		sortSelectPopup.setBackgroundDrawable(new BitmapDrawable());
		sortSelectPopup.setOutsideTouchable(true);
		sortSelectPopup.setFocusable(true);

		sortSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				sortPopupShow = false;
			}
		});

		// Sort choices come back through onSortSelect.
		sortSelectView.setOnSortSelectListener(this);
	}

	public MainTagListAdapter getAdapter() {
		return adapterArray[curIndex];
	}

	OnClickListener		onTagClickListener;

	private RefreshListView getCurListView() {
		return listViewArray[curIndex];
	}

	public void clearList() {
		// Empties the whole shared store, not just the current sub-list, but clears only the
		// current page's adapter.
		Constance.weilverList.clear();
		getAdapter().clear();
	}

	public void refresh(boolean loadDataIfEmpty, boolean forceRefresh) {
		
		// The key joins tag name and sort name, so each tag and sort pair keeps its own cached
		// items.
		curWeilverList = Constance.weilverList
				.getList(tagList[curIndex].name + SortSelectView.GetSortName(curSortType));
		RefreshListView listView = listViewArray[curIndex];
		// Rebinds the page's list view and hands the adapter the cached sub-list for this tag and
		// sort.
		listView.setAdapter(getAdapter());
		getAdapter().resetLoadMore();
		getAdapter().setWeilverList(curWeilverList);

		final Tag tag = tagList[curIndex];

		// Fetches when forced, or when asked to and nothing is cached; the empty start time means
		// a full reload.
		if (forceRefresh || (loadDataIfEmpty && curWeilverList.size() == 0)) {
			refreshList(listView, tag, "");
		}
	}

	public void refresh() {
		
		curWeilverList = Constance.weilverList
				.getList(tagList[curIndex].name + SortSelectView.GetSortName(curSortType));
		RefreshListView listView = listViewArray[curIndex];
		final Tag tag = tagList[curIndex];
		// Unlike refresh(boolean, boolean), this checks the adapter's own count and neither
		// rebinds nor resets the adapter.
		if (getAdapter().getWeilverCount() == 0) {
			refreshList(listView, tag, "");
		}
	}

	private String getNewStartTime(Tag tag) {
		if (getAdapter() != null && getAdapter().getCount() != 0) {
			return getAdapter().getFirstCreateTime();
		}
		else
			return ("");
	}

	private void refreshList(final RefreshListView view, final Tag tag, final String newStartTime) {
		view.beforeRefresh();
		RecommendsApi api = new RecommendsApi (getContext());
		
		// The key is fixed when the request starts, so results go to the tag and sort that were
		// current then, even if the user has moved on.
		final String name = tag.name + SortSelectView.GetSortName(curSortType);
		// An empty start time marks a full reload, so the sub-list is cleared before the new items
		// are added.
		boolean shouldClear = newStartTime.length() == 0;
		api.setNewStartTime(newStartTime);
		api.setOrderby(SortSelectView.GetSortName(curSortType));
		api.setTag(tag.code);
		
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String str) {
				// Fetching the first tag under sort type 0 counts as seeing the newest items, so
				// the badge is cleared.
				if(tag == tagList[0] && curSortType == 0) {
					hasNewWeilv = false;
					onFlagChanged();
				}
				
				com.welritro.main.DataType.Weilver[] weilverList = ((RecommendsApi)api).weilverList;
				if(weilverList != null) {
					Constance.weilverList.addWeilver(weilverList);
					addWeilverTop(name,weilverList,shouldClear);
					// refresh(false, false) rebinds the current page to its sub-list without
					// starting another fetch.
					refresh(false, false);		
				}
								
				if(weilverList != null && weilverList.length > 0 && name.equals(tagList[0].name) && curSortType == 0){
					Constance.weilverList.clearSubListExcept(tagList[0].name);
				}

				Handler handler =  new Handler();
				// Completion is posted 500 ms later through a Handler on this thread's looper; the
				// Thread object serves only as a Runnable and is never started.
				handler.postDelayed(new Thread() {

					@Override
					public void run() {
						view.onRefreshComplete();
					}

				}, 500);
			}
			
			@Override
			public void onGetDataFailed(int code, String msg) {
				// On failure only the refresh header is closed; cached items stay as they were.
				view.onRefreshComplete();
			}
		});
		
		api.getData();
	}

	private void addWeilverTop(String subListName, Weilver[] weilverList, boolean clear) {
		if (subListName != null) {
			LinkedList<Weilver> weilvList = Constance.weilverList.getList(subListName);
			// A full reload, or a batch of 20 or more, replaces the sub-list; smaller batches go
			// on top of what is cached.
			if (weilverList.length >= 20 || clear)
				weilvList.clear();
			// Walking backwards with addFirst keeps server order: [a, b, c] is added as c, b, a
			// and ends as a, b, c at the head.
			for (int i = weilverList.length - 1; i >= 0; i--) {
				weilvList.addFirst(weilverList[i]);
			}
		}
	}

	private void addWeilverBottom(String subListName, Weilver[] weilverList) {
		if (subListName != null) {
			LinkedList<Weilver> weilvList = Constance.weilverList.getList(subListName);
			// Older items go to the tail in the order received.
			for (int i = 0; i < weilverList.length; i++)
				weilvList.addLast(weilverList[i]);
		}
	}

	@Override
	public void onSortSelect(int sortType, boolean forceUpdate) {
		sortSelectView.setSortSelect(sortType);
		sortText.setText(SortSelectView.getSortTextString(sortType));
		sortImage.setImageResource(SortSelectView.getSortImageResource(sortType));
		showMonthSelect(false);
		
		// A refetch happens only when the sort actually changes or an update is forced; without
		// force, refresh then loads only an empty sub-list.
		if(forceUpdate || curSortType != sortType) {
			curSortType = sortType;
			refresh(true, forceUpdate);		
		}
	}
	/**
	 * Serves the prebuilt list views in pageViews; each page's view is also its key object, so
	 * isViewFromObject is an identity check.
	 */
	class MainPageAdapter extends PagerAdapter {

		/**
		 * 索引为 position 的 View 是否从 Object 中生成
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * viewpager 中的组件数量， 必须要设置
		 */
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	public String getCurTagName() {
		
		// Returns "" instead of throwing when curIndex is out of range or the tags or the selected
		// tag are missing.
		if(curIndex < 0 || tagList == null || curIndex >= tagList.length)
			return "";
		
		Tag tag = tagList[curIndex];
		if(tag != null)
			return tag.name;
		
		return "";
	}
	
	/**
	 * Pages backwards from the last shown item's create time. A null or empty result marks no more
	 * items. While a page is loading the view is not clickable, and the footer bound again asks
	 * for nothing; a failure sets it back, so the next binding tries again.
	 */
	public void loadMore(final LoadMoreView loadMoreView) {
		if (!loadMoreView.isNoMore() && loadMoreView.isClickable()) {
			loadMoreView.setLoading();
			RecommendsApi api = new RecommendsApi(getContext());
			
			String newStartTime = "";
			
			// Older items are requested from the last shown create time; with an empty adapter the
			// start time stays "".
			if(getAdapter().getCount() > 0)
				newStartTime = getAdapter().getLastCreateTime();
			
			final Tag tag = tagList[curIndex];
			// The key is fixed at request time, as in refreshList.
			final String name = tag.name + SortSelectView.GetSortName(curSortType);
			
			api.setNextStartTime(newStartTime);
			api.setOrderby(SortSelectView.GetSortName(curSortType));
			api.setTag(tag.code);
			
			api.setOnGetDataListener(new OnGetDataListener() {
				
				@Override
				public void onGetDataSuccess(API api, String str) {
					
					if(tag == tagList[0] && curSortType == 0) {
						hasNewWeilv = false;
						onFlagChanged();
					}
					
					com.welritro.main.DataType.Weilver[] weilverList = ((RecommendsApi)api).weilverList;
					
					// A non-empty page is cached, appended to the sub-list and shown; a null or
					// empty page marks the footer as having no more.
					if (weilverList != null && weilverList.length > 0) {
						Constance.weilverList.addWeilver(weilverList);
						addWeilverBottom(name, weilverList);
						getAdapter().notifyDataSetChanged();
						if (weilverList.length > 0) {
							loadMoreView.setLoadMore();
						}
					} else {
						loadMoreView.setNoMore();
					}

				}
				
				@Override
				public void onGetDataFailed(int code, String msg) {
					loadMoreView.setLoadMore();
				}
			});
			
			api.getData();
		}
	}
}
