/*
 * Row view for one traveler, showing the name as lastName/firstName and the document type with its
 * number. In mode 1, a check box toggles the Pasenger object's own checked flag. Because selection
 * lives on the Pasenger, it is restored when the row is rebound through setPasenger. Edit taps are
 * forwarded to the hosting context, which must implement EditPasengerable.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.MyInterface.EditPasengerable;
import com.welritro.main.R;

public class PasengerListItem extends LinearLayout {
	public TextView name;
	public TextView id;
	public ImageView checkBox;
	public View edit;
	private boolean check;
	private Pasenger pasenger;

	public PasengerListItem(Context context, int mode) {
		super(context);
		initView(mode);
	}

	private void initView(int mode){
		LayoutInflater.from(getContext()).inflate(R.layout.view_pasenger_list_item, this);
		
		name = (TextView) findViewById(R.id.PasengerListItemName);
		id = (TextView) findViewById(R.id.PasengerListItemId);
		checkBox = (ImageView) findViewById(R.id.PasengerListItemCheck);
		edit = findViewById(R.id.PasengerListItemEdit);
		if(mode == 1){
			checkBox.setVisibility(View.VISIBLE);
		}else {
			checkBox.setVisibility(View.GONE);
		}
		
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps before setPasenger are ignored; the image is redrawn from the flag after it
				// is flipped.
				if(pasenger != null){
					pasenger.setChecked(!pasenger.isChecked());
					setItemSelected(pasenger.isChecked());
				}
			}
		});
		
		edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditPasengerable)getContext()).editPasenger(pasenger.travelerId);
			}
		});
	}
	 
	public void setPasenger(Pasenger pasenger){
		this.pasenger = pasenger;
		name.setText(pasenger.lastName+"/"+pasenger.firstName);
		id.setText(pasenger.id_typeName+" "+pasenger.id_number);
		
		// Redraws the check image from the traveler's stored flag, so a rebound row shows that
		// traveler's own selection.
		setItemSelected(pasenger.isChecked());
	}
	private void setItemSelected(boolean selected){
		if(selected){
			checkBox.setImageResource(R.drawable.checkbox_checked);
		}else {
			checkBox.setImageResource(R.drawable.checkbox);
		}
	}
	 
	public boolean isChecked(){
		// Without a bound traveler, falls back to the check field, which is false unless it has
		// been set.
		return pasenger != null ? pasenger.isChecked() : check;
	}
	 
	public Pasenger getPasenger(){
		return pasenger;
	}
}
