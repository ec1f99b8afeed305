/*
 * Represents a subscription to a departure city and routing over a list of travel months, built
 * from server JSON or from a wleid and a "year-month" list. Three wleid markers (latest, last
 * viewed, last alerted) decide whether it is read and whether a notification should fire; refresh
 * updates them from a fresher copy and setAlertWleid records an alert. delete removes the server
 * record, and deleteLocal removes the database row and list entry.
 */
package com.welritro.main.DataType;

import android.content.Context;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.Page.API;
import com.welritro.main.Page.DelAlertApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Util.Constance;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subscribe {
	public String uraid;
	String uid;
	public String dCity;
	public String dCityCn;
	public String mRouting;
	public String mRoutingCn;
	public String lastViewedWleid, lastWleid;
	public String subscribeTime;
	public String lastAlertWleid;

	/**
	 * Both constructors leave dtimeList non-null, empty when no months are given; the display and
	 * expiry code expects it in ascending order.
	 */
	DTime[] dtimeList;

	public static class DTime {
		public int year;
		public int month;

		public DTime(JSONObject jsonObject) {
			year = jsonObject.optInt("year");
			month = jsonObject.optInt("month");
		}

		public DTime() {
			super();
		}

		public String toString() {
			return year + "-" + month;
		}
	}

	/**
	 * jsonObject must be non-null. lastAlertWleid starts at the viewed wleid, so a newly loaded
	 * subscription alerts only for a wleid the user has not seen.
	 */
	public Subscribe(JSONObject jsonObject) {
		super();
		uraid = jsonObject.optString("uraid");
		uid = jsonObject.optString("uid");
		dCity = jsonObject.optString("dcity");
		dCityCn = jsonObject.optString("dcitycn");
		mRouting = jsonObject.optString("mrouting");
		mRoutingCn = jsonObject.optString("mroutingcn");
		lastViewedWleid = jsonObject.optString("lastviewedwleid");
		lastWleid = jsonObject.optString("latestwleid");
		lastAlertWleid = lastViewedWleid;
		JSONArray jsonArray = jsonObject.optJSONArray("dtimelist");
		if (jsonArray != null) {
			dtimeList = new DTime[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				dtimeList[i] = new DTime(jsonArray.optJSONObject(i));
			}
		} else {
			dtimeList = new DTime[0];
		}
	}

	/**
	 * The one wleid value fills uid, uraid and all three markers, so a freshly built object counts
	 * as read and does not alert.
	 */
	public Subscribe(String wleid, String subscribeTime) {
		super();
		this.uid = wleid;
		this.uraid = wleid;
		this.lastWleid = wleid;
		this.lastViewedWleid = wleid;
		this.lastAlertWleid = wleid;
		this.subscribeTime = subscribeTime;
		dtimeList = new DTime[0];
		if (subscribeTime != null) {
			// Each comma piece such as "Y-3" splits into year and month; a piece without exactly
			// one dash keeps year and month 0, and a non-numeric part makes parseInt throw.
			String[] dtimes = subscribeTime.split(",");
			if (dtimes != null) {
				dtimeList = new DTime[dtimes.length];
				for (int i = 0; i < dtimes.length; i++) {
					dtimeList[i] = new DTime();
					String[] time = dtimes[i].split("-");
					if (time != null && time.length == 2) {
						dtimeList[i].year = Integer.parseInt(time[0]);
						dtimeList[i].month = Integer.parseInt(time[1]);
					}
				}
			}
		}
	}

	public void setAlertWleid(String wleid) {
		lastAlertWleid = wleid;
	}

	/**
	 * Within one year, three or more consecutive months print as a range and anything else as a
	 * comma list: 3,4,5 gives "3-5", while 3,5 or 3,4 stay listed. Across years each same-year run
	 * is printed that way before the next year label, so Y-11, Y-12, Y+1-1, Y+1-2, Y+1-3 gives
	 * "Y年11,12月,Y+1年1-3月出发". An empty list gives "".
	 */
	public CharSequence getShowTime() {
		StringBuffer sb = new StringBuffer();
		if (dtimeList.length > 0) {
			if (dtimeList.length == 1) {
				sb.append(dtimeList[0].year);
				sb.append("年");
				sb.append(dtimeList[0].month);
				sb.append("月出发");
			} else {
				// Only the first and last years are compared here, and December followed by
				// January never counts as consecutive.
				if (dtimeList[0].year == dtimeList[dtimeList.length - 1].year) {
					sb.append(dtimeList[0].year);
					sb.append("年");
					boolean isMtoM = true;
					for (int i = 1; i < dtimeList.length; i++) {
						if (dtimeList[i].month != dtimeList[i - 1].month + 1) {
							isMtoM = false;
							break;
						}
					}
					if (isMtoM && dtimeList.length >= 3) {
						sb.append(dtimeList[0].month);
						sb.append("-");
						sb.append(dtimeList[dtimeList.length - 1].month);
						sb.append("月出发");
					} else {
						for (int i = 0; i < dtimeList.length - 1; i++) {
							sb.append(dtimeList[i].month);
							sb.append(",");
						}
						sb.append(dtimeList[dtimeList.length - 1].month);
						sb.append("月出发");
					}
				} else {
					sb.append(dtimeList[0].year);
					sb.append("年");
					int i = 1, last = 0, start = 0;
					last = dtimeList[0].year;
					boolean isMtoM = true;
					for (; i < dtimeList.length; i++) {
						if (last == dtimeList[i].year) {
							if (dtimeList[i].month != dtimeList[i - 1].month + 1) {
								isMtoM = false;
							}
						} else {
							if (isMtoM && i - start >= 3) {
								sb.append(dtimeList[start].month);
								sb.append("-");
								sb.append(dtimeList[i - 1].month);
								sb.append("月,");
								sb.append(dtimeList[i].year);
								sb.append("年");
								isMtoM = true;
								start = i;
							} else {
								for (int j = start; j <= i - 1; j++) {
									sb.append(dtimeList[j].month);
									if (j != i - 1) {
										sb.append(",");
									}
								}
								sb.append("月,");
								sb.append(dtimeList[i].year);
								sb.append("年");
								isMtoM = true;
								start = i;
							}
							last = dtimeList[i].year;
						}
					}
					if (isMtoM && i - start >= 3) {
						sb.append(dtimeList[start].month);
						sb.append("-");
						sb.append(dtimeList[i - 1].month);
						sb.append("月出发");
					} else {
						for (int j = start; j < dtimeList.length; j++) {
							sb.append(dtimeList[j].month);
							if (j != dtimeList.length - 1) {
								sb.append(",");
							}
						}
						sb.append("月");
						sb.append("出发");
					}
				}
			}
		}
		return sb.toString();
	}

	public CharSequence getShowRouting() {
		// A null dCityCn or mRoutingCn appears as "null"; the text reads as a round trip out from
		// the departure city and back.
		return new StringBuilder(String.valueOf(dCityCn)).append("-").append(mRoutingCn)
				.append("-").append(dCityCn).toString();
	}

	/**
	 * Only the last entry is checked, as the latest month. The subscription is over once that
	 * month has passed: a last month equal to the current one is not over, and one earlier is. An
	 * empty list counts as over.
	 */
	public boolean isOverTime() {
		if (dtimeList.length == 0) {
			return true;
		}
		Date date = new Date(System.currentTimeMillis());
		int now_year = date.getYear() + 1900;
		int now_month = date.getMonth() + 1;
		int last_month = dtimeList[dtimeList.length - 1].month;
		int last_year = dtimeList[dtimeList.length - 1].year;
		return last_year > now_year ? false : last_year < now_year ? true
				: last_month < now_month;
	}

	public boolean isReaded() {
		return !hasWleid() || lastWleid.equals(lastViewedWleid);
	}

	public boolean hasWleid() {
		// The literal "null", "0" and "" all mean no wleid; lastWleid must be non-null.
		return !lastWleid.equals("null") && !lastWleid.equals("0")
				&& !lastWleid.equals("");
	}

	/**
	 * This overloads rather than overrides Object.equals, so it applies only where the argument's
	 * static type is Subscribe. Identity is the dCity and mRouting pair, the same pair deleteLocal
	 * uses.
	 */
	public boolean equals(Subscribe subscribe) {
		return subscribe != null &&
				dCity.equals(subscribe.dCity)
				&& subscribe.mRouting.equals(mRouting);
	}

	/**
	 * The latest wleid is always taken, but uraid and the viewed marker only when logged in, so a
	 * logged-out copy keeps its own viewed state. lastAlertWleid is left alone, so alerts already
	 * shown are not repeated.
	 */
	public void refresh(Subscribe src) {
		lastWleid = src.lastWleid;
		if (Constance.isLogin()) {
			uraid = src.uraid;
			lastViewedWleid = src.lastViewedWleid;
		}
	}

	public boolean shoudAlert() {
		// Example: latest B, viewed A, alerted A gives true; after setAlertWleid(B), or once B is
		// viewed, it gives false.
		return hasWleid()
				&& !lastWleid.equals(lastAlertWleid)
				&& !lastWleid.equals(lastViewedWleid);
	}

	public CharSequence getNotifyText() {
		return "您订阅的" + getShowRouting() + "线路更新低价啦~快来点击查看吧~";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("uraid:" + uraid + "\n");
		sb.append("uid:" + uid + "\n");
		sb.append("dCity:" + dCity + "\n");
		sb.append("dCityCn:" + dCityCn + "\n");
		sb.append("mRouting:" + mRouting + "\n");
		sb.append("lastViewedWleid:" + lastViewedWleid + "\n");
		sb.append("lastWleid:" + lastWleid + "\n");
		sb.append("lastAlertWleid:" + lastAlertWleid + "\n");
		sb.append("dtime:" + "\n");
		for (DTime d : dtimeList) {
			sb.append(d.toString());
			sb.append("_");
		}
		return sb.toString();
	}

	/**
	 * When logged in, the server's alert (uraid) is deleted; the caller removes the local copy on
	 * success.
	 */
	public void delete(Context context, final OnLoadListener onLoadListener) {
		// When not logged in, nothing is sent and no listener method runs. onFinishLoad always
		// comes before the success or failure callback.
		if (Constance.isLogin()) {
			if (onLoadListener != null) {
				onLoadListener.onPreLoad();
			}
			DelAlertApi api = new DelAlertApi(context);
			api.setUraid(uraid);
			api.setOnGetDataListener(new OnGetDataListener() {

				@Override
				public void onGetDataSuccess(API api, String data) {
					if (onLoadListener != null) {
						onLoadListener.onFinishLoad();
						onLoadListener.onLoadSuccess();
					}
				}

				@Override
				public void onGetDataFailed(int reason, String error) {
					if (onLoadListener != null) {
						onLoadListener.onFinishLoad();
						onLoadListener.onLoadFailed(reason);
					}
				}
			});
			api.getData();
		}
	}

	public void deleteLocal(Context context) {
		DatabaseManager.getDatabaseManager(context).delSubscribe(dCity, mRouting);
		Constance.subscribeList.delete(this);
	}
}
