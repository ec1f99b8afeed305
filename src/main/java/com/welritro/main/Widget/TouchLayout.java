/*
 * Captures every touch aimed at its children and forwards each event to an optional inner view.
 * That view reacts to gestures anywhere in this layout, while the children receive none.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TouchLayout extends LinearLayout {

	@SuppressLint("NewApi")
	public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View innnerTouchView;
	
	public void setInnerTouchView(View view) {
		innnerTouchView = view;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every gesture, starting from its down event, to this layout's
		// onTouchEvent.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (innnerTouchView != null)
			innnerTouchView.onTouchEvent(event);
		// The event is consumed even when no inner view is set.
		return true;
	}

}
