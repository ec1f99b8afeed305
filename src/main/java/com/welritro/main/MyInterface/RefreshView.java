/*
 * Contract for a view that refreshes when pulled at the top and loads more at the bottom. It has
 * state constants, a nested listener for each refresh state change, setters for the top and bottom
 * views and the refresh mode, and a reset to the default state.
 */
package com.welritro.main.MyInterface;

import android.view.View;

public interface RefreshView {
	/**
	 * Values repeat across groups (FROM_TOP, CLICKTOLOAD and RELEASE_To_REFRESH are all 0), so a
	 * value only has meaning next to constants of its own group.
	 */
	static final int FROM_TOP = 0;
	static final int FROM_BUTTOM = 1;
	static final int CLICKTOLOAD = 0;
	static final int VIEWTOLOAD = 1;
	static final int PULL_To_REFRESH = 1;
	static final int RELEASE_To_REFRESH = 0;
	static final int DONE = 3;
	static final int REFRESHING = 2;
	static final int LOADING = 4;

	public static interface RefreshListener {
		public void onReleaseToRefresh();

		public void onPullToRefresh();

		public void onRefreshing();

		public void onDone();
		public void onRefresh();
	}

	public void setRefreshListener(RefreshListener listener);

	public void setButtomView(View buttomView);

	public void setTopView(View topView, float normalHeight);
	

	public void setRefreshMode(int mode);
	
	public void setDefault();

}
