/*
 * Posts status-bar notifications that open MainActivity, with a "SELECT_PAGE" extra that tells it
 * which page to show: 0 for plain text messages and 5 for subscription notices. Each posted id is
 * also added to Constance.notificationList. Text messages all use id 0, so a new one replaces the
 * one before it. Subscription notices use the uraid parsed as an int, so each subscription keeps
 * its own entry.
 */
package com.welritro.main.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.R;

public class NotificationBuilder {
	
	protected static void create (Context context, String msg) {
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "微驴儿新消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// 配置消息跳转Activity 所需的数据
		CharSequence contentTitle = "微驴儿";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent (context, MainActivity.class);
		notificationIntent.putExtra("SELECT_PAGE", 0);
		// CLEAR_TOP brings an existing MainActivity forward and closes the activities above it
		// instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// The PendingIntent is built after the flags and extra are set, so it carries them.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(0, notification);
		Constance.notificationList.add(0);
	}
	
	protected static void create (Context context, Subscribe s) {
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "微驴儿新消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// 配置消息跳转Activity 所需的数据
		CharSequence contentTitle = "微驴儿";
		CharSequence contentText = s.getNotifyText();
		Intent notificationIntent = new Intent (context, MainActivity.class);
		WeilverStatistics.onEvent(context, "alertlistview");
		notificationIntent.putExtra("SELECT_PAGE", 5);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Integer.parseInt throws NumberFormatException for a non-numeric uraid; in that case
		// nothing is posted and the id is not recorded.
		mNotificationManager.notify(Integer.parseInt(s.uraid), notification);
		Constance.notificationList.add(Integer.parseInt(s.uraid));
	}
}
