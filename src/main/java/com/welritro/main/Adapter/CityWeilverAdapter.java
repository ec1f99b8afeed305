/*
 * Adapts a caller-supplied list of Weilver routes for a list view, drawing each through a reused
 * WeilverItem and logging a view statistic for every row drawn. Vote, favourite and count updates
 * find the entry by wleid, change it in place and refresh. Every refresh first re-derives each
 * entry's favourited flag from Constance.favouriteList, so when that shared list exists it
 * overrides any isFavourited set directly. An optional listener runs whenever the last row is
 * drawn.
 */
package com.welritro.main.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritro.main.DataType.VoteGood;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.WeilverItem;

import java.util.LinkedList;

public class CityWeilverAdapter extends BaseAdapter {
	public int titleImage;
	public String titleText;
	public LinkedList<Weilver> weilverList;
	Activity activity;
	
	/**
	 * The list is kept by reference, so later changes made through either the caller or this
	 * adapter are seen by both.
	 */
	public CityWeilverAdapter(Activity activity, LinkedList<Weilver> data) {
		this.activity = activity;
		this.weilverList = data;
		titleImage = R.drawable.pic_list;
		titleText = "为您推荐精彩线路";
	}

	@Override
	public int getCount() {
		return weilverList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < weilverList.size() ? weilverList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = new WeilverItem(activity);
		Weilver weilver = weilverList.get(position);
		((WeilverItem) convertView).setWeilver(weilver);
		
		if(weilver != null)
			WeilverStatistics.onEvent(activity, "view", String.valueOf(weilver.getRoute()) + weilver.wleid);
		
		// Runs each time the last row is bound, including redraws, so the listener can fire
		// several times for the same end of list.
		if(position == getCount() - 1 && lastItemShowListener != null)
			lastItemShowListener.run();
		
		return convertView;
	}
	
	public void setVoted(String wleid, int voteGood){
		for (int i = 0; i < weilverList.size(); i++) {
			// Only the first entry with a matching wleid is updated; the loop stops there.
			if(weilverList.get(i).wleid.equals(wleid)){
				weilverList.get(i).isVoted = true;
				weilverList.get(i).voteGood = voteGood;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void setVoteGood(String wleid, int voteGod){
		for (int i = 0; i < weilverList.size(); i++) {
			if(weilverList.get(i).wleid.equals(wleid)){
				weilverList.get(i).voteGood = voteGod;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void removeAll(){
		weilverList.clear();
		notifyDataSetChanged();
	}

	public void updateVoteGood(VoteGood[] voteGoodArray){
		// Null or empty input returns without a refresh.
		if (voteGoodArray == null || voteGoodArray.length <= 0) return;
		for(int i = 0 ; i < getCount() ; i++){
			for(int j = 0 ; j < voteGoodArray.length ; j++){
				// Each entry takes its counts from the first array element with the same wleid;
				// entries with no match keep their values.
				if(((Weilver) getItem(i)).wleid.equals(voteGoodArray[j].wleid)){
					((Weilver) getItem(i)).voteGood = voteGoodArray[j].vote_good;
					((Weilver) getItem(i)).favouriteCount = voteGoodArray[j].favouriteCount;
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	public void setFavourited(String wleid, boolean favourited, int favouriteCount){
		for (int i = 0; i < weilverList.size(); i++) {
			if(weilverList.get(i).wleid.equals(wleid)){
				weilverList.get(i).isFavourited = favourited;
				weilverList.get(i).favouriteCount = favouriteCount;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public String getFirstCreateTime() {
		return weilverList != null && weilverList.size() > 0 ? weilverList.get(0).createTime : null;
	}
	@Override
	public void notifyDataSetChanged() {
		/**
		 * 判断是否在已收藏列表中
		 */
		if(weilverList != null && Constance.favouriteList != null){
			for (Weilver wle : weilverList) {
				wle.isFavourited = false;
				for (String wleid : Constance.favouriteList) {
					if(wleid.equals(wle.wleid)){
						wle.isFavourited = true;
						break;
					}
				}
			}
		}
		super.notifyDataSetChanged();
	};
	public interface LastItemShowListener {
		public void run();
	}
	public LastItemShowListener lastItemShowListener;
}
