/*
 * Does nothing on every lifecycle callback, and onEvent returns true for any event, so subclasses
 * override only the hooks they need.
 */
package com.welritro.main.demo.ContextListener;

import android.content.Context;
import android.os.Bundle;

import com.welritro.main.Listener.ContextListener;

public class BaseActivityListener implements ContextListener{


	public void onCreate(Context context,Bundle savedInstanceState){
		
	}

	@Override
	public void onResume(Context context) {
		
	}

	@Override
	public void onPause(Context context) {
		
	}

	@Override
	public void finish(Context context) {
		
	}
	
	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}
	
	/**
	 * Reports every event as handled without looking at the id or the arguments.
	 */
	@Override
	public boolean onEvent(Context context,int event_id,Object...v){
		return true;
	}

}
