/*
 * Main-screen page listing the user's orders in a ListView backed by an OrderListAdapter. Each
 * call to setVisibility with VISIBLE reloads the list through refresh, and tapping a row opens
 * OrderDetailActivity for that order. refresh fetches through UserOrderList when logged in and
 * otherwise empties the adapter, so a logged-out user sees no rows.
 */
package com.welritro.main.Widget;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.OrderDetailActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Adapter.OrderListAdapter;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.UserOrderList;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

public class OrderListView extends MainSubView {

	public OrderListView(MainActivity context) {
		super(context);
	}

	private ListView listView;
	private OrderListAdapter adapter;

	@Override
	protected void init() {
		super.init();

		LayoutInflater.from(getContext())
				.inflate(R.layout.view_order_list, this);
		menu = findViewById(R.id.OrderListViewMenu);
		listView = (ListView) findViewById(R.id.OrderListViewListView);
		adapter = new OrderListAdapter(getContext());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// OrderListView.this.parent is the outer view's field, not the AdapterView
				// argument of the same name; request code 5 marks the detail launch.
				Intent intent = new Intent(OrderListView.this.parent,
						OrderDetailActivity.class);
				intent.putExtra("OrderId", adapter.getItem(position).orderId);
				OrderListView.this.parent.startActivityForResult(intent, 5);
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {

		// Every VISIBLE call reloads from the server, even when the view was already visible.
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			refresh();
		}
	}

	@Override
	public void refresh() {

		if (Constance.isLogin()) {
			((WeilverActivity) getContext()).showProgressDialog(null);
			UserOrderList api = new UserOrderList(getContext());
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String str) {
					// A delivered response with a nonzero retCode keeps the current rows and shows
					// the server's error message.
					if (((UserOrderList) api).retCode == 0) {
						adapter.setOrderArray(((UserOrderList) api).orderArray);

					} else {
						Toast.makeText(getContext(),
								((UserOrderList) api).error_msg,
								Toast.LENGTH_SHORT).show();
					}
					((WeilverActivity) getContext()).hideProgressDialog();
				}

				@Override
				public void onGetDataFailed(int errorCode, String str) {
					Toast.makeText(getContext(), str + "error" + errorCode,
							Toast.LENGTH_SHORT).show();
					// Error code 20005 also empties the list; other failures keep the rows already
					// shown.
					if (errorCode == 20005)
						adapter.clearList();
					((WeilverActivity) getContext()).hideProgressDialog();
				}
			});
			api.getData();
		} else {
			adapter.clearList();
		}
	}

}
