/*
 * Both sources lead into show: refresh asks FavouritesApi for a logged-in user, or PageRequest
 * with the local database's wleids for a guest. show rebuilds every row. Each row's delete ends in
 * deleted, which removes the local record and calls refresh, so the list is fetched again rather
 * than edited in place.
 */
package com.welritro.main.Widget;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.DeleteFavouriteApi;
import com.welritro.main.Page.FavouritesApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;

/**
 * Favourites page of the main screen: one WeilverFavouriteItem per favourite, filled from its deal
 * and reloaded each time the page is shown. A guest's favourites are the ones kept in the local
 * database, a logged-in user's the ones kept on the server. Deleting a row removes it from the
 * server (logged in) and from the database.
 */
public class MyFavouriteView extends MainSubView {
	LinearLayout list;

	public MyFavouriteView(MainActivity context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		LayoutInflater.from(getContext()).inflate(R.layout.view_my_favourite, this);
		menu = findViewById(R.id.MyFavouriteViewMenu);
		list = (LinearLayout) findViewById(R.id.MyFavouriteViewListView);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible reloads the page, so favourites added elsewhere appear.
		if (visibility == VISIBLE)
			refresh();
	}

	@Override
	public void refresh() {
		if (Constance.isLogin()) {
			final FavouritesApi api = new FavouritesApi(parent);
			api.setOnGetDataListener(new OnGetDataListener() {
				@Override
				public void onGetDataSuccess(API a, String data) {
					show(api.favouriteList);
				}

				// On failure the rows already shown stay as they are.
				@Override
				public void onGetDataFailed(int errorCode, String reason) {
				}
			});
			api.getData();
		} else {
			StringBuilder wleids = new StringBuilder();
			// Joins the wleids with commas and no leading comma, for example "12,34,57". An empty
			// database gives an empty string.
			for (FavouriteWeilver f : DatabaseManager.getDatabaseManager(parent).getFavouriteList())
				wleids.append(wleids.length() == 0 ? "" : ",").append(f.wleid);
			PageRequest.getFavouriteWeilvDTime(wleids.toString(), new MyHandler(new PageRequest.SuccessCallback() {
				@Override
				public void success() {
					// The result is read from Constance.getFavouriteWeilvDTime, not handed to the
					// callback.
					show(Constance.getFavouriteWeilvDTime.favouriteList);
				}
			}, null));
		}
	}

	private void show(FavouriteWeilver[] favourites) {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		list.removeAllViews();
		for (FavouriteWeilver f : favourites) {
			final WeilverFavouriteItem item = new WeilverFavouriteItem(parent);
			item.setFavouriteWeilver(f);
			item.setOnDeleteListener(new WeilverFavouriteItem.OnDeleteListener() {
				@Override
				public void onDelete(final String wleid) {
					// A guest's favourite exists only in the local database, so no server call is
					// made.
					if (!Constance.isLogin()) {
						deleted(wleid);
						return;
					}
					DeleteFavouriteApi api = new DeleteFavouriteApi(parent);
					api.setWleid(wleid);
					api.setOnGetDataListener(new OnGetDataListener() {
						@Override
						public void onGetDataSuccess(API a, String data) {
							// The local delete and the reload happen only after the server
							// confirms. On failure the row remains.
							deleted(wleid);
						}

						@Override
						public void onGetDataFailed(int errorCode, String reason) {
						}
					});
					api.getData();
				}
			});
			list.addView(item);
		}
		// The "no favourites" view shows only when no rows were added.
		findViewById(R.id.MyFavouriteViewNoFavourited).setVisibility(list.getChildCount() == 0 ? VISIBLE : GONE);
	}

	private void deleted(String wleid) {
		// The local record is also removed for a logged-in user, so the database stays in step
		// with the server.
		DatabaseManager.getDatabaseManager(parent).delFavourite(wleid);
		refresh();
	}
}
