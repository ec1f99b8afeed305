/*
 * A view that places an image between optional left and right containers and animates them in and
 * out together. setView takes a bit mask of LEFT and RIGHT and fills the chosen containers from an
 * array. show, hide and setDefaultHide then animate only the sides set in that mask, plus the
 * image, always in the same order. They use the scale and fade animations from BaseAnimationView
 * and update isOnShow through the base class.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritro.main.R;

public class AnimationView extends BaseAnimationView {
	public View point;
	protected int flag = NONE;
	LinearLayout left;
	LinearLayout right;
	ImageView image;

	/**
	 * Bit flags combined with OR and passed to setView.
	 */
	public final static int NONE = 0;
	public final static int TOP = 0x01;
	public final static int BOTTOM = 0x02;
	public final static int LEFT = 0x04;
	public final static int RIGHT = 0x08;



	@SuppressLint("NewApi")
	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AnimationView(Context context) {
		super(context);
		initView();
		
	}
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_animationview,
				this);
		left = (LinearLayout) findViewById(R.id.animationView_left);
		right = (LinearLayout) findViewById(R.id.animationView_right);
		point = findViewById(R.id.animationView_point);
		image = (ImageView) findViewById(R.id.animationView_image);

	}

	public void setImage(int resId) {
		image.setImageResource(resId);
	}

	/**
	 * The mask is stored even when it is NONE or the array is null, so later show and hide calls
	 * follow it. Views are taken in order: for LEFT|RIGHT (0x0C) view[0] goes left and view[1]
	 * goes right, while for RIGHT alone view[0] goes right. The array needs one view for each side
	 * that is set.
	 */
	public void setView(int flag, View[] view) {
		this.flag = flag;
		if (flag == NONE || view == null) {
			return;
		}
		int count = 0;
		if ((flag & LEFT) > 0) {
			left.removeAllViews();
			left.addView(view[count++]);
			left.setVisibility(View.VISIBLE);
		}
		if ((flag & RIGHT) > 0) {
			right.removeAllViews();
			right.addView(view[count++]);
			right.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		if ((flag & LEFT) > 0) {
			left.setVisibility(View.VISIBLE);
			left.setAnimation(getTextShowAnimation(DEFAULT));
		}
		if ((flag & RIGHT) > 0) {
			right.setVisibility(View.VISIBLE);
			right.setAnimation(getTextShowAnimation(DEFAULT));
		}
		image.setVisibility(View.VISIBLE);
		image.startAnimation(getImageShowAnimation(DEFAULT));
		super.show();
	}

	public void hide() {
		if ((flag & LEFT) > 0) {
			left.startAnimation(getTextHideAnimation(DEFAULT));
		}
		if ((flag & RIGHT) > 0) {
			right.startAnimation(getTextHideAnimation(DEFAULT));
		}
		image.startAnimation(getImageHideAnimation(DEFAULT));
		super.hide();
	}

	/**
	 * Collapses everything at once: the containers and image become INVISIBLE, and zero-alpha and
	 * zero-scale animations with fill-after hold them hidden, so there is no visible transition.
	 * It sets isOnShow directly instead of calling the base method.
	 */
	public void setDefaultHide() {
		left.setVisibility(View.INVISIBLE);
		image.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		if ((flag & LEFT) > 0) {
			left.startAnimation(getTextDefaultHideAnimation());
		}
		if ((flag & RIGHT) > 0) {
			right.startAnimation(getTextDefaultHideAnimation());
		}
		image.startAnimation(getImageDefaultHideAnimation());
		isOnShow = false;
	}

}
