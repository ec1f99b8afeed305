/*
 * Base application that keeps named ContextListener objects in a map: onCreate creates the map and
 * then calls the subclass's initContextListener to fill it. getContextListener looks one up and
 * returns null for a null or unknown name, and the LOG and DEBUG flags stay false.
 */
package com.welritro.main;

import android.app.Application;

import com.welritro.main.Listener.ContextListener;

import java.util.HashMap;

public abstract class WeilverApplication extends Application {
	protected HashMap<String, ContextListener> contextListenerMap;
	private boolean LOG = false;
	private boolean DEBUG = false;

	@Override
	public void onCreate() {
		super.onCreate();
		contextListenerMap = new HashMap<String, ContextListener>();
		initContextListener();

	}

	public ContextListener getContextListener (String contextListenerName) {
		if(contextListenerName != null) {
			return contextListenerMap.get(contextListenerName);
		}
		return null ;

	}

	public abstract void initContextListener() ;

	public boolean getLog(){
		return LOG;
	}

	public boolean getDebug(){
		return DEBUG;
	}
	
}
