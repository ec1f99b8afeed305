/*
 * Footer with three states: a clickable "load more" hint, a loading indicator, and a non-clickable
 * "no more" hint. init starts it in the load-more state. Callers move it between states and read
 * isNoMore to decide whether another page may be requested.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.R;

public class LoadMoreView extends LinearLayout {
	
	View hint;
	View loading;
	TextView hintText;
	/**
	 * Only setNoMore sets this and only setLoadMore clears it; setLoading leaves it as it was.
	 */
	boolean isNoMore = false;

	public LoadMoreView(Context context) {
		super(context);
		init();
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_load_more, this);
		hint = findViewById(R.id.LoadMoreViewHint);
		loading = findViewById(R.id.LoadMoreViewLoading);
		hintText = (TextView)findViewById(R.id.LoadMoreViewHintText);
		setLoadMore();
	}
	
	public void setNoMore(){
		isNoMore = true;
		// The no-more state stays unclickable until setLoadMore runs again.
		setClickable(false);
		hint.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		hintText.setText(getContext().getResources().getString(R.string.NO_MORE));
	}
	
	public void setLoading(){
		// Clicks stay off for the whole load, until setLoadMore or setNoMore sets the next state.
		setClickable(false);
		hint.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}
	
	public void setLoadMore(){
		isNoMore = false;
		hint.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		hintText.setText(getContext().getResources().getString(R.string.LOAD_MORE));
		setClickable(true);
	}
	
	public boolean isNoMore(){
		return isNoMore;
	}

}
