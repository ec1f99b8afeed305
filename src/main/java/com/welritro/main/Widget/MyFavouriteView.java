package com.welritro.main.Widget;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;

/**
 * Favourites page of the main screen: one WeilverFavouriteItem per favourite kept in the local
 * database, reloaded each time the page is shown. Deleting a row removes it from the database.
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
		if (visibility == VISIBLE)
			refresh();
	}

	@Override
	public void refresh() {
		list.removeAllViews();
		for (FavouriteWeilver f : DatabaseManager.getDatabaseManager(parent).getFavouriteList()) {
			final WeilverFavouriteItem item = new WeilverFavouriteItem(parent);
			item.setFavouriteWeilver(f);
			item.setOnDeleteListener(new WeilverFavouriteItem.OnDeleteListener() {
				@Override
				public void onDelete(String wleid) {
					DatabaseManager.getDatabaseManager(parent).delFavourite(wleid);
					refresh();
				}
			});
			list.addView(item);
		}
		findViewById(R.id.MyFavouriteViewNoFavourited).setVisibility(list.getChildCount() == 0 ? VISIBLE : GONE);
	}
}
