/*
 * Extends ScrollView only to pass each scroll change on to one optional listener, along with the
 * view itself and the new and old offsets. The base class handles the change first.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class WeilverScrollView extends ScrollView {

	private OnScrollChangedListener onScrollChangedListener;

	public WeilverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, it scrolls like a plain ScrollView.
		if (onScrollChangedListener != null)
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}
}
