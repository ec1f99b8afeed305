/*
 * Login screen offering phone-and-password login plus three third-party logins. All four go
 * through WeilverLogin with one shared OnLoginListener, which shows and hides a progress dialog,
 * toasts the outcome and finishes on success. The login button is clickable only while both fields
 * hold text. finish reports result 0 when logged in and 1 otherwise. The register and
 * find-password screens are started for a result, and a result of 1 from them closes this screen
 * too.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;

/**
 * 登录界面
 * 
 * @see WeilverActivity
 * */
public class LoginActivity extends WeilverActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher {

	/**
	 * finish passes the literal values 0 and 1, which match these constants.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_FAILED = 1;

	View cancel;
	View qq;
	View sina;
	View wx;
	View login;
	View register;
	View findPass;
	EditText username;
	EditText password;
	/**
	 * Shared by all four login paths; built in setListener.
	 */
	WeilverLogin.OnLoginListener onLoginListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An already logged-in user is sent straight back, and finish reports result 0.
		if (Constance.isLogin()) {
			finish();
		}
		setContentView(R.layout.activity_login);
		findView();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the button state when the screen returns, since text can be present without
		// an edit.
		changeButtonClickable();
	}

	private void findView() {
		cancel = findViewById(R.id.LoginActivityCancel);
		qq = findViewById(R.id.LoginActivityQQ);
		sina = findViewById(R.id.LoginActivitySINA);
		wx = findViewById(R.id.LoginActivityWX);
		username = (EditText) findViewById(R.id.LoginActivityUsername);
		password = (EditText) findViewById(R.id.LoginActivityPassword);
		login = findViewById(R.id.LoginActivityLogin);
		register = findViewById(R.id.LoginActivityRegister);
		findPass = findViewById(R.id.LoginActivityFindPass);
	}

	private void setListener() {
		cancel.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		wx.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		username.setOnEditorActionListener(this);
		password.setOnEditorActionListener(this);
		username.addTextChangedListener(this);
		password.addTextChangedListener(this);
		findPass.setOnClickListener(this);
		onLoginListener = new WeilverLogin.OnLoginListener() {

			@Override
			public void onPreLogin(int platform) {
				showProgressDialog(getResources().getString(R.string.LOGINING));
			}

			@Override
			public void onLoginCancel() {
				hideProgressDialog();
			}

			@Override
			public void onLoginFailed(int platform, int errorCode,
					String errorMsg) {
				// An empty message is replaced by a generic string; otherwise the code is
				// appended, e.g. "timeout" with 408 becomes "timeout:408".
				if (errorMsg == null || errorMsg.length() == 0)
					errorMsg = getResources()
							.getString(R.string.LOGIN_FAILED);
				else
					errorMsg += ":" + errorCode;
				Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
				hideProgressDialog();
			}

			@Override
			public void onLoginSuccess(int platform) {
				hideProgressDialog();
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(R.string.LOGIN_SUCCESS),
						Toast.LENGTH_SHORT).show();
				// finish then sets the result from Constance.isLogin().
				finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		// clickable is inherited from WeilverActivity; while it is false, every click on this
		// screen is dropped.
		if (!clickable)
			return;
		if (v == cancel)
			finish();
		else if (v == qq)
			loginQQ();
		else if (v == sina) {
			loginSina();
		} else if (v == wx) {
			loginWX();
		} else if (v == register) {
			// Passes the username typed so far; request code 1 is shared with find-password, and
			// onActivityResult does not tell them apart.
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", RegisterActivity.TYPE_REGISTER);
			intent.putExtra("name", username.getText().toString());
			startActivityForResult(intent, 1);
		} else {
			// login and findPass are tested separately in this final branch.
			if (v == login)
				login();
			if (v == findPass) {
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("type", RegisterActivity.TYPE_GETPASS);
				intent.putExtra("name", username.getText().toString());
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * 利用电话号码登录
	 * */
	private void login() {
		WeilverLogin.loginPhone(this, username.getText().toString(), password
				.getText().toString(), onLoginListener);
	}

	/**
	 * 利用QQ登录
	 * */
	private void loginQQ() {
		WeilverLogin.loginQQ(this, onLoginListener);
	}

	/**
	 * 利用WX登录
	 * */
	private void loginWX() {
		WeilverLogin.loginWX(this, onLoginListener);
	}

	/**
	 * 利用SINA登录
	 * */
	private void loginSina() {
		WeilverLogin.loginSina(this, onLoginListener);
	}

	@Override
	public void finish() {
		if (Constance.isLogin())
			setResult(0);
		else
			setResult(1);
		super.finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search action or an Enter key moves focus from username to password. From password
		// it triggers login, but only when the button is clickable.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (v == username) {
				password.requestFocus();
			} else {
				if (v == password && login.isClickable()) {
					onClick(login);
				}
			}
			// Returning true consumes the action so the IME does not handle it further.
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		changeButtonClickable();
	}

	private void changeButtonClickable() {
		// Both fields must be non-empty; the background swaps so the state is visible as well as
		// enforced.
		if (username.getText().toString().length() > 0
				&& password.getText().toString().length() > 0) {
			login.setClickable(true);
			login.setBackgroundResource(R.drawable.roundbutton_clickable_orange);
		} else {
			login.setClickable(false);
			login.setBackgroundResource(R.drawable.roundbutton_unclickable);
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 closes this screen; the request code is not checked.
		if (resultCode == 1)
			finish();
	}
}
