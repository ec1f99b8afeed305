/*
 * Demo loading screen: one second after each resume, it fills the shared tag list with demo tags,
 * opens MainActivity and finishes the loading activity.
 */
package com.welritro.main.demo.ContextListener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welritro.main.Activity.LoadingActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.DataType.Tag;
import com.welritro.main.Util.Constance;

public class LoadingActivityListener extends BaseActivityListener {

	
	@Override
	public void onResume(Context context) {
		new Handler().postDelayed(new Thread() {
			@Override
			public void run() {
				Constance.weilverList.tagList = Tag.getDemoList();
				Intent intent = new Intent(context,MainActivity.class);
				context.startActivity(intent);
				((LoadingActivity)context).finish();
			}
		}, 1000);
	}
	
}
