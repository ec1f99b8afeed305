/*
 * Feeds a list view with subscriptions held in two lists. refresh sorts each Subscribe into
 * overtimeList or subscribeList by isOverTime. The selectOvertime flag decides which list
 * getCount, getItem, getView, getSubscribe and remove work on, and showOvertimeList and
 * showSubscribedList flip that flag and redraw. Each removal path (delete, remove,
 * removeAllOvertime) reports the new sizes through OnLoadListener.onGetNum, subscribed count first
 * and overtime count second. removeAllOvertime also deletes the entries from the local database.
 */
package com.welritro.main.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welritro.main.DataType.Subscribe;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Util.Constance;
import com.welritro.main.Widget.SubscribeView;

import java.util.LinkedList;

public class SubscribeAdapter extends BaseAdapter {

	LinkedList<Subscribe> subscribeList = new LinkedList<Subscribe>();
	LinkedList<Subscribe> overtimeList = new LinkedList<Subscribe>();
	
	/**
	 * When true, the overtime list is the one shown and edited; false, the default, selects the
	 * subscribed list.
	 */
	boolean selectOvertime;
	Context context;
	private OnLoadListener onLoadListener;
	
	public SubscribeAdapter(Context context,	LinkedList<Subscribe> subscribeList) {
		this.context=context;
		// The delete listener routes to delete, which removes from whichever list is currently
		// shown.
		onDeleteListener=new OnDeleteListener(){
			@Override
			public void onDelete(Subscribe subscribe) 
			{
				delete(subscribe);
			}
		};
	}
	
	/**
	 * Matches by reference (==), not equals, so only the very object held in the list is removed,
	 * and only its first occurrence. If it is not in the shown list, nothing is removed, yet the
	 * counts are still reported.
	 */
	private void delete(Subscribe subscribe){
		
		if(selectOvertime){
			for(int i=0;i<overtimeList.size();i++){
				if(subscribe==overtimeList.get(i)){
					overtimeList.remove(i);
					break;
				}
			}
		}else{
			for(int i=0;i<subscribeList.size();i++){
				if(subscribe==subscribeList.get(i)){
					subscribeList.remove(i);
					break;
				}
			}
		}
		
		if(onLoadListener!=null)
			onLoadListener.onGetNum(subscribeList.size(), overtimeList.size());
	}

	@Override
	public int getCount() {
		return selectOvertime?overtimeList.size():subscribeList.size();
	}

	@Override
	public Subscribe getItem(int position) 
	{
		// A position at or past the end of the shown list yields null instead of throwing.
		if(selectOvertime){
			if(position<overtimeList.size()){
				return overtimeList.get(position);
			}
		}else{
			if(position<subscribeList.size()){
				return subscribeList.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Reuses the recycled row when one is passed in; a non-null convertView must be a
		// SubscribeView, since it is cast without a check.
		if(convertView==null){
			convertView=new SubscribeView(context);
		}
		if(selectOvertime){
			((SubscribeView)convertView).setSubscribe(overtimeList.get(position));
		}else{
			((SubscribeView)convertView).setSubscribe(subscribeList.get(position));
		}
		return convertView;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void showOvertimeList() {
		selectOvertime=true;
		notifyDataSetChanged();
	}

	public void showSubscribedList() {
		selectOvertime=false;
		notifyDataSetChanged();
	}

	/**
	 * Both lists are emptied before sorting, so each call replaces the contents rather than
	 * appending; with a null list both stay empty and no redraw is requested.
	 */
	public void refresh(LinkedList<Subscribe> list) {
		
		subscribeList.clear();
		overtimeList.clear();
		
		if(list!=null){
			for(Subscribe subscribe:list){
				
				if(subscribe.isOverTime()){
					overtimeList.add(subscribe);
				}else{
					subscribeList.add(subscribe);
				}
					
			}
			
			notifyDataSetChanged();
		}
	}

	
	public boolean overtimeListIsEmpty(){
		return overtimeList.isEmpty();
	}
	
	public boolean subscribeListIsEmpty(){
		return subscribeList.isEmpty();
	}
	
	public int getSubscribeListSize(){
		return subscribeList.size();
	}
	
	public int getOvertimeListSize(){
		return overtimeList.size();
	}

	public boolean isOvertime() {
		return selectOvertime;
	}

	
	public void removeAllOvertime(){
		// The old list is swapped out first, so the adapter already sees an empty overtime list
		// while the loop works through the detached entries.
		LinkedList<Subscribe> delSubscribe = overtimeList;
		overtimeList = new LinkedList<Subscribe>();

		StringBuffer sb = new StringBuffer();
		
		for(Subscribe subscribe:delSubscribe){
			// Each entry is deleted from the database by its dCity and mRouting pair.
			DatabaseManager.getDatabaseManager(context).delSubscribe(subscribe.dCity,subscribe.mRouting);
			sb.append(subscribe.uraid);
			sb.append(",");
		}

		// With two entries whose uraid are "a" and "b", sb holds "a,b," and the trailing comma is
		// cut to give "a,b". The toast shows only when logged out or when nothing was removed.
		if(sb.length()>0 && Constance.isLogin())
		{
			sb.deleteCharAt(sb.lastIndexOf(","));

		}else{
			Toast.makeText(context, "删除过期订阅成功", Toast.LENGTH_SHORT).show();
		}
		
		notifyDataSetChanged();
		
		if(onLoadListener!=null)
			onLoadListener.onGetNum(subscribeList.size(), overtimeList.size());
	}
	
	public Subscribe getSubscribe(int position){
		
    	// Same bounds rule as getItem: a position past the end gives null.
    	if(position<(selectOvertime?overtimeList.size():subscribeList.size())){
    		return selectOvertime?overtimeList.get(position):subscribeList.get(position);
    	}
    	
		return null;
	}
    
    public void remove(int position){

		// A position past the end removes nothing, but the list is still redrawn and the counts
		// reported.
		if(position<(selectOvertime?overtimeList.size():subscribeList.size())){
    		
			if(selectOvertime){
				overtimeList.remove(position);
			}else{
				subscribeList.remove(position);
			}
    	}
		
		notifyDataSetChanged();
		
		if(onLoadListener!=null)
			onLoadListener.onGetNum(subscribeList.size(), overtimeList.size());
	}

	/**
	 * Only the subscribed list is scanned; unread overtime entries do not count.
	 */
	public boolean hasUnViewed() {

		for(Subscribe subscribe:subscribeList){
			if(!subscribe.isReaded()){
				return true;
			}
		}
		return false;
	}

	
	OnDeleteListener onDeleteListener;
	public interface OnDeleteListener{
		public void onDelete(Subscribe subscribe);
	}
}
