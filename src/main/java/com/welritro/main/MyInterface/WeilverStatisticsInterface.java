/*
 * Statistics contract with resume and pause hooks that take an Activity, and event recording by
 * key, with an optional label.
 */
package com.welritro.main.MyInterface;

import android.app.Activity;
import android.content.Context;

public interface WeilverStatisticsInterface {
	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onEvent(Context activity, String key);

	public void onEvent(Context activity, String key, String lable);
}
