/*
 * Shows the Weilver list cached for one tag in Constance.weilverList, followed by one load-more
 * footer row. Drawing that footer asks the owning MainTagWeilvListView to load more, and the
 * footer is hidden while the list is empty. The list can be swapped or cleared, and the create
 * times of its first and last entries can be read.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.Tag;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.Constance;
import com.welritro.main.Widget.LoadMoreView;
import com.welritro.main.Widget.MainListItem;
import com.welritro.main.Widget.MainTagWeilvListView;

import java.util.LinkedList;

public class MainTagListAdapter extends BaseAdapter {
	private Context context;
	LoadMoreView loadMoreView;
	private LinkedList<Weilver> list;
	public Tag tag;
	MainTagWeilvListView mainTagWeilvListView;
	/**
	 * 是否正在加载更多
	 */
	boolean canLoadMore = true, isLoading = false;
	
	public MainTagListAdapter(Context context, final MainTagWeilvListView mainTagWeilvListView, Tag tag) {
		this.mainTagWeilvListView = mainTagWeilvListView;
		this.tag = tag;
		this.context = context;
		loadMoreView = new LoadMoreView(context);
		list = Constance.weilverList.getList(tag.name);
	}
	
	@Override
	public int getCount() {
		// One extra row for the footer, so an empty list still reports a count of 1.
		return list.size() + 1;
	}

	@Override
	public Weilver getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled footer must not be reused as an item row, so a fresh MainListItem is built
		// when a data row receives the footer view.
		if(convertView == null || position < list.size() && convertView == loadMoreView)
			convertView = new MainListItem(context);
		if(position == list.size()){
			if(list.size() == 0){
				loadMoreView.setVisibility(View.GONE);
				canLoadMore = false;
			}else{
				mainTagWeilvListView.loadMore(loadMoreView);
				loadMoreView.setVisibility(View.VISIBLE);
				// canLoadMore takes the inverse of isLoading as it stands when the footer is
				// drawn.
				canLoadMore = !isLoading;
			}
			convertView = loadMoreView;
		}else
			((MainListItem)convertView).setWeilver(list.get(position));
		return convertView;
	}
	
	public void setWeilverList(LinkedList<Weilver> curWeilverList) {
		this.list = curWeilverList;
		notifyDataSetChanged();
	}
	
	public void resetLoadMore() {
		loadMoreView.setLoadMore();
	}
	
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
	
	public int getWeilverCount() {
		return list != null ? list.size() : 0;
	}
	
	public String getFirstCreateTime() {
		// Returns an empty string, not null, when the list is null or empty.
		return list != null && list.size() > 0 ? list.getFirst().createTime : "";
	}
	
	public String getLastCreateTime() {
		return list != null && list.size() > 0 ? list.getLast().createTime : "";
	}
}
