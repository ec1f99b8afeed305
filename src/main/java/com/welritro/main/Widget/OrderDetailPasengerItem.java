/*
 * Shows one passenger row, inflating its layout into this LinearLayout and filling the name and ID
 * text views from a Pasenger.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.R;

public class OrderDetailPasengerItem extends LinearLayout {

	public OrderDetailPasengerItem(Context context) {
		super(context);
		initView();
	}

	TextView name, id;
	
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_order_detail_pasenger, this);
		name = (TextView) view.findViewById(R.id.OrderDetailPasengerItemName);
		id = (TextView) view.findViewById(R.id.OrderDetailPasengerItemId);
	}
	
	public void setPasenger(Pasenger pasenger)
	{
		if(pasenger != null)
		{
			// The name reads last name, slash, first name, and a null passenger leaves the earlier
			// text in place.
			name.setText(pasenger.lastName+"/"+pasenger.firstName);
			id.setText(pasenger.id_typeName+" "+pasenger.id_number);
		}
	}
}
