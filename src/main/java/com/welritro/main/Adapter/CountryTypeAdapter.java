/*
 * Lists CountryType entries from a replaceable array that starts empty, and flags where a new
 * index group begins so each item can show its heading.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.CountryType;
import com.welritro.main.Widget.CountryTypeItem;

public class CountryTypeAdapter extends BaseAdapter {
	private Context context;
	private CountryType[] countryTypeArray;
	
	public CountryTypeAdapter(Context context) {
		this.context = context;
		this.countryTypeArray = new CountryType[0];
	}
	
	@Override
	public int getCount() {
		return countryTypeArray.length;
	}

	@Override
	public CountryType getItem(int position) {
		return countryTypeArray[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = new CountryTypeItem(context);
		// A heading shows on the first row and wherever the index differs, ignoring case, from the
		// previous row; e.g. indexes A, a, B give headings on rows 0 and 2.
		boolean showIndex = (position == 0)
				|| !countryTypeArray[position].index
						.equalsIgnoreCase(countryTypeArray[position - 1].index);
		((CountryTypeItem)convertView).setCountryType(countryTypeArray[position], showIndex);
		return convertView;
	}

	public void setCountryArray(CountryType[] countryTypeArray) {
		// Null is ignored, keeping the current array and skipping the refresh.
		if (countryTypeArray != null) {
			this.countryTypeArray = countryTypeArray;
			notifyDataSetChanged();
		}
	}
}
