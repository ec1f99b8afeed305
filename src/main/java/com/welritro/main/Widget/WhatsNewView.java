package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welritro.main.R;

/**
 * Dialog content listing what is new in this version. The caller sets both buttons' actions.
 */
public class WhatsNewView extends LinearLayout {

	public WhatsNewView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_whats_new, this);
	}

	public View getCancelButton() {
		return findViewById(R.id.WhatsNewViewCancel);
	}

	public View getOkButton() {
		return findViewById(R.id.WhatsNewViewOk);
	}
}
