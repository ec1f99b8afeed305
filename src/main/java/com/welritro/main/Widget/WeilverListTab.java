/*
 * Hosts a pull-to-refresh list of Weilver rows fed from the shared Constance.weilverList, with a
 * DonkeyHead view placed on top. init inflates the layout and then finds views, configures the
 * list and attaches click listeners, in that order, because the later steps use the views found
 * first. A refresh waits one second on a background thread and then posts a message that returns
 * the list to its initial state. The adapter reads the global list on every call, rebinding
 * recycled WeilverItem rows.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.main.DataType.Weilver;
import com.welritro.main.DataType.WeilverList;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import loki.soft.android.myInterface.Refreshable;
import loki.soft.android.widget.RefreshListView;

public class WeilverListTab extends LinearLayout implements
		android.view.View.OnClickListener {
	public WeilverAdapter weilverListAdapter;
	View bLocation;
	View bPersonalCenter;
	TextView locationName;
	RefreshListView weilverList;

	public WeilverListTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.tab_weilver, this);
		findView();
		setView();
		setListener();
	}

	private void findView() {
		bLocation = findViewById(R.id.tab_weilver_button_location);
		bPersonalCenter = findViewById(R.id.tab_weilver_button_personalcenter);
		locationName = (TextView) findViewById(R.id.tab_weilver_text_locationName);
		weilverList = (RefreshListView) findViewById(R.id.tab_weilver_list);
	}

	private void setView() {
		//添加顶上的驴头
		DonkeyHead donkey = new DonkeyHead(getContext());
		weilverList.setTopView(donkey, 0);
		weilverListAdapter = new WeilverAdapter();
		weilverList.setAdapter(weilverListAdapter);
		
		weilverList.setRefreshListener(new Refreshable.RefreshListener() {
			@Override	
			public void onReload() {

			}
			@Override	
			public void onRefresh() {
				// Created inside onRefresh, which runs on the UI thread, so handleMessage runs
				// there too and returnInitState can touch the views.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						weilverList.returnInitState();
					}
				};
				// The thread only sleeps one second before signalling the handler; an interrupt
				// just sends the message early.
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendMessage(new Message());
					}
				}.start();
			}

			@Override
			public boolean onLoadMore() {
				return true;
			}

			@Override
			public void onReleaseToRefresh() {
			}

			@Override
			public void onPullToRefresh() {
			}

			@Override
			public void onRefreshDone() {
			}
		});
	}

	private void setListener() {
		bLocation.setOnClickListener(this);
		bPersonalCenter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Holds no data of its own: count and items come from Constance.weilverList on every call.
	 */
	public class WeilverAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Creates an empty list lazily, so a null global list shows zero rows.
			if (Constance.weilverList == null) {
				Constance.weilverList = new WeilverList();
			}
			return Constance.weilverList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null.
			if (Constance.weilverList != null && position < Constance.weilverList.size()) {
				return Constance.weilverList.getWeilver(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and rebound with setWeilver, which resets every field it
			// shows.
			if (convertView == null) {
				convertView = new WeilverItem(getContext());
			}
			((WeilverItem) convertView).setWeilver((Weilver) getItem(position));
			return convertView;
		}
	}

}
