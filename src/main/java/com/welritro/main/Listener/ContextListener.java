/*
 * Callback contract for Android lifecycle stages (create, start, resume, pause, stop, finish),
 * each given a Context, plus a generic onEvent hook that takes a state code and any objects and
 * returns a boolean.
 */
package com.welritro.main.Listener;

import android.content.Context;
import android.os.Bundle;

public interface ContextListener {
	public void onCreate(Context actiivtiy, Bundle savedInstanceState);

	public void onStart(Context activity);

	public void onResume(Context activity);

	public void onPause(Context activity);

	public void onStop(Context activity);

	public void finish(Context actiivtiy);

	public boolean onEvent(Context java, int state, Object... objects);
}
