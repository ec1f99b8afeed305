/*
 * Extends ScrollView so that touch interception, scroll callbacks and floating views work
 * together. onInterceptTouchEvent declines several kinds of gesture, leaving them to the children:
 * multi-touch, touches inside registered inner views, mostly sideways drags, and drags past the
 * top or bottom edge. Every scroll change goes first to the optional listener and then to
 * computeFloatIfNecessary. That method swaps visibility between views inside the scrolled content
 * and their partners outside it. scrollTop and scrollToTab move the content so that the first
 * in-content view returns to the top; both do nothing until setFloatView has supplied a non-empty
 * outer array.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.welritro.main.Util.Constance;

import java.util.LinkedList;

/**
 * 视属滚动View监听
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Values for the type field: TYPE_TOP compares the first in-content view with this view's own
	 * top, while TYPE_BOTTOM compares it with the first outer view's screen position.
	 */
	public static final int TYPE_TOP = 0;
	public static final int TYPE_BOTTOM = 1;
	
	public ObservableScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	/**
	 * Receives each scroll offset change, with new and old horizontal and vertical offsets, before
	 * the float views are recomputed.
	 */
	public interface OnScrollListener {

		public void onScrollChanged(ObservableScrollView who, int l, int t,
				int oldl, int oldt);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private OnScrollListener onScrollListener = null;

	/**
	 * Touch-down coordinates in view space; ACTION_MOVE measures the drag direction against them.
	 */
	float lastDownX, lastDownY;
	/**
	 * 其它View点击
	 */
	LinkedList<View> innerTouchViewList;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Gestures with two or more pointers are never intercepted, so they reach the children
		// untouched.
		if (ev.getPointerCount() > 1)
			return false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

		}

		/**
		 * 如果在其它指定View内滚动 退出事件
		 */
		if(innerTouchViewList!=null){
			// Only the vertical band of each visible registered view is tested, using its full
			// height, so a touch beside it at the same height also blocks interception; a rect top
			// of 300 and a height of 200 block raw Y in (300, 500].
			for (int i = 0; i < innerTouchViewList.size(); i++) {
				if(innerTouchViewList.get(i).getVisibility()==View.VISIBLE){
					Rect r = new Rect();
					innerTouchViewList.get(i).getGlobalVisibleRect(r);
					float top = r.top;
					
					float height = innerTouchViewList.get(i).getHeight();
					
					
					if(ev.getRawY()>top && ev.getRawY()<=(top+height)){
						return false;
					}
				}
			}
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownX = ev.getX();
			lastDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			// Direction comes from the total offset since ACTION_DOWN: a drag of 30 px across and
			// 10 px down counts as horizontal and is left to the child.
			float sx = ev.getX() - lastDownX;
			float sy = ev.getY() - lastDownY;

			/**
			 * 判定为横向移动
			 */
			if (Math.abs(sx) > Math.abs(sy)) {
				/**
				 * 如果是横向移动 退出当前事件
				 */
				return false;
			}

			/**
			 * 向下滑到顶
			 */
			if (sy > 0 && getScrollY() <= 0) {
				// At scroll offset 0 a downward drag has nothing to scroll, so the child keeps the
				// gesture.
				return false;
			}

			/**
			 * 向上滑到底
			 */
			if (sy < 0
					&& getChildAt(0).getMeasuredHeight() <= getScrollY()
							+ getHeight()) {
				// The bottom counts as reached once the content height is no more than offset plus
				// viewport height; for content of 2000 px in an 800 px view, this holds from
				// offset 1200.
				return false;
			}

			break;
		}

		boolean re = false;

		// Exceptions from the platform interception are swallowed and reported as not
		// intercepting.
		try {
			re = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {

		}

		return re;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}

		// Runs after the listener on every scroll change, so float visibility follows each step of
		// a scroll.
		computeFloatIfNecessary();

	}

	/**
	 * 滚动内容中的View
	 */
	private View[] viewInScroll;
	/**
	 * 滚动区域外的悬浮View
	 */
	private View[] viewOutScroll;

	/**
	 * The arrays are stored as given; later code reads element 0 of both, and bottom mode pairs
	 * entries that share an index.
	 */
	public void setFloatView(View[] in, View[] out) {
		viewInScroll = in;
		viewOutScroll = out;
	}

	/**
	 * 1是底部 0是顶部
	 */
	public int type = TYPE_TOP;

	/**
	 * 修改浮层显示
	 */
	public boolean computeFloatIfNecessary(int... visiblility) {

		// Returns true once either array is set and a mode branch has run; returns false when
		// neither is set, or in bottom mode when either measured top is not positive.
		boolean ok = false;

		if (viewInScroll != null || viewOutScroll != null) {

			if (type == TYPE_TOP) {

				int[] location = new int[2];

				getLocationInWindow(location);

				int[] location2 = new int[2];

				if (viewInScroll[0] != null)
					viewInScroll[0].getLocationOnScreen(location2);

				// Top mode: once the first in-content view's screen Y is at or above this view's
				// window Y, the first outer view is shown and the in-content views turn INVISIBLE,
				// keeping their layout space; a content view at 140 under a container at 150
				// triggers this.
				if (location2[1] <= location[1]) {
					// 切换菜单
					viewOutScroll[0].setVisibility(View.VISIBLE);
					for (int i = 0; i < viewInScroll.length; i++) {
						viewInScroll[i].setVisibility(View.INVISIBLE);
					}
				} else {

					for (int i = 0; i < viewOutScroll.length; i++) {
						viewOutScroll[i].setVisibility(View.GONE);
					}
					for (int i = 0; i < viewInScroll.length; i++) {
						viewInScroll[i].setVisibility(View.VISIBLE);
					}
				}
			} else if (type == TYPE_BOTTOM) {
				// Bottom mode compares the visible top of the first in-content view with the
				// screen Y of the first outer view.
				Rect r = new Rect();
				/**
				 * 查处位置
				 */
				int top = -1;
				if (viewInScroll.length > 0) {
					viewInScroll[0].getGlobalVisibleRect(r);
					int[] position = new int[2];
					viewOutScroll[0].getLocationOnScreen(position);

					top = r.top;
					/**
					 * 底部frameLayout位置
					 */
					int topOver = position[1];

					if (top > 0 && topOver > 0) {
						// When the content view is above the outer one, each paired extra i from 1
						// becomes visible if either copy was visible, carrying its state inward;
						// in-content extras without an outer partner are hidden.
						if (top < topOver) {
							/**
							 * 需要图层置顶 被滚动View需要隐藏 滚动View需要显示
							 */
							for (int i = 1; i < viewInScroll.length; i++) {
								if(i>=viewOutScroll.length){
									viewInScroll[i].setVisibility(View.INVISIBLE);
									continue;
								}
								if (viewOutScroll[i].getVisibility() == View.VISIBLE
										|| viewInScroll[i].getVisibility() == View.VISIBLE) {
									viewInScroll[i].setVisibility(View.VISIBLE);
								} else {
									viewInScroll[i]
											.setVisibility(View.INVISIBLE);
								}
							}

							// Outer extras are hidden only after their state was copied inward, so
							// this loop must follow the one above.
							for (int i = 1; i < viewOutScroll.length; i++) {
								viewOutScroll[i].setVisibility(View.INVISIBLE);
							}

							viewOutScroll[0].setVisibility(View.INVISIBLE);
							viewInScroll[0].setVisibility(View.VISIBLE);
						} else {
							/**
							 * 需要图层置于下方 需要隐藏浮层View
							 */
							for (int i = 1; i < viewOutScroll.length; i++) {
								// Reverse swap: each outer extra is shown if either copy was
								// visible, then its in-content copy is hidden; the length check
								// stops unpaired outer entries from indexing past the in-content
								// array.
								if (viewOutScroll[i].getVisibility() == View.VISIBLE
										|| (i < viewInScroll.length && viewInScroll[i].getVisibility() == View.VISIBLE)) {
									if (viewOutScroll[i].getVisibility() == View.VISIBLE) {
										if (Constance.log)
											Log.e("Weilver", "out");
									} else if (viewInScroll[i].getVisibility() == View.VISIBLE) {
										if (Constance.log)
											Log.e("Weilver", "in");
									}

									viewOutScroll[i].setVisibility(View.VISIBLE);

								} else {
									viewOutScroll[i]
											.setVisibility(View.INVISIBLE);
								}

								if (i < viewInScroll.length)
									viewInScroll[i]
											.setVisibility(View.INVISIBLE);
							}

							viewOutScroll[0].setVisibility(View.VISIBLE);
							viewInScroll[0].setVisibility(View.INVISIBLE);
						}
					} else {
						return ok;
					}
				}
			}
			ok = true;
		}

		return ok;
	}

	public void scrollTop() {

		if (viewOutScroll != null && viewOutScroll.length != 0) {
			int scroll = -1;

			// The target is the first in-content view's top within the content, and the view moves
			// only when scrolled past it: offset 900 with top 600 jumps to 600, while offset 400
			// stays.
			scroll = viewInScroll[0].getTop();

			/**
			 * 将Scroll滚动至浮层可显示位置
			 */
			if (getScrollY() > scroll)
				scrollTo(0, scroll);
		}
	}
	
	/**
	 * 当检测到点击区域为内部点击区域时，不拦截按键
	 * 
	 * @param view
	 */
	public void addInnerTouchView(View view){
		// The list is created on first use, and until then the band check in onInterceptTouchEvent
		// is skipped; adding one view twice stores it twice.
		if(innerTouchViewList==null)
			innerTouchViewList = new LinkedList<View>();
		innerTouchViewList.add(view);
	}
	
	/**
	 * Walks position toward target one step per compute call, posting a message whose handler
	 * scrolls this view to the truncated position.
	 */
	class ScrollAnimation extends Thread {

		float position;
		float target;
		float step;
		public static final int waitTime = 100;

		public ScrollAnimation(int cPosition, int cTarget) {
			position = cPosition;
			target = cTarget;
			// The two-argument form moves 20 px per step whatever the distance.
			step = 20;
		}

		public ScrollAnimation(int cPosition, int cTarget, final int time) {
			position = cPosition;
			target = cTarget;
			// Distance times 100 divided by time, truncated: 400 px over 800 ms gives a step of
			// 50, and never less than 1. time must not be zero.
			step = Math.max(1, Math.abs((int)(cPosition - cTarget) * waitTime / time));
		}

		/**
		 * Returns true after each move, clamping the final step onto target so it never
		 * overshoots, and returns false once they are equal: from 100 toward 30 with step 50, it
		 * yields 50, then 30, then false.
		 */
		public boolean compute() {
			if (position > target) {
				if (position - target > step) {
					position -= step;
					return true;
				} else {
					position = target;
					return true;
				}
			} else if (position < target) {
				if (target - position > step) {
					position += step;
					return true;
				} else {
					position = target;
					return true;
				}
			} else {
				return false;
			}

		}

		@Override
		public void run() {
			try {
				// The handler reads position when each message is handled, not when it was sent,
				// and any exception ends the loop silently.
				while (compute()) {
					handler.sendMessage(new Message());
					wait(waitTime);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * A Handler built without a Looper binds to the looper of the thread that creates the
		 * ScrollAnimation.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				scrollTo(0, (int) position);
				invalidate();
			}
		};
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// The field is only set by scrollToTab and never cleared, so after that each computeScroll
		// runs the animation again; once position equals target, compute returns false at once.
		if(animation!=null)
			animation.run();
	}

	Scroller scroller;

	ScrollAnimation animation;
	public void scrollToTab(){
		if (viewOutScroll != null && viewOutScroll.length != 0) {
			// The step comes from the nominal 800 ms, so a distance of 1600 px gives a step of
			// 200; run is called directly, so the steps execute on the calling thread.
			animation = new ScrollAnimation(getScrollY(),viewInScroll[0].getTop(),800);
			animation.run();
		}
	}
}
