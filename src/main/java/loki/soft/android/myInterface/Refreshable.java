/*
 * Declares a pull-to-refresh container's contract: a listener, header and footer views, a mode and
 * a reset to rest. It also defines integer constants for load modes, pull direction and refresh
 * states.
 */
package loki.soft.android.myInterface;

import android.view.View;

public interface Refreshable {
	void setRefreshListener(RefreshListener refreshListener);
	void setTopView(View topView, int topMargin);
	void setBottomView(View bottomView);
	void setRefreshMode(int mode);
	static final int VIEWTOLOAD = 1;
	static final int CLICKTOLOAD = 0;
	
	static final int FROM_TOP = 0;
	static final int FROM_BOTTOM = 1;
	
	/**
	 * RefreshView stores one of these in its state field and moves between them during a touch
	 * gesture.
	 */
	static final int RELEASE_TO_REFRESH = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;
	static final int LOADING = 4;
	
	
	void returnInitState();

	public static interface RefreshListener{
		void onRefreshDone();
		void onRefresh();
		boolean onLoadMore();
		void onReload();
		void onReleaseToRefresh();
		void onPullToRefresh();
	}
}
