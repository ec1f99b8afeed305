/*
 * Pages a caller-supplied list of ProductItemView pages in a ViewPager, using each page view as
 * its own key: it is added on instantiate and removed on destroy. getColor blends between
 * neighbouring entries of a fixed colour table given an index and a fraction.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welritro.main.DataType.Preview;
import com.welritro.main.Widget.ProductItemView;

import java.util.ArrayList;

public class ProductAdapter extends PagerAdapter {
	private Context context;
	ArrayList<ProductItemView> pageViews = new ArrayList<ProductItemView>();
	private Preview preview;
	
	public ProductAdapter(Context context) {
		this.context = context;
	}

	public void setPageViews(ArrayList<ProductItemView> pageViews) {
		if (pageViews != null) {
			this.pageViews = pageViews;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page matches its key only when they are the same view object, which is what
		// instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pageViews.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(pageViews.get(arg1));
		return pageViews.get(arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * Clamps the index: at or past the last entry, or below zero, returns an end colour of the
	 * table; otherwise blends entry from toward entry from+1 by f, e.g. from 0 and f 0.5 give the
	 * midpoint of entries 0 and 1.
	 */
	public int getColor(int from, float f) {
		int to = 0;
		if (from >= COLOR_ARRAY.length - 1)
			to = Color.parseColor(COLOR_ARRAY[COLOR_ARRAY.length - 1]);
		else if (from < 0)
			to = Color.parseColor(COLOR_ARRAY[0]);
		else{
			int fc = Color.parseColor(COLOR_ARRAY[from]);
			to = Color.parseColor(COLOR_ARRAY[from + 1]);
			to = getColor(fc, to, f);}
		return to;
	}
	

	/**
	 * 获取从startColor 到endColor之间的颜色
	 */
	private int getColor(int startColor, int endColor, float f) {
		short a, r, g, b;	
		r = (short) (startColor >> 16 & 0xff);
		r = (short) getGrayColor(r, endColor >> 16 & 0xff, f);
		g = (short) (startColor >> 8 & 0xff);
		g = (short) getGrayColor(g, endColor >> 8 & 0xff, f);
		b = (short) (startColor & 0xff);
		b = (short) getGrayColor(b, endColor & 0xff, f);
		// Alpha is forced fully opaque, since (short) -1 shifted left by 24 gives 0xFF000000; the
		// start colour's alpha is ignored.
		a = (short) -1;
		return (a << 24) + (r << 16 & 0xff0000) + (g << 8 & 0xff00) + (b & 0xff);
	}
	
	private int getGrayColor(int start /*0 - 255*/, int end /*0 - 255*/, float f) {
		if (f >= 1)
			return end;
		else if (f <= 0) 
			return start;
		// Linear blend truncated toward zero, with f clamped to 0..1; e.g. start 0, end 255, f 0.5
		// gives 127.
		return (int) (start + (end - start) * f);
	}
	
	private static final String[] COLOR_ARRAY = {
		"#00b5bc", 
		"#ef5152", 
		"#edb000", 
		"#5d3fa3", 
		"#31b794", 
		"#46566d",
		};
}
