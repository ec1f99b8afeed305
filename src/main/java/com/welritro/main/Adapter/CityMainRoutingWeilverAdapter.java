/*
 * Feeds a list view with CityMainRouting entries held in an in-memory linked list, drawing each
 * through a reused CityListItem that also receives the entry's one-based rank.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.CityMainRouting;
import com.welritro.main.Widget.CityListItem;

import java.util.LinkedList;

public class CityMainRoutingWeilverAdapter extends BaseAdapter {
	
	LinkedList<CityMainRouting> lineList = new LinkedList<CityMainRouting>();
	Context context;
	
	public CityMainRoutingWeilverAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return lineList.size();
	}

	@Override
	public CityMainRouting getItem(int position) {
		// Positions past the end return null instead of throwing.
		return position < lineList.size() ? lineList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = new CityListItem(getContext());
		((CityListItem) convertView).setMainRouting(lineList.get(position), position + 1);
		return convertView;
	}

	private Context getContext(){
		return this.context;
	}
}
