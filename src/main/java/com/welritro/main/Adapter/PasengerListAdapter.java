/*
 * Lists Pasenger entries, passing a display mode to each PasengerListItem it creates, and reads
 * which passengers are chosen from each entry's own checked state. Callers can count checked
 * passengers, collect their json strings in list order, find one by travelerId, or mark passengers
 * checked by id.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Widget.PasengerListItem;

public class PasengerListAdapter extends BaseAdapter {
	Context context;
	Pasenger[] pasengerArray;
	int mode;
	
	public PasengerListAdapter(Context context, int mode) {
		this.context = context;
		pasengerArray = new Pasenger[0];
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return pasengerArray.length;
	}

	@Override
	public Pasenger getItem(int position) {
		return position < pasengerArray.length ? pasengerArray[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = new PasengerListItem(context, mode);
		((PasengerListItem)convertView).setPasenger(pasengerArray[position]);
		return convertView;
	}

	public void setPasengerArray(Pasenger[] array) {
		// Null keeps the current array but still refreshes the view.
		if(array != null)
			pasengerArray = array;
		notifyDataSetChanged();
	}
	
	public int getCheckedNum(){
		int num = 0;
		for (Pasenger passenger : pasengerArray) {
			if(passenger.isChecked())
				num++;
		}
		return num;
	}
	
	public String[] getCheckedStringList(){
		// The array is sized by a first counting pass, so checked state must stay unchanged
		// between the count and the fill or the sizes will not match.
		String[] jsonArray = new String[getCheckedNum()];
		int i = 0;
		for (Pasenger passenger : pasengerArray) {
			if(passenger.isChecked())
				jsonArray[i++] = passenger.json;
		}
		return jsonArray;
	}
	
	public Pasenger getPasengerByTravelerId(int travelerId) {
		for (Pasenger passenger : pasengerArray) {
			if(passenger.travelerId == travelerId)
				return passenger;
		}
		return null;
	}
	
	public void setPasengerCheckedById(int travelerId) {
		for (Pasenger pasenger : pasengerArray) {
			// Marks every passenger with this id, not just the first, and does not refresh the
			// view.
			if (pasenger.travelerId == travelerId)
				pasenger.setChecked(true);
		}
	}

	public int getChectedCount() {
		int count = 0;
		for (Pasenger pasenger : pasengerArray) {
			if (pasenger.isChecked())
				count++;
		}
		return count;
	}
}
