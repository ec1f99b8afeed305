/*
 * Keeps one main list of Weilver records plus named sub-lists in listMap, and getList(tag) creates
 * each sub-list empty on its first request. Records are matched by wleid. Adding a known id
 * re-parses the existing main-list object from the new one and copies list-level fields to every
 * sub-list entry with that id, while a new id is appended to the main list. The two-argument add
 * methods register a record in the main list first, then put it into the given sub-list only if
 * its id is not there yet.
 */
package com.welritro.main.DataType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class WeilverList {

	private Map<String, LinkedList<Weilver>> listMap = new HashMap<String, LinkedList<Weilver>>();

	private LinkedList<Weilver> list = new LinkedList<Weilver>();

	public Tag[] tagList;

	/**
	 * A null list clears the current one; otherwise the caller's list object becomes the main
	 * list, so changes made through either reference are shared.
	 */
	public void setWeilverList(LinkedList<Weilver> list) {
		if (list == null) {
			this.list.clear();
			return;
		} else {
			this.list = list;
		}
	}

	public void addWeilver(Weilver wle) {
		// isInList returns -2 for a null record, so adding null does nothing.
		int index = isInList(wle, list);
		if (index == -1) {
			list.add(wle);
		} else if (index > -1) {
			Weilver weilver = list.get(index);
			weilver.updateWeilver(wle);
			updateSubListWeilverInfo(weilver);
		}
	}

	private void updateSubListWeilverInfo(Weilver weilver) {
		Set<String> nameArray = listMap.keySet();
		for (String name : nameArray) {
			LinkedList<Weilver> list = listMap.get(name);
			for (int i = 0; i < list.size(); i++) {
				if (weilver.wleid.equals(list.get(i).wleid)) {
					list.get(i).updateListInfo(weilver);
				}
			}
		}
	}

	/**
	 * Returns the first index with the same wleid, -1 when none matches and -2 when wle is null;
	 * wle.wleid must be non-null for equals to run.
	 */
	private int isInList(Weilver wle, LinkedList<Weilver> weilverList) {
		if (wle != null) {
			for (int i = 0; i < weilverList.size(); i++) {
				if (wle.wleid.equals(weilverList.get(i).wleid)) {
					return i;
				}
			}
			return -1;
		}
		return -2;
	}

	public LinkedList<Weilver> getList() {
		return list;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public Weilver getFirst() {
		return list.getFirst();
	}

	public int size() {
		return list.size();
	}

	public Weilver getWeilver(int position) {
		return list.get(position);
	}

	public void addWeilver(LinkedList<Weilver> weilverList, Weilver weilver) {
		addWeilver(weilver);
		if (isInList(weilver, weilverList) == -1) {
			weilverList.add(weilver);
		}
	}

	public void clearFollowdList() {
	}

	public void addLast(LinkedList<Weilver> weilverList, Weilver wle) {
		addWeilver(wle);
		if (isInList(wle, weilverList) == -1) {
			weilverList.addLast(wle);
		}
	}

	public void addFirst(LinkedList<Weilver> weilverList, Weilver wle) {
		addWeilver(wle);
		if (isInList(wle, weilverList) == -1) {
			weilverList.addFirst(wle);
		}
	}

	/**
	 * 获取列表中第一个攻略的发布时间
	 */
	public String getFirstRecommandCreateTime() {
		LinkedList<Weilver> tempList = list;
		if (tempList != null && !tempList.isEmpty()) {
			return tempList.getFirst().createTime;
		}
		return "";
	}

	public String getFirstFollowedCreateTime() {
		LinkedList<Weilver> tempList = list;
		if (tempList != null && !tempList.isEmpty()) {
			return tempList.getFirst().createTime;
		}
		return "";
	}

	/**
	 * Linear search that returns null when no record has this wleid.
	 */
	public Weilver getWeilver(String wleid) {
		Weilver weilver = null;
		for (Weilver weilver2 : list) {
			if (weilver2.wleid.equals(wleid)) {
				weilver = weilver2;
				break;
			}
		}
		return weilver;
	}

	public void updateWeilver(String wleid, Weilver weilver) {
		if (wleid == null || weilver == null) {
			return;
		}
		Weilver w = getWeilver(wleid);
		if (w != null) {
			w.updateWeilver(weilver);
		} else {
			addWeilver(weilver);
		}
	}

	/**
	 * Sub-lists are emptied but their keys stay, so getList returns the same list objects
	 * afterwards.
	 */
	public void clear() {
		this.list.clear();
		Set<String> nameArray = listMap.keySet();
		for (String name : nameArray) {
			LinkedList<Weilver> list = listMap.get(name);
			list.clear();
		}
	}

	public LinkedList<Weilver> getList(String tag) {
		LinkedList<Weilver> list = listMap.get(tag);
		if (list == null) {
			list = new LinkedList<Weilver>();
			listMap.put(tag, list);
		}
		return list;
	}

	/**
	 * Appends the array as given with no wleid check, so duplicates can enter the main list.
	 */
	public void addWeilver(Weilver[] weilvers) {
		if (weilvers != null) {
			for (int i = 0; i < weilvers.length; i++) {
				list.add(weilvers[i]);
			}
		}
	}

	/**
	 * Empties every sub-list whose key differs from name and keeps all keys.
	 */
	public void clearSubListExcept(String name) {
		Set<String> nameArray = listMap.keySet();
		for (String name2 : nameArray) {
			if (!name2.equals(name)) {
				LinkedList<Weilver> list = listMap.get(name2);
				list.clear();
			}
		}
	}

	public class SubList {
		int screen; // 此List用于标记哪个分屏的记录
		String month; // 此List属于哪个月份
		boolean isFollowed; // 此List是否为排序模块的List
		LinkedList<Weilver> list;
		
	}

}
