/*
 * Splash screen that stretches a loading image to the full screen width and keeps the drawable's
 * aspect ratio; on finish it slides away and clears the DatabaseManager.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;

public class LoadingActivity extends WeilverActivity {

	public final static String ActivityName = "LoadingActivity";
	boolean clearDatabase = false;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers under ActivityName before super.onCreate runs.
		getContextListener(ActivityName);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initView();
	}

	private void initView() {
		ImageView Loading = (ImageView) findViewById(R.id.LoadingImage);
		Drawable d = getResources().getDrawable(R.drawable.u2_normal9);
		// Multiplies before dividing so the integer math keeps precision, e.g. a 1080 px width
		// with a 540x300 drawable gives a height of 600.
		int height = getResources().getDisplayMetrics().widthPixels
				* d.getIntrinsicHeight() / d.getIntrinsicWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		Loading.setLayoutParams(lp);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
		DatabaseManager.clearDatabaseManager();
	}

}
