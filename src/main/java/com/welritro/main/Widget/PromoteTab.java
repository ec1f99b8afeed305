/*
 * A LinearLayout subclass that can be built from XML; its init step adds no behavior.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PromoteTab extends LinearLayout{

	public PromoteTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{}
}
