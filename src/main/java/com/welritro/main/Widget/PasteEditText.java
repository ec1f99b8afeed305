/*
 * Adds no behaviour to EditText and only has the XML inflation constructor, so it cannot be built
 * in code from a context alone.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input box.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
