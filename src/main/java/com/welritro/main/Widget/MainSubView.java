/*
 * Base for full-screen sub-pages of MainActivity: it keeps the activity as parent and holds a menu
 * view whose click listener callers set through setOnMenuClickListener.
 */
package com.welritro.main.Widget;

import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.Activity.MainActivity;

public class MainSubView extends LinearLayout{
	
	protected MainActivity parent;
	
	protected View menu;

	public MainSubView(MainActivity context) {
		super(context);
		this.parent = context;
		// The menu is a plain View that is not added to any layout here.
		this.menu = new View(context);
		// init runs from the constructor, so an override executes before the subclass's own field
		// initializers have run.
		init();
	}
	
	protected void init() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setOnMenuClickListener(OnClickListener onClickListener) {
		menu.setOnClickListener(onClickListener);
	}
	
	/**
	 * Does nothing by default.
	 */
	public void refresh() {
	}
	
}
