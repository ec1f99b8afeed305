/*
 * Publishes itself through static fields at startup, looks up the current process's name, and
 * registers loading and base activity listeners under "LoadingActivity" and "BaseActivity".
 */
package com.welritro.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welritro.main.pro.ContextListener.BaseActivityListener;
import com.welritro.main.pro.ContextListener.LoadingActivityListener;

import java.util.Iterator;
import java.util.List;

public class WeilverProApplication extends WeilverApplication {
	public static Context applicationContext;
	private static WeilverApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// These static fields let code without a Context reach the application.
		applicationContext = this;
		instance = this;
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		if (processAppName != null
				&& !processAppName.equalsIgnoreCase("com.weilver.main")) {

		}

	}

	/**
	 * Scans running processes for the given pid and returns its process name once the package
	 * lookup succeeds; a lookup exception skips that entry, and null comes back when no entry
	 * matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// Only a process whose package can be resolved is accepted
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}


	@Override
	public void initContextListener() {
		contextListenerMap.put("LoadingActivity", new LoadingActivityListener());
		contextListenerMap.put("BaseActivity", new BaseActivityListener());
	}

}
