/*
 * Single-line payment-screen entry showing a traveler as lastName/firstName. Passing null
 * collapses the row with GONE instead of showing empty text.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.R;

public class PayPasengerItem extends LinearLayout{
	private TextView name;
	public PayPasengerItem(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.item_pay_pasenger, this);
		name = (TextView) findViewById(R.id.PayActivityPasengerItemName);
	}
	public void setPasenger(Pasenger pasenger){
		if(pasenger != null){
			setVisibility(View.VISIBLE);
			name.setText(pasenger.lastName+"/"+pasenger.firstName);
		}else {
			setVisibility(View.GONE);
		}
	}
}
