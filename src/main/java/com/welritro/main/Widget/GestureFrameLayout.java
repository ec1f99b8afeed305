package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Hands touch events to the listener from setOnDisTouchListener and takes the gesture from its
 * children once it turns into a horizontal drag that the listener takes (its onTouch answers false,
 * as MainActivity's does); other drags, such as one that turns a ViewPager's page, stay with them.
 */
public class GestureFrameLayout extends FrameLayout{

	boolean dragged = false;
	float pointX;
	float pointY;
	
	OnTouchListener onTouchListener;
	
	
	@SuppressLint("NewApi")
	public GestureFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GestureFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureFrameLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(1 == event.getPointerCount()){
				dragged = false;
				pointX = event.getX();
				pointY = event.getY();
			}
			if(this.onTouchListener != null){
				onTouchListener.onTouch(this, event);
			}
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(!dragged){
				int xOffset = (int)Math.abs(pointX - event.getX());
				int yOffset = (int)Math.abs(pointY - event.getY());
				// A move counts as a drag only when it is mostly horizontal and over 10 px, e.g.
				// 12 px across and 5 px down.
				if(xOffset > yOffset){
					if(xOffset > 10){
						dragged = onTouchListener != null && !onTouchListener.onTouch(this, event);
					}
				}
			}
		}
		// Once dragged, the rest of the gesture comes to onTouchEvent.
		return dragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.onTouchListener != null){
			onTouchListener.onTouch(this, event);
		}
		// Returning true keeps the rest of this gesture coming here.
		return true;
	}
	
	public void setOnDisTouchListener(OnTouchListener l){
		this.onTouchListener = l;
	}

}
