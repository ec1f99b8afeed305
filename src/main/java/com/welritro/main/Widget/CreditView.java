package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welritro.main.R;

/**
 * Guarantee information shown in a dialog when a CommonCreditView badge is tapped.
 */
public class CreditView extends LinearLayout {

	public CreditView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_credit_dialog, this);
	}
}
