/*
 * Settings screen that wires nine views to one click handler. They go back, open the feedback and
 * about screens, clear cached data, bind or unbind the Sina and RR accounts, and log out. After a
 * bind finishes, the bind listener redraws the account rows, and if no user is logged in it starts
 * a login through the platform just bound. Each login outcome saves state through Constance, shows
 * a toast, updates the logout row and hides the progress dialog. onResume redraws the account rows
 * and the logout row each time the screen returns to the foreground.
 */
package com.welritro.main.NewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.AboutActivity;
import com.welritro.main.Activity.OpinionActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverShare;

public class SettingActivity extends WeilverActivity implements View.OnClickListener {
	/**
	 * Created in setListener, so it stays null until onCreate has run; every WeilverLogin call
	 * receives it, so all login outcomes pass through the same screen update.
	 */
	WeilverLogin.OnLoginListener onLoginListener;
	WeilverShare.OnBindListener onBindListener;
	TextView nameSina, nameRR;
	View opinion, about, back, clearCache, bindSina, bindRR, unbindSina,
			unbindRR, logout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// findView must run before setListener, which calls setOnClickListener on the views
		// findView assigns; in the other order those fields would still be null.
		findView();
		setListener();
	}

	private void findView() {
		back = findViewById(R.id.SettingActivityBack);
		opinion = findViewById(R.id.SettingActivityOpinion);
		about = findViewById(R.id.SettingActivityAbout);
		clearCache = findViewById(R.id.SettingActivityClearCache);
		bindSina = findViewById(R.id.SettingActivityBindSina);
		bindRR = findViewById(R.id.SettingActivityBindRR);
		unbindSina = findViewById(R.id.SettingActivityUnbindSina);
		unbindRR = findViewById(R.id.SettingActivityUnbindRR);
		logout = findViewById(R.id.SettingActivityLogout);
		nameSina = (TextView) findViewById(R.id.SettingActivitySinaName);
		nameRR = (TextView) findViewById(R.id.SettingActivityRRName);
	}

	private void setListener() {
		back.setOnClickListener(this);
		opinion.setOnClickListener(this);
		about.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		bindSina.setOnClickListener(this);
		bindRR.setOnClickListener(this);
		unbindSina.setOnClickListener(this);
		unbindRR.setOnClickListener(this);
		logout.setOnClickListener(this);
		onLoginListener = new WeilverLogin.OnLoginListener() {

			@Override
			public void onLogout() {
				Constance.save(SettingActivity.this);
				// The duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.LOGOUT_SUCCESS), 0)
						.show();
				onLoginStateChanged();
				hideProgressDialog();
			}

			@Override
			public void onLoginSuccess(int platform) {
				Constance.save(SettingActivity.this);
				Toast.makeText(SettingActivity.this,
						getResources().getString(R.string.LOGIN_SUCCESS), 0)
						.show();
				onLoginStateChanged();
				hideProgressDialog();

			}

			@Override
			public void onLoginFailed(int errorKind, int code, String error) {
				// A null or empty message falls back to the generic failure text; otherwise the
				// code is appended, so error "denied" with code 21 shows "denied:21".
				if (error == null || error.length() == 0)
					error = getResources().getString(R.string.LOGIN_FAILED);
				else
					error = error + ":" + code;
				Toast.makeText(SettingActivity.this, error, 0).show();
				// State is redrawn even on failure, so the logout row matches whatever Constance
				// reports now.
				onLoginStateChanged();
				hideProgressDialog();
			}
		};

		onBindListener = new WeilverShare.OnBindListener() {

			@Override
			public void onPreBind(int platform) {

			}

			@Override
			public void onFinishBind(int platform) {
				// Rows are redrawn first, so the new binding shows while a login may still be
				// running.
				onBindChanged();
				if (Constance.isLogin()) {
					hideProgressDialog();
				} else if (!Constance.isLogin()) {
					// The dialog is shown before the login call, and each of the three
					// onLoginListener callbacks hides it again. Only platforms equal to SINAWEIBO
					// or QQ start a login; any other platform just closes the dialog.
					showProgressDialog(getResources().getString(
							R.string.LOGINING));
					if (platform == SINAWEIBO) {
						WeilverLogin.loginSina(SettingActivity.this,
								onLoginListener);
					} else if (platform == QQ) {
						WeilverLogin.loginQQ(SettingActivity.this,
								onLoginListener);
					} else {
						hideProgressDialog();
					}
				} else {
					hideProgressDialog();
				}

			}

			@Override
			public void onPreUnBind(int platfor) {

			}

			@Override
			public void onFinishUnBind(int platform) {
				// Unbinding only redraws the rows and leaves the login state alone.
				onBindChanged();
			}

			@Override
			public void onBindCancel(int platform) {

			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		onBindChanged();
		onLoginStateChanged();
	}

	private void onBindChanged() {
		// For each platform, a bound account shows its unbind control, stops clicks on the bind
		// row and shows the account name. An unbound one hides the unbind control, makes the bind
		// row clickable again and shows the bind prompt.
		if (WeilverShare.rrIsBinded(SettingActivity.this)) {
			unbindRR.setVisibility(View.VISIBLE);
			bindRR.setClickable(false);
			nameRR.setText(WeilverShare.getRRName(this));
		} else {
			unbindRR.setVisibility(View.GONE);
			bindRR.setClickable(true);
			nameRR.setText(getResources().getString(R.string.BIND_RR));
		}
		if (WeilverShare.sinaWeiboIsBinded(SettingActivity.this)) {
			unbindSina.setVisibility(View.VISIBLE);
			bindSina.setClickable(false);
			nameSina.setText(WeilverShare.getSinaName(this));
		} else {
			unbindSina.setVisibility(View.GONE);
			bindSina.setClickable(true);
			nameSina.setText(getResources().getString(R.string.BIND_SINA));
		}
	}

	private void onLoginStateChanged() {
		if (Constance.isLogin()) {
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in findView.
		if (v == back)
			finish();
		else if (v == opinion) {
			Intent intent = new Intent(this, OpinionActivity.class);
			startActivity(intent);
		} else if (v == about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v == clearCache) {
			clearCache();
		} else if (v == bindSina) {
			bindSina(true);
		} else if (v == bindRR) {
			bindRR(true);
		} else if (v == unbindSina) {
			bindSina(false);
		} else if (v == unbindRR) {
			bindRR(false);
		}
		if (v == logout)
			logout();
	}

	private void clearCache() {
		// Clears the in-memory list held in Constance and the stored data, then confirms with a
		// short toast.
		Constance.weilverList.clear();
		DatabaseManager.getDatabaseManager(this).clearDatebase();
		Toast.makeText(this,
				getResources().getString(R.string.CLEAR_CACHE_SUCCESS), 0)
				.show();
	}

	/**
	 * true binds and false unbinds; bindRR follows the same pattern, and both report back through
	 * onBindListener.
	 */
	private void bindSina(boolean bind) {
		if (bind) {
			WeilverShare.bindSina(this, onBindListener);
		} else {
			WeilverShare.unBindSina(this, onBindListener);
		}
	}

	private void bindRR(boolean bind) {
		if (bind) {
			WeilverShare.bindRR(this, onBindListener);
		} else {
			WeilverShare.unBindRR(this, onBindListener);
		}

	}

	private void logout() {
		WeilverLogin.logout(this, onLoginListener);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
	}

}
