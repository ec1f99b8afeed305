/*
 * Image view that sets a placeholder drawable, a mode and a thread name in init, then registers a
 * load listener. A finished load shows the drawable, or passes imageUrl back to setImage when the
 * drawable is null. Cancelled and failed loads show the placeholder only when showUnLoadImage is
 * true. That flag has no initializer, so it is false until setUnShowUnLoadImage(false) is called.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welritro.main.R;

import loki.soft.android.widget.AsyncImageView.AsyncImageLoader;
import loki.soft.android.widget.AsyncImageView.AsyncImageView;

public class WeilverAsyncImageView extends AsyncImageView {
	private boolean showUnLoadImage;

	public WeilverAsyncImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeilverAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeilverAsyncImageView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		{
			unloadImage = R.drawable.unload;
			mode = 3;
			threadName = "weilver";
		}
		setOnImageLoadListener(new AsyncImageLoader.OnImageLoadListener() {
			@Override
			public void onUpdate(int f) {
			}

			@Override
			public void onFinish(Drawable d) {
				if (d != null) {
					setImageDrawable(d);
				} else {
					setImage(imageUrl);
				}
			}

			@Override
			public void onCancel() {
				if (showUnLoadImage) {
					setImageResource(unloadImage);
				}
			}

			@Override
			public void onFaild() {
				if (showUnLoadImage) {
					setImageResource(unloadImage);
				}
			}
		});
	}

	/**
	 * Only positive resource ids replace the placeholder; zero or a negative value is ignored.
	 */
	public void setOnLoadImage(int resource) {
		if (resource > 0) {
			unloadImage = resource;
		}
	}

	/**
	 * The argument is inverted: true hides placeholders, clears the current image, and sets the
	 * placeholder id to 0.
	 */
	public void setUnShowUnLoadImage(boolean b) {
		this.showUnLoadImage = !b;
		if (b) {
			setImageResource(0);
			unloadImage = 0;
		}
	}
}
