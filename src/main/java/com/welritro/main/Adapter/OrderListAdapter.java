/*
 * Lists Order entries from a replaceable array that starts empty, binding each to a reused
 * OrderListItem.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.Order;
import com.welritro.main.Widget.OrderListItem;

public class OrderListAdapter extends BaseAdapter {
	Order[] orderList;
	Context context;
	 
	public OrderListAdapter(Context context) {
		this.context = context;
		orderList = new Order[0];
	}
	
	@Override
	public int getCount() {
		return orderList.length;
	}

	@Override
	public Order getItem(int position) {
		// No bounds check; out-of-range positions throw.
		return orderList[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = new OrderListItem(context);
		((OrderListItem)convertView).setOrder(orderList[position]);
		return convertView;
	}

	public void setOrderList(Order[] list) {
		// setOrderList and setOrderArray behave alike: null is ignored, otherwise the array is
		// replaced by reference and the view refreshed.
		if(list != null){
			orderList = list;
			notifyDataSetChanged();
		}
	}
	
	public void setOrderArray(Order[] orderArray) {
		if (orderArray != null) {
			orderList = orderArray;
			notifyDataSetChanged();
		}
	}
	
	public void clearList(){
		// Refreshes only when rows were shown, so clearing an empty list causes no redraw.
		if(getCount() > 0){
			orderList = new Order[0];
			notifyDataSetChanged();
		}
	}
}
