/*
 * A row that shows one Pasenger as lastName/firstName and ID type followed by number, with a
 * delete control. The passenger is given to the constructor and shown right away, and there is no
 * setter to bind another one.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.R;

public class BookInfoPasengerView extends LinearLayout {
	private TextView id;
	private TextView name;
	private View delete;
	public Pasenger pasenger;

	public BookInfoPasengerView(Context context, Pasenger pasenger) {
		super(context);
		this.pasenger = pasenger;
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_booking_info_pasenger, this);
		delete = findViewById(R.id.BookingInfoPasengerViewDelete);
		name = (TextView) findViewById(R.id.BookingInfoPasengerViewName);
		id = (TextView) findViewById(R.id.BookingInfoPasengerViewId);
		name.setText(pasenger.lastName + "/" + pasenger.firstName);
		id.setText(pasenger.id_typeName + " " + pasenger.id_number);
		// The delete view's id is replaced by the traveler id, so a click handler added through
		// getDelete can read the traveler from the view's getId().
		delete.setId(pasenger.travelerId);
	}

	public View getDelete() {
		return delete;
	}
}
