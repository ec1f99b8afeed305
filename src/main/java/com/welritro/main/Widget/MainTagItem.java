/*
 * A single tag label with a text view, separate colours for the selected and unselected states,
 * and a marker for new content that starts hidden.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritro.main.R;

public class MainTagItem extends LinearLayout{
	
	TextView text;

	RelativeLayout layout;
	
	View newImage;
	
	public MainTagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MainTagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MainTagItem(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		// Wraps to the width of the text and fills the height of the parent strip.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(R.layout.view_main_tag_item, this);
		layout = (RelativeLayout) findViewById(R.id.MainTagItemViewLayout);
		text = (TextView) findViewById(R.id.MainTagItemViewText);
		newImage = findViewById(R.id.MainTagItemViewNew);
		setHasNew(false);
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	/**
	 * Calls the superclass first so the selected state is kept, then changes only the text colour.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			text.setTextColor(Color.parseColor("#33ccb7"));
		}else {
			text.setTextColor(Color.parseColor("#666666"));
		}
	}
	
	/**
	 * Reads the width from the last layout pass, so it is 0 before the item has been laid out.
	 */
	public int getTextWidth() {
		return text.getWidth();
	}
	
	/**
	 * This is the inner layout's left padding, not a measured position of the text.
	 */
	public int getTextLeft() {
		return layout.getPaddingLeft();
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden marker takes up no space.
	 */
	public void setHasNew(boolean hasNew) {
		if (hasNew) {
			newImage.setVisibility(View.VISIBLE);
		}else {
			newImage.setVisibility(View.GONE);
		}
	}
}
