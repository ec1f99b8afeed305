/*
 * A vertical container with a header layout at index 0 and a footer after it that turns a downward
 * drag into a change of the header's top margin. onInterceptTouchEvent claims the drag when the
 * child at index 1 is at its top. onTouchEvent then moves the margin by half the finger travel,
 * chooses pull or release, and on lifting either starts a refresh or animates back. Margin
 * animations run through the Scroller in computeScroll.
 */
package loki.soft.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import loki.soft.android.myInterface.Refreshable;

/**
 * 一个能实现拉刷新的线性布局，具有顶部刷新布局和底部的存放ListView布局的布局
 */
public class RefreshView extends LinearLayout implements Refreshable {
	protected static final String TAG = "RefreshView";
	/** 头、审和中间容纳的布局 */
	LinearLayout topLayout, bottomLayout;
	public Scroller scroller;
	/** 拉动刷新的系数 */
	static final int OVERHEIGHT = 0;
	/**
	 * Zero, so onTouchEvent decides release only by whether the margin has reached 0.
	 */
	public int refreshHeight = OVERHEIGHT;
	/** 刷新目标高度 */
	private int refreshTargetTop = -60;
	private int state = Refreshable.DONE;
	protected Refreshable.RefreshListener refreshListener;
	/** 是不是正在拖动UI */
	private boolean isDragging = false;
	private int firstY;
	boolean firstHeadView = true;
	protected Context mContext;
	/**
	 * Last raw Y, shared by onInterceptTouchEvent and onTouchEvent, so each step is measured from
	 * the previous event.
	 */
	protected int lastY;

	public RefreshView(Context context) {
		super(context);
		mContext=context;
		init();
	}

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}

	private void init() {

		this.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(mContext);
		topLayout = new LinearLayout(mContext);
		topLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		topLayout.setOrientation(LinearLayout.VERTICAL);

		bottomLayout = new LinearLayout(mContext);
		bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		bottomLayout.setOrientation(LinearLayout.VERTICAL);

		this.addView(topLayout);
		this.addView(bottomLayout);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state != REFRESHING) {
				changeStateTo(PULL_TO_REFRESH);
			}
			firstY = y;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting with the header fully shown starts a refresh; ACTION_DOWN and ACTION_UP
			// leave REFRESHING alone until finishRefresh resets it.
			if (state == RELEASE_TO_REFRESH && refreshListener != null) {
				changeStateTo(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				changeStateTo(Refreshable.DONE);
				returnInitState();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout
					.getLayoutParams();
			int margin = lp.topMargin;
			if (state == REFRESHING) {
				// Stays REFRESHING until finishRefresh.
			} else if (refreshHeight <= 0) {
				if (margin >= 0) {
					changeStateTo(RELEASE_TO_REFRESH);
				} else {
					changeStateTo(PULL_TO_REFRESH);
				}
			} else {
				if ((margin * -1) <= refreshHeight) {
					changeStateTo(RELEASE_TO_REFRESH);
				} else {
					changeStateTo(PULL_TO_REFRESH);
				}
			}
			int share = y - lastY;
			// Caps a downward step at the hidden part of the header: with margin -80 and a
			// 100-pixel move, share becomes 80, and doMovement's halving sets the margin to -40.
			// Upward steps are not capped.
			if (share > ((margin * -1) + OVERHEIGHT)) {
				share = (margin * -1) + OVERHEIGHT;
			}
			if (!isDragging) {
				doMovement(share);
			}
			lastY = y;
			break;
		}
		return true;
	}

	/**
	 * 变更滚动状态
	 * @param state
	 */
	private void changeStateTo(int state) {
		this.state = state;
	}

	/**
	 * 回归到初始状态, 即滚动距离为0
	 */
	public void returnInitState() {
		state = DONE;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout
				.getLayoutParams();
		int margin = lp.topMargin;
		// Animates down by the header height, and computeScroll clamps at refreshTargetTop: with
		// an 80-pixel header and target -80, a start at -40 heads for -120 but stops at -80.
		scroller.startScroll(0, margin, 0, (-1 * (topLayout.getHeight())));
		computeScroll();
		invalidate();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		if (refreshListener != null) {
			onRefresh();
		}
	}

	public void onRefresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout
				.getLayoutParams();
		int margin = lp.topMargin;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
		// Ends at margin 0, fully showing the header.
		scroller.startScroll(0, margin, 0, (0 - margin));
		invalidate();
	}

	/**
	 * 翻页加载
	 */
	public void loadMore() {
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; each step writes the Scroller's current Y into the margin and
		// invalidates to request the next frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			int curY = scroller.getCurrY();

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout
					.getLayoutParams();
			int topMargin = curY;
			lp.topMargin = Math.max(topMargin, refreshTargetTop + OVERHEIGHT);
			topLayout.setLayoutParams(lp);
			topLayout.invalidate();
			invalidate();
		}
	}

	/**
	 * 根据传入的距离来动态更改topView的Margin并重绘之
	 * 
	 * @param moveY
	 */
	private void doMovement(int moveY) {
		if (refreshListener != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout
					.getLayoutParams();
			float topMargin = lp.topMargin;
			// Half the finger travel is applied; without a listener nothing moves.
			topMargin = topMargin + (float) (moveY * 0.5);
			lp.topMargin = (int) topMargin;
			topLayout.setLayoutParams(lp);
			topLayout.invalidate();
			invalidate();
			if (state == RELEASE_TO_REFRESH) {
				refreshListener.onReleaseToRefresh();
			} else if (state == PULL_TO_REFRESH) {
				refreshListener.onPullToRefresh();
			}
		}
	}

	@Override
	public void setRefreshMode(int mode) {
	}

	public void setRefreshEnabled(boolean enable) {
	}

	/**
	 * 刷新操作完成，更改ListView的UI
	 */
	public void finishRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefreshDone();
		}
		returnInitState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// ACTION_MOVE中, 如果移动是纵向的, 且mListView是拉到顶端的
			// 则截断点击,自己处理滑动时间
			int dy = y - lastY;
			lastY = y;
			// dy is measured between consecutive events, so a drag of 6 pixels or less per event
			// is not intercepted here.
			if (dy>6&&canScroll()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void setRefreshListener(
			Refreshable.RefreshListener refreshMessageListener) {
		this.refreshListener = refreshMessageListener;
	}

	/**
	 * 是否可以滚动
	 * @return
	 */
	protected boolean canScroll() {
		// A ListView is at the top when row 0 is visible within 3 pixels of the list's top
		// padding, and a ScrollView when its offset is 0; an empty ListView or other views return
		// false.
		if (getChildCount() > 1) {
			View child = getChildAt(1);
			if (child instanceof ListView) {
				if (((ListView) child).getChildCount() > 0) {
					int firstChildTop = ((ListView) child).getChildAt(0)
							.getTop();
					int childPadding = ((ListView) child).getListPaddingTop();
					return Math.abs(firstChildTop - childPadding) < 3
							&& ((ListView) child).getFirstVisiblePosition() == 0;
				}
			} else if (child instanceof ScrollView) {
				return ((ScrollView) child).getScrollY() == 0;
			}
		}
		return false;
	}

	@Override
	public void setBottomView(View bottomView) {
		bottomLayout.removeAllViews();
		bottomLayout.addView(bottomView);
	}

	@Override
	public void setTopView(View topView, final int headTop) {
		if (topView != null) {
			topLayout.removeAllViews();
			topLayout.addView(topView);
			firstHeadView = true;
			// The header has no height until laid out, so hiding it waits for a pre-draw pass with
			// a positive measured height.
			ViewTreeObserver vto = topLayout.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Adjusts only once, after the header has a height, hiding it by that height,
					// then removes itself.
					if (firstHeadView) {
						if (topLayout.getMeasuredHeight() > 0) {
							LayoutParams headerViewLayoutParams = (LinearLayout.LayoutParams) topLayout
									.getLayoutParams();
							headerViewLayoutParams.topMargin = -topLayout
									.getMeasuredHeight();
							topLayout.setLayoutParams(headerViewLayoutParams);
							refreshTargetTop = headTop > 0 ? headTop
									: (-topView.getMeasuredHeight());
							firstHeadView = false;
						}
					}
					if (!firstHeadView) {
						topLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					return true;
				}
			});
			// An already measured view sets the target now and clears firstHeadView, so the
			// listener removes itself without changing the margin.
			if (topView.getMeasuredHeight() != 0) {
				refreshTargetTop = -topView.getMeasuredHeight();
				firstHeadView = false;
			}
		}
	}
}
