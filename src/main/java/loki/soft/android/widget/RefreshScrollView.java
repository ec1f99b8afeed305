/*
 * Wraps a ScrollView, holding a vertical content layout, inside the pull-to-refresh container and
 * routes single-argument addView calls into that content. A downward drag is intercepted once the
 * scroll view is at its top and the header animation has stopped.
 */
package loki.soft.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 继承自RefreshView, 实现一个能拉刷新的ScrollView. <br> 为了方便的放入View添加方法被重写.
 */
public class RefreshScrollView extends RefreshView {
	MyScrollView scrollView;
	LinearLayout content;
	public RefreshScrollView(Context context) {
		super(context);
		init();
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * RefreshView's constructor calls addView before this class's field initializers run, so the
	 * override calls init first. This initializer then resets inited to false, and the
	 * constructor's init reuses the existing scroll view and content.
	 */
	boolean inited=false;
	private void init() {
		if(!inited){
			Log.e("RefreshView", "init");
			if (!isInEditMode()) {
				if (scrollView == null) {
					scrollView = new MyScrollView(getContext());
					scrollView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					if (getChildCount() > 0) {
						super.addView(scrollView, 1);
					} else {
						super.addView(scrollView);
					}
				}
				content = (LinearLayout) scrollView.getChildAt(0);
				if(content==null){
					content=new LinearLayout(getContext());
					content.setOrientation(LinearLayout.VERTICAL);
					content.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					scrollView.removeAllViews();
					scrollView.addView(content);
				}
				inited=true;
			}
		}
	}
	int startY,y,lastY;
	boolean toRefresh=false;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(!inited){
			init();
		}
		super.onInterceptTouchEvent(event);
		y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = y;
			lastY = y;
			toRefresh=false;
			onTouchEvent(event);
			super.onInterceptTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Needs more than 6 pixels of downward travel from the press point, an idle header
			// Scroller, and a scroll offset of 0 or less.
			if ((y-startY)>6&&scrollView.isFinished()&&scrollView.getScrollY()<=0) {
				toRefresh=true;
			}
		}
		return toRefresh?true:false;
	}
	@Override
	public void addView(View child) {
		if(!inited){
			init();
		}
		// Children added through this overload, including RefreshView's own header and footer, go
		// into the vertical content layout.
		if (content == null) {
			content=new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			content.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			scrollView.addView(content);
		}
		content.addView(child);
	}
	
	class MyScrollView extends ScrollView{

		public MyScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public MyScrollView(Context context) {
			super(context);
		}
		/**
		 * The name resolves to the enclosing RefreshView's header Scroller, since ScrollView has
		 * no accessible field by that name; this reports the header animation, not this view's
		 * fling.
		 */
		public boolean isFinished(){
			return scroller.isFinished();
		}
		
	}
}
