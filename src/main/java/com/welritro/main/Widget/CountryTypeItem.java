/*
 * Shows a CountryType's name and index label. The index block appears only when the caller passes
 * preIsEmpty as true, so the caller decides which rows carry it.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.CountryType;
import com.welritro.main.R;

public class CountryTypeItem extends LinearLayout {

	private TextView name;
	private View indexLayout;
	private TextView index;

	public CountryTypeItem(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_country_type_item, this);
		name = (TextView) findViewById(R.id.CountryTypeItemName);
		index = (TextView) findViewById(R.id.CountryTypeItemIndex);
		indexLayout = findViewById(R.id.CountryTypeItemIndexLayout);
	}

	public void setCountryType(CountryType ct, boolean preIsEmpty) {
		name.setText(ct.name);
		index.setText(ct.index);
		// Uses GONE rather than INVISIBLE so rows without the index take up no space.
		if (preIsEmpty) {
			indexLayout.setVisibility(View.VISIBLE);
		} else {
			indexLayout.setVisibility(View.GONE);
		}
	}

}
