/*
 * A horizontally scrolling strip of ProductItemView pages inflated from
 * view_refreshable_viewpager. initPage fills the strip's inner LinearLayout, and logging goes to
 * Log.e only while Constance.debug is set.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import java.util.ArrayList;

public class RefreshableViewPager extends LinearLayout{

	private HorizontalScrollView scrollView;
	private LinearLayout layout;
	
	public RefreshableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RefreshableViewPager(Context context) {
		super(context);
		initView();
	}
	private void initView(){
		isInEditMode();
		LayoutInflater.from(getContext()).inflate(R.layout.view_refreshable_viewpager,this);
		scrollView=(HorizontalScrollView) findViewById(R.id.RefreshablePageViewScrollView);
		layout=(LinearLayout) findViewById(R.id.RefreshablePageViewScrollViewLayout);
		// HorizontalScrollView is a FrameLayout, so its inner layout takes
		// FrameLayout.LayoutParams, here filling both dimensions.
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void log(String string) {
		if (Constance.debug) {
			Log.e("Weilver", "refreshableViewPager:" + string);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
	}

	public void setCurrentItem(int i) {
	}

	/**
	 * Replaces all pages with the list's items in list order. A null list just empties the strip.
	 */
	public void initPage(ArrayList<ProductItemView> pagesArray) {
		layout.removeAllViews();
		if (pagesArray != null) {
			log(pagesArray.size()+"page add");
			for (int i = 0; i < pagesArray.size(); i++) {
				layout.addView(pagesArray.get(i));
			}
		}
	}
	
}
