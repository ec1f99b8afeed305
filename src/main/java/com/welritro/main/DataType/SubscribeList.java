/*
 * Holds the in-memory list of Subscribe entries and keeps the flags in Constance in step with it.
 * refreshSubscribeList merges a new array into the list and reuses equal existing instances. It
 * then calls load to restore each entry's lastAlertWleid from SharedPreferences, sets alertNum,
 * and lets onListChanged recompute havNewSubscribe. save writes lastAlertWleid back under a key
 * built from dCity and mRouting. isInList, getSubscribe and delete match entries by routing and
 * arrival city.
 */
package com.welritro.main.DataType;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Util.Constance;

import java.util.LinkedList;

public class SubscribeList  {
	/**
	 * Public, and getList returns this same list, so changes made through either one skip
	 * onListChanged.
	 */
	public LinkedList<Subscribe> subscribeList = new LinkedList<Subscribe>();
	
	public void refreshSubscribeList(Context c, Subscribe[] list){
		// A null array leaves the list, the stored values and the flags untouched.
		if(list == null) return;
		
		// The current entries are copied first because the list is cleared before the new entries
		// are matched against the old ones.
		Subscribe[] temp = new Subscribe[subscribeList.size()];
		for(int i = 0; i < temp.length; i++){
			temp[i] = subscribeList.get(i);
		}
		subscribeList.clear();
		for(Subscribe s1 : list){
			// reuse the existing instance so its local state is kept
			for(Subscribe s2 : temp){
				if(s1.equals(s2)){
					s2.refresh(s1);
					s1 = s2;
					break;
				}
			}
			
			// An entry with no equal old instance is added as given. The order follows the new
			// array, and old entries that are not in it are dropped.
			subscribeList.add(s1);
		}
		
		// A stored lastAlertWleid replaces the value on the entry, and an entry with no stored key
		// keeps its own value.
		load(c);
		
		// alertNum follows the list size, e.g. 3 after merging a 3-entry array.
		Constance.alertNum = size();
		onListChanged();
	}
	
	public int size(){
		return subscribeList.size();
	}
	
	public Subscribe get(int pos){
		return subscribeList.get(pos);
	}
	
	/**
	 * Matches on routing and arrival city name, and a null Weilver gives false.
	 */
	public boolean isInList(Weilver w){
		if(w != null){
			String arriveCity = w.dCityName;
			String routing = w.mRouting;
			for(Subscribe s: subscribeList){
				if(s.mRouting.equals(routing)){
					if(s.dCity.equals(arriveCity)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void remove(Subscribe s){
		subscribeList.remove(s);
		onListChanged();
	}
	
	private void onListChanged(){
		// havNewSubscribe becomes true as soon as one entry is unread. It is set false only when
		// the loop reaches the last entry with every entry read, or when the list is empty.
		if(!subscribeList.isEmpty()){
			for(int i = 0; i < subscribeList.size(); i++){
				if(!subscribeList.get(i).isReaded()){
					Constance.havNewSubscribe = true;
					break;
				}else if(i == subscribeList.size() - 1){
					Constance.havNewSubscribe = false;
				}
			}
		}else{
			Constance.havNewSubscribe = false;
		}
	}
	
	public void save(Context c){
		// Nothing is written for an empty list, so values from an earlier save remain.
		if(subscribeList.size() > 0){
			SharedPreferences process = null;
			if(Constance.isLogin()){
				process = c.getSharedPreferences(Constance.userUid, 0);
			}else{
				process = c.getSharedPreferences("UNLOGIN", 0);
			}
			
			SharedPreferences.Editor e = process.edit();
			for(Subscribe s : subscribeList){
				// The key is dCity, mRouting and dCity joined with dashes, e.g. city X and routing
				// R give X-R-X. load reads the same key.
				e.putString(s.dCity+"-"+s.mRouting+"-"+s.dCity, s.lastAlertWleid);
			}
			e.commit();
		}
	}

	/**
	 * When logged in, the preference file is chosen by the first entry's uid, otherwise the shared
	 * UNLOGIN file is used.
	 */
	public void load(Context c){
		if(subscribeList.size() > 0){
			SharedPreferences process = null;
			if(Constance.isLogin()){
				process = c.getSharedPreferences(subscribeList.get(0).uid, 0);
			}else{
				process = c.getSharedPreferences("UNLOGIN", 0);
			}
			
			String wleid = null;
			for(Subscribe s : subscribeList){
				wleid = process.getString(s.dCity+"-"+s.mRouting+"-"+s.dCity, s.lastAlertWleid);
				s.lastAlertWleid = wleid;
			}
		}
	}
	
	public void clear(){
		subscribeList.clear();
		onListChanged();
	}
	
	/**
	 * An id that resolves to a null Weilver gives false.
	 */
	public boolean isInList(String wleid) {
		Weilver w = Constance.weilverList.getWeilver(wleid);
		return isInList(w);
	}

	public LinkedList<Subscribe> getList() {
		return subscribeList;
	}
	
	/**
	 * The database list is copied into an array so it can go through refreshSubscribeList. A null
	 * or empty result changes nothing.
	 */
	public void loadLocalList(Context context){
		DatabaseManager dm = DatabaseManager.getDatabaseManager(context);
		LinkedList<Subscribe> list = dm.getSubscribeList();
		if(list == null)return;
		Subscribe[] array = new Subscribe[list.size()];
		for(int i = 0; i < list.size(); i++){
			array[i] = list.get(i);
		}
		if(array.length > 0){
			refreshSubscribeList(context,array);
		}
	}
	
	public static SubscribeList buildSubscribeList(){
		Constance.subscribeList = new SubscribeList();
		return null;
	}
	
	/**
	 * Returns the first entry with equal arrival city and routing, or null. Both arguments must be
	 * non-null.
	 */
	public Subscribe getSubscribe(String arrive,String routing){
		for(Subscribe s : subscribeList){
			if(arrive.equals(s.dCity)){
				if(routing.equals(s.mRouting)){
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first entry that matches s by routing and city, compared by value rather
	 * than identity. havNewSubscribe is left as it was.
	 */
	public void delete(Subscribe s){
		for(int i = 0; i < subscribeList.size(); i++){
			if(s.mRouting.equals(subscribeList.get(i).mRouting)){
				if(s.dCity.equals(subscribeList.get(i).dCity)){
					subscribeList.remove(i);
					break;
				}
			}
		}
	}
	
}
