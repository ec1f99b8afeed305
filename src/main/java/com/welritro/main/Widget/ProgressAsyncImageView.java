/*
 * Wraps a WeilverAsyncImageView with a progress bar and a shadow overlay. setImage clears the
 * image and starts loading; load callbacks advance the bar, and on finish the bar is hidden, the
 * shadow is shown if enabled and the drawable is displayed.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welritro.main.R;

import loki.soft.android.widget.AsyncImageView.AsyncImageLoader;

public class ProgressAsyncImageView extends LinearLayout implements AsyncImageLoader.OnImageLoadListener
{

	WeilverAsyncImageView asyncImageView;
	ProgressBar progressBar;
	View shadow;
	
	public ProgressAsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ProgressAsyncImageView(Context context)
	{
		super(context);
		init();
	}
	
	/**
	 * This registers itself as the load listener right after inflation, before any setImage call.
	 */
	protected void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.view_progress_async_image, this);
		shadow = findViewById(R.id.ProgressAsyncImageViewShadow);
		asyncImageView = (WeilverAsyncImageView)findViewById(R.id.ProgressAsyncImageViewImage);
		progressBar = (ProgressBar)findViewById(R.id.ProgressAsyncImageViewProgressBar);
		
		asyncImageView.setUnShowUnLoadImage(true);
		asyncImageView.setOnImageLoadListener(this);
	}
	
	@Override
	public void onUpdate(int progress)
	{
		progressBar.setProgress(progress);
	}

	@Override
	public void onFinish(Drawable drawable)
	{
		progressBar.setVisibility(View.GONE);
		if(showShadow)
			shadow.setVisibility(View.VISIBLE);
		asyncImageView.setImageDrawable(drawable);
	}

	@Override
	public void onCancel()
	{
		
	}

	@Override
	public void onFaild()
	{
		
	}
	
	/**
	 * Each call nudges the bar by 10, clamped to 0 to 100: 95 becomes 100.
	 */
	public void pressUp()
	{
		int p = progressBar.getProgress();
		p += 10;
		if(p>100)
			p = 100;
		progressBar.setProgress(p);
	}
	
	public void pressDown()
	{
		int p = progressBar.getProgress();
		p -= 10;
		if(p<0)
			p = 0;
		progressBar.setProgress(p);
	}

	String imageUrl;
	/**
	 * A URL equal to the last one is skipped. url must not be null, because equals is called on
	 * it. Otherwise the image, background, bar and shadow are reset before the load starts.
	 */
	public void setImage(String url)
	{
		if(!url.equals(imageUrl))
		{
			asyncImageView.setImageBitmap(null);
			asyncImageView.setBackgroundColor(Color.parseColor("#C8C8C8"));
			
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.GONE);
			
			asyncImageView.setImage(url);
			imageUrl = url;
		}
	}
	
	public Drawable getDrawable()
	{
		return asyncImageView.getDrawable();
	}
	
	/**
	 * This is read only in onFinish, so a change applies to the next finished load.
	 */
	boolean showShadow = true;
	public void setShowShadow(boolean show)
	{
		showShadow = show;
	}
	
	public WeilverAsyncImageView getWeilverAsyncImageView()
	{
		return asyncImageView;
	}
}
