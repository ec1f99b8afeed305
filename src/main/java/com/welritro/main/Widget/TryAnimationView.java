/*
 * Adds a plane view to the inherited AnimationView show and hide behavior. Show makes the image
 * and the plane visible and starts their entry animations before the base show runs. Hide starts
 * their exit animations. setDefaultHide makes both invisible at once.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.welritro.main.R;

public class TryAnimationView extends AnimationView {
	
	@SuppressLint("NewApi")
	public TryAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public TryAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public TryAnimationView(Context context) {
		super(context);
		initView();
	}
	
	View plane;
	
	@Override
	protected void initView() {
		super.initView();
		plane = findViewById(R.id.guide_plane);
		plane.setVisibility(VISIBLE);
	}
	
	@Override
	public void show() {
		image.setVisibility(VISIBLE);
		plane.setVisibility(VISIBLE);
		// -1 selects each animation's default duration, 400 ms for the plane.
		image.startAnimation(getImageShowAnimation(-1));
		plane.startAnimation(getPlaneShowAnimation(-1));
		super.show();
	}
	
	protected Animation getPlaneShowAnimation(int duration) {
		// Moves the plane 85 px left and 26 px up from its layout position. With the 400 ms offset
		// it moves from 400 ms to 800 ms, and setFillAfter keeps it at the end point.
		Animation animation = new TranslateAnimation(0, -85, 0, -26);
		if (duration == -1) {
			animation.setDuration(400);
		} else {
			animation.setDuration(duration);
		}
		animation.setStartOffset(400);
		animation.setFillAfter(true);
		return animation;
	}
	
	@Override
	public void hide() {
		image.startAnimation(getImageHideAnimation(-1));
		// Passes 1, so the plane hide animation runs for 1 ms instead of the default.
		plane.startAnimation(getPlaneHideAnimation(1));
		super.hide();
	}
	
	private Animation getPlaneHideAnimation(int duration) {
		// Alpha from 0 to 0 keeps the plane fully transparent, and setFillAfter holds that after
		// the animation ends, so the plane disappears without a visibility change.
		Animation animation = new AlphaAnimation(0f, 0f);
		if (duration == -1) {
			animation.setDuration(400);
		} else {
			animation.setDuration(duration);
		}
		animation.setStartOffset(400);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void setDefaultHide() {
		image.setVisibility(INVISIBLE);
		plane.setVisibility(INVISIBLE);
		super.setDefaultHide();
	}
}
