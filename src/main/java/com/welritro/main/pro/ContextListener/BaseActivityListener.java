/*
 * Shared lifecycle hooks for the production activities. Statistics are started, resumed, paused
 * and stopped along with the activity, and the push SDK is told when the activity starts and
 * stops. onResume reloads the persisted Constance settings, clears quit, stamps today's date and
 * saves them back; onPause sets quit.
 */
package com.welritro.main.pro.ContextListener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Listener.ContextListener;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverStatistics;

import java.util.Date;

public class BaseActivityListener implements ContextListener{


	public void onCreate(Context context,Bundle savedInstanceState) {
		WeilverStatistics.init(context);
    }  
	
	public void onResume(Context context){
		Constance.load(context);
		Constance.quit = false;
		// The context must be a WeilverActivity, or these casts throw.
		WeilverStatistics.onResume((WeilverActivity)context);
		// A non-null result means the activity was opened from a push click; only a non-empty
		// custom payload is kept on the activity.
		XGPushClickedResult click = XGPushManager.onActivityStarted(((WeilverActivity)context));
		if(click != null){
			String customContent = click.getCustomContent();
			if(customContent != null && customContent.length() != 0){
				((WeilverActivity)context).broadcastMessage = customContent;
			}
		}
		Constance.lastOpenDate =  Constance.SDF_YYMMDD.format(new Date());
		// Saving after load means the quit flag and date overwrite only these fields of the
		// freshly loaded settings.
		Constance.save(context);
	}
	
	public void onPause(Context context){
		Constance.quit = true;
		WeilverStatistics.onPause((WeilverActivity) context);
		XGPushManager.onActivityStoped(((WeilverActivity)context));
	}
	
	public void finish(Context context){
		
	}
	
	public void onStart(Context context){
		WeilverStatistics.onStart(context);
	}
	
	public void onStop(Context context){
		WeilverStatistics.onStop(context);
	}
	
	/**
	 * Returns false, so no event counts as handled here.
	 */
	public boolean onEvent(Context context,int event_id,Object...v){
		
		return false;
	}
	
	public void log(String string){
		// Output appears only while Constance.log is true.
		if(Constance.log) Log.d("Weilver", string);
	}
}
