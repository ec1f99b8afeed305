/*
 * Serves as the base for the app's screens. It forwards lifecycle calls to a ContextListener
 * supplied by the application and keeps a clickable flag that is true only between resume and
 * pause. onLogout can be called from any thread; it posts to logoutHandler, which shows an expiry
 * dialog whose confirm button opens LoginActivity with the RELOGIN request code. Screens with
 * needLogin set pass a RELOGIN result up and finish, unwinding the stack until a screen without it
 * logs out and reopens login.
 */
package com.welritro.main.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.welritro.main.Listener.ContextListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.WeilverApplication;
import com.welritro.main.Widget.CreditView;
import com.welritro.main.Widget.WeilverAlertDialog;
import com.welritro.main.Widget.WeilverAlertDialogBuilder;

public class WeilverActivity extends Activity {

	protected int density;

	public static final int BOOK_FINISH = -202;
	public static final int BOOK_FAILED = -203;

	protected Handler logoutHandler;

	public static final int RELOGIN = 20005;

	protected WeilverAlertDialog alertDialog;

	WeilverAlertDialog progressDialog;
	public boolean clickable = false;

	public String broadcastMessage = null;
	
	protected boolean needLogin = false;
	protected ContextListener contextListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A subclass may set its own contextListener before calling super.onCreate; every other
		// screen gets the base one, so the session and push hooks run for it too.
		if (contextListener == null)
			getContextListener("BaseActivity");
		if (contextListener != null) {
			contextListener.onCreate(this, savedInstanceState);
		}
		super.onCreate(savedInstanceState);

		// 关闭横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Created in onCreate on the UI thread, so onLogout must not be called before onCreate,
		// while logoutHandler is still null.
		logoutHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				String message = msg.getData().getString("msg");
				showLogOvertime(message);
			};
		};
	}
	
	protected void getContextListener(String key) {
		contextListener = ((WeilverApplication)getApplication()).getContextListener(key);
	}

	public void showProgressDialog(String text){
		// A new dialog is built only when none is showing, so a repeated call while one is visible
		// keeps the first text.
		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = WeilverAlertDialogBuilder.get(this)
				.getProgressDialog(this, text);
			progressDialog.show();
		}
	}
	
	public void hideProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	public void onResume() {
		// finish() is only requested; the rest of onResume still runs.
		if(needLogin && !Constance.isLogin()) {
			finish();
		}

		clickable = true;
		
		// Rescales the shared display metrics to a 320-unit-wide screen: 720 px wide gives density
		// 2.25 and densityDpi 360. This is recomputed on each resume.
		getResources().getDisplayMetrics().density = (float) getResources().getDisplayMetrics().widthPixels /320;
		getResources().getDisplayMetrics().densityDpi = (int) (160 * getResources().getDisplayMetrics().density);
		
		super.onResume();
		if (contextListener != null) {
			contextListener.onResume(this);
		}
	}

	public void onPause() {
		// Cleared first, so taps arriving while the listener's onPause runs are already ignored.
		clickable = false;
		if (contextListener != null) {
			contextListener.onPause(this);
		}
		super.onPause();
	}

	public void finish() {
		if (contextListener != null) {
			contextListener.finish(this);
		}
		super.finish();
	}

	/**
	 * Forwards the event to the listener, if there is one; otherwise the call does nothing.
	 */
	public void onEvent(int level, Object... params) {
		if (contextListener != null) {
			contextListener.onEvent(this, level, params);
		}
	}

	public void dialogLoginShow() {
		showProgressDialog("正在登录");
	}

	protected void log(String log) {
		if (Constance.log)
			Log.d("Weilver", log);
	}

	// 标记为登出
	public void onLogout(String msg){
		Message message = new Message();
        Bundle data = new Bundle();
        // 放入返回的值
        data.putString("msg", msg);
        message.setData(data);
        logoutHandler.sendMessage(message);
	}
	
	/**
	 * Confirm opens LoginActivity expecting a RELOGIN result; cancel closes the dialog and also
	 * finishes screens that require login.
	 */
	public void showLogOvertime(String msg){
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(this);
		alertDialog = builder
				.showWeilverAlertDialog(msg,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(WeilverActivity.this,
										LoginActivity.class);
								startActivityForResult(intent, RELOGIN);
								overridePendingTransition(R.anim.push_bottom_in,
										R.anim.push_up_out);
							}
						});
		alertDialog.setCancelClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.cancel();
				if (needLogin) {
					finish();
				}
			}
		});
	}

	/**
	 * For the RELOGIN request, a result of 1 closes the dialog, and if this screen needs login and
	 * the user is still logged out, it passes 1 up and finishes. A result of 0 only closes the
	 * dialog. For any other request, a child returning RELOGIN is passed up by screens with
	 * needLogin; a screen without it logs out, shows a toast and opens login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("requestCode:" + requestCode + " resultCode:" + resultCode
				+ "needLogin:" + shoudLogin());
		if (requestCode == RELOGIN) {
			if (resultCode == 1) {
				if (alertDialog != null) {
					alertDialog.cancel();
				}
				if (needLogin && !Constance.isLogin()) {
					setResult(1);
					finish();
				}
			} else if (resultCode == 0) {
				if (alertDialog != null) {
					alertDialog.cancel();
				}
			}
		} else if (resultCode == RELOGIN) {
			if (shoudLogin()) {
				setResult(RELOGIN);
				finish();
			} else {
				WeilverLogin.logout(this, null);
				Toast.makeText(this, "登录状态异常，请重新登录", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, RELOGIN);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_up_out);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is handled in onOptionsItemSelected, where it returns RELOGIN and starts the
		// unwinding described in onActivityResult.
		menu.add(0, 1, 0, "返回RELOGFIN");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			setResult(RELOGIN);
			finish();
			break;
		}
		return true;
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        // Returning true consumes the menu key, so the options menu opens only when
        // Constance.debug is set.
        case KeyEvent.KEYCODE_MENU:
            return !Constance.debug;
        default:
            return super.dispatchKeyEvent(event);
        }
	}
	
	public boolean shoudLogin(){
		return needLogin;
	}
	
	public void onStart(){
		super.onStart();
		if (contextListener != null) {
			// Called after super.onStart, while onStop calls the listener before super.onStop, so
			// the listener always sees the activity in its started state.
			contextListener.onStart(this);
		}
	}
	
	public void onStop(){
		if (contextListener != null) {
			contextListener.onStop(this);
		}
		super.onStop();
	}

	/**
	 * Shows a cancelable dialog holding a CreditView with both buttons hidden, so only back or
	 * touching outside dismisses it.
	 */
	protected void showCredit(){
		WeilverAlertDialog dialog = WeilverAlertDialogBuilder.get(this).getWeilverAlertDialog();
		dialog.setCancelable(true);
		CreditView creditView = new CreditView(this);
		dialog.setInnerView(creditView);
		dialog.setCancelVisibility(View.GONE, null, null);
		dialog.setConfirmVisibility(View.GONE, null, null);
		dialog.show();
	}

	public void onDestory(){
		super.onDestroy();
	}
}
