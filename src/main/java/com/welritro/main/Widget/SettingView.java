package com.welritro.main.Widget;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.AboutActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.OpinionActivity;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.NewActivity.SettingActivity;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverShare;

/**
 * Settings page of the main screen, built from the settings screen's layout, whose back button
 * opens the left menu here. Opinion, about and clear cache act directly. The bind, unbind and
 * logout rows open SettingActivity, which holds the ShareSDK bind and login logic; refresh(), run
 * on every MainActivity resume, shows the result.
 */
public class SettingView extends MainSubView implements View.OnClickListener {

	TextView nameSina, nameRR;
	View unbindSina, unbindRR, logout;
	boolean touchAble = true;

	public SettingView(MainActivity context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_setting, this);
		menu = findViewById(R.id.SettingActivityBack);
		nameSina = (TextView) findViewById(R.id.SettingActivitySinaName);
		nameRR = (TextView) findViewById(R.id.SettingActivityRRName);
		unbindSina = findViewById(R.id.SettingActivityUnbindSina);
		unbindRR = findViewById(R.id.SettingActivityUnbindRR);
		logout = findViewById(R.id.SettingActivityLogout);
		int[] rows = { R.id.SettingActivityOpinion, R.id.SettingActivityAbout, R.id.SettingActivityClearCache,
				R.id.SettingActivityBindSina, R.id.SettingActivityBindRR, R.id.SettingActivityUnbindSina,
				R.id.SettingActivityUnbindRR, R.id.SettingActivityLogout };
		for (int id : rows)
			findViewById(id).setOnClickListener(this);
		refresh();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.SettingActivityOpinion)
			parent.startActivity(new Intent(parent, OpinionActivity.class));
		else if (id == R.id.SettingActivityAbout)
			parent.startActivity(new Intent(parent, AboutActivity.class));
		else if (id == R.id.SettingActivityClearCache) {
			Constance.weilverList.clear();
			DatabaseManager.getDatabaseManager(parent).clearDatebase();
			Toast.makeText(parent, R.string.CLEAR_CACHE_SUCCESS, Toast.LENGTH_SHORT).show();
		} else
			parent.startActivity(new Intent(parent, SettingActivity.class));
	}

	/**
	 * Shows the bound account names, the unbind rows and the logout row as SettingActivity does.
	 */
	@Override
	public void refresh() {
		boolean sina = WeilverShare.sinaWeiboIsBinded(parent);
		boolean rr = WeilverShare.rrIsBinded(parent);
		nameSina.setText(sina ? WeilverShare.getSinaName(parent) : parent.getString(R.string.BIND_SINA));
		nameRR.setText(rr ? WeilverShare.getRRName(parent) : parent.getString(R.string.BIND_RR));
		unbindSina.setVisibility(sina ? VISIBLE : GONE);
		unbindRR.setVisibility(rr ? VISIBLE : GONE);
		logout.setVisibility(Constance.isLogin() ? VISIBLE : GONE);
	}

	public void setTouchAble(boolean b) {
		touchAble = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While not touchable, every event is intercepted, so children get none.
		return !touchAble;
	}
}
