/*
 * Builds on BaseAnimationView by inflating the view_earthanimationview layout into itself; each of
 * the three constructors runs the same initView.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.welritro.main.R;

public class EarthAnimationView extends BaseAnimationView {

	public EarthAnimationView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		initView();
	}
	public EarthAnimationView(Context context) {
		super(context);
		initView();
	}
	
	@SuppressLint("NewApi") 
	public EarthAnimationView(Context context,AttributeSet attributeSet,int defStyle) {
		super(context,attributeSet,defStyle);
		initView();
	}
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_earthanimationview, this);
	}

}
