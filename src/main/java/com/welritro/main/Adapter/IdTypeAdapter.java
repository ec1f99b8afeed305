/*
 * Lists IdType entries from a replaceable array that starts empty, binding each to a reused
 * IdTypeItem.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.IdType;
import com.welritro.main.Widget.IdTypeItem;

public class IdTypeAdapter extends BaseAdapter {
	private Context context;
	private IdType[] idTypeArray;
	
	public IdTypeAdapter(Context context) {
		this.context = context;
		this.idTypeArray = new IdType[0];
	}
	
	@Override
	public int getCount() {
		return idTypeArray.length;
	}

	@Override
	public IdType getItem(int position) {
		// No bounds check: a position outside the array throws.
		return idTypeArray[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not distinguish rows.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new IdTypeItem(context);
		}
		((IdTypeItem)convertView).setIdType(idTypeArray[position]);
		return convertView;
	}

	public void setIdTypeArray(IdType[] idTypeArray) {
		// A null array is ignored and triggers no refresh.
		if(idTypeArray != null){
			this.idTypeArray = idTypeArray;
			notifyDataSetChanged();
		}
	}
}
