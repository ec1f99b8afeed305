/*
 * Inflates the donkey_head layout into itself; each of the three constructors runs the same init,
 * so it works from code or from XML.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welritro.main.R;

/**
 * 显示驴头的视图
 * */
public class DonkeyHead extends LinearLayout {

	@SuppressLint("NewApi")
	public DonkeyHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public DonkeyHead(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public DonkeyHead(Context context){
		super(context);
		init();
	}
	private LayoutInflater inflater;
	private void init(){
		inflater=LayoutInflater.from(getContext());
		inflater.inflate(R.layout.donkey_head, this);
	}
}
