/*
 * Registers the demo LoadingActivityListener under "LoadingActivity" and shows a startup toast
 * announcing a demo build.
 */
package com.welritro.main;

import android.widget.Toast;

import com.welritro.main.demo.ContextListener.LoadingActivityListener;

public class WeilverDemoApplication extends WeilverApplication{

	@Override
	public void initContextListener() {
		contextListenerMap.put("LoadingActivity", new LoadingActivityListener());
		Toast.makeText(getApplicationContext(), "this application is a demo", Toast.LENGTH_SHORT).show();
	}
	

}
