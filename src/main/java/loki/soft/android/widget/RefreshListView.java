/*
 * Puts a ListView into the pull-to-refresh container between its header and footer. Scroll-state
 * changes record whether the list rests at its very top. A downward move that starts there is
 * intercepted, and the rest of the gesture then goes to RefreshView.onTouchEvent, which moves the
 * header and drives the refresh states.
 */
package loki.soft.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class RefreshListView extends RefreshView {
	protected ListView listView;
	/**
	 * Cleared on each ACTION_DOWN and set by a qualifying downward move; it alone decides what
	 * onInterceptTouchEvent returns.
	 */
	boolean toRefresh=false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public void gotoTop(){
		listView.setSelection(0);
	}
	
	/**
	 * Returns null instead of throwing when the list is absent or position is at or past the item
	 * count.
	 */
	public Object getItemAtPosition(int position) {
		if (listView != null&&listView.getCount()>position) {
			return listView.getItemAtPosition(position);
		}
		return null;
	}

	/**
	 * Starts true so a pull works before any scrolling; updated only when scrolling goes idle or a
	 * fling starts.
	 */
	private boolean isTop = true;
	private boolean isRefreshable;
	private void init() {
		if (!isInEditMode()) {
			listView = new ListView(mContext);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// 正常状态
						listView.getLastVisiblePosition();
						listView.getCount();
						// At idle the list counts as at the top only if item 0 is visible with its
						// top edge at 0, or if the list shows no children.
						if (listView.getFirstVisiblePosition() == 0) {
							View child = listView.getChildAt(0);
							if (child != null) {
								if (child.getTop() == 0) {
									isTop = true;
									isRefreshable = true;
								} else {
									isTop = false;
								}
							} else {
								isTop = true;
								isRefreshable = true;
							}
						} else {
							isTop = false;
							isRefreshable = true;
						}
						break;
					// A fling clears isTop, so no pull can start until scrolling settles back to
					// idle.
					case SCROLL_STATE_FLING:
						isTop = false;
						isRefreshable = false;
						break;
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				}
			});
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Index 1 puts the list after topLayout and ahead of bottomLayout, which RefreshView
			// added at 0 and 1.
			this.addView(listView, 1);
		}
	}

	int startY,y;
	int lastY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);
		y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = y;
			lastY = y;
			toRefresh=false;
			// Passes the press to RefreshView.onTouchEvent now, so the pull state and starting raw
			// Y are set before a later interception hands that handler only move events.
			onTouchEvent(event);
			super.onInterceptTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Needs more than 6 pixels of downward travel from the press point while the list is
			// at the top; pressing at 100 and moving to 107 qualifies.
			if ((y-startY)>6&&isTop) {
				toRefresh=true;
			}
		}
		return toRefresh?true:false;
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void reload(){
	}
	
	/**
	 * 获得ListView对象
	 */
	public ListView getListView() {
		return listView;
	}
}
