/*
 * Handles both phone registration and password reset on one screen, chosen by the "type" extra.
 * The user enters a phone number, SMS code and password. The code button sends a request and
 * starts a countdown from Constance.lastSendCodeTime, which is saved, so the wait continues after
 * leaving the screen. The submit button is enabled only when all three fields are filled and the
 * agreement box is ticked. A tap then checks lengths and calls register or resetPass. On success,
 * loginAndFinish logs in with the same credentials and finishes with result 1.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;

public class RegisterActivity extends WeilverActivity implements View.OnClickListener, TextView.OnEditorActionListener,TextWatcher{

	ImageView agreement;
	EditText username;
	EditText password;
	EditText code;
	TextView getCode;
	TextView register;
	View login;
	View terms;
	View cancel;
	String defaultName;
	TextView title;
	/**
	 * Screen modes; getParam turns any other value into TYPE_REGISTER.
	 */
	public static int TYPE_REGISTER=0;
	public static int TYPE_GETPASS=1;
	private int type=0;
	/**
	 * getCode labels; during the countdown the label is the remaining seconds followed by
	 * timeText.
	 */
	private static final String codeText="发送验证码";
	private static final String timeText="s后重新发送";
	private boolean agree=true;
	/**
	 * Built in onCreate on the main thread. It receives "t" seconds from the countdown thread: t >
	 * 0 disables getCode and shows the count, and 0 restores the label and makes it clickable.
	 */
	Handler timeHandler;
	/**
	 * At most one countdown runs. checkGetCode replaces it, and onPause interrupts it. onResume
	 * restarts it from the saved deadline.
	 */
	private Thread countThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result stays 0 unless a login succeeds, which sets 1.
		setResult(0);
		getParam();
		setContentView(R.layout.activity_register);
		findView();
		setView();
		setListener();
		timeHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int t=msg.getData().getInt("t");
				if(t>0){
					getCode.setClickable(false);
					getCode.setText(t+timeText);
				}else{
					getCode.setText(codeText);
					getCode.setClickable(true);
				}
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkGetCode();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(countThread!=null){
			countThread.interrupt();
			countThread=null;
		}
	}

	private void getParam(){
		Intent it=getIntent();
		if(it!=null){
			Bundle b=it.getExtras();
			if(b!=null){
				// Missing extras keep the register mode and an empty name.
				type=b.getInt("type", TYPE_REGISTER);
				defaultName=b.getString("name", "");
			}
		}
		if(type!=TYPE_REGISTER&&type!=TYPE_GETPASS){
			type=TYPE_REGISTER;
		}
		if(defaultName==null)
			defaultName="";
	}
	
	private void findView(){
		cancel=findViewById(R.id.RegisterActivityCancel);
		title=(TextView) findViewById(R.id.RegisterActivityTitle);
		username=(EditText) findViewById(R.id.RegisterActivityUsername);
		code=(EditText) findViewById(R.id.RegisterActivityCode);
		getCode=(TextView) findViewById(R.id.RegisterActivityGetCode);
		password=(EditText) findViewById(R.id.RegisterActivityPassword);
		register=(TextView) findViewById(R.id.RegisterActivityRegister);
		terms=findViewById(R.id.RegisterActivityUserTerms);
		login=(TextView) findViewById(R.id.RegisterActivityLogin);
		agreement=(ImageView) findViewById(R.id.RegisterActivityAgreement);
	}
	
	private void setView(){
		initText();
		username.setText(defaultName);
	}

	private void initText(){
		if(type==TYPE_REGISTER){
			title.setText(getResources().getString(R.string.REGISTER));
			register.setText(getResources().getString(R.string.REGISTER));
		}else if(type==TYPE_GETPASS){
			title.setText(getResources().getString(R.string.FORGOT_PASS));
			register.setText(getResources().getString(R.string.USE_NEW_PASSWORD_LOGIN));
		}
	}
	
	private void setListener(){
		cancel.setOnClickListener(this);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		terms.setOnClickListener(this);
		getCode.setOnClickListener(this);
		agreement.setOnClickListener(this);
		this.username.setOnEditorActionListener(this);
		this.password.setOnEditorActionListener(this);
		this.code.setOnEditorActionListener(this);
		this.username.addTextChangedListener(this);
		this.password.addTextChangedListener(this);
		this.code.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel and login both simply close this screen.
		if(v==cancel){
			finish();
		}
		if(v==register){
			if(checkRegister()){
				if(type==TYPE_REGISTER){
					register();
				}else{
					resetPass();
				}
			}
		}
		if(v==login){
			finish();
		}
		// Terms opens WebActivity with url and name extras; the else branch handles the code
		// button and the agreement box.
		if(v==terms){
			Intent it=new Intent(this,WebActivity.class);
			it.putExtra("url", "http://www.travelapp.example/terms.html");
			it.putExtra("name", "微驴儿用户使用协议");
			startActivity(it);
		}else{
			if(v==getCode){
				if (checkPhoneInput()) {
					// The deadline is now + 60 s and is saved before the request, so the countdown
					// starts right away through checkGetCode, whatever the send result.
					Constance.lastSendCodeTime = System.currentTimeMillis() + 60000;
					Constance.save(this);
					checkGetCode();
					sendCode();
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
			if(v==agreement){
				this.agree=!this.agree;
				updateAgreement();
			}
		}
	}
	
	private void updateAgreement(){
		if(agree){
			agreement.setImageResource(R.drawable.checkbox_on);
		}else{
			agreement.setImageResource(R.drawable.checkbox_off);
		}
		changeButtonClickable();
	}
	
	private void register(){
		String sUsername=username.getText().toString();
		String sCode=code.getText().toString();
		String sPass=password.getText().toString();
		// On failure the server message is shown with the code, e.g. "x:3"; if the message is
		// empty, a default text is used instead.
		PageRequest.register(sUsername,sCode,sPass,new MyHandler(new PageRequest.SuccessCallback(){

			@Override
			public void success() {
				loginAndFinish();
			}
			
		},new PageRequest.FailedCallback(){

			@Override
			public void failed(int error, String msg) {
				String str;
				if(msg==null||msg.length()==0)
					str="注册失败:"+error;
				else
					str=msg+":"+error;
				Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
			}
			
		}));
	}
	
	private void resetPass(){
		String sUsername=username.getText().toString();
		String sCode=code.getText().toString();
		String sPass=password.getText().toString();
		PageRequest.resetPassword(sUsername,sCode,sPass, new MyHandler(new PageRequest.SuccessCallback(){

			@Override
			public void success() {
				loginAndFinish();
			}
			
		},new PageRequest.FailedCallback(){

			@Override
			public void failed(int error, String msg) {
				String str;
				if(msg==null||msg.length()==0)
					str="重设密码失败:"+error;
				else
					str=msg+":"+error;
				Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
			}
			
		}));
	}
	/**
	 * Logs in with the entered phone and password. On success it sets result 1 and finishes, so
	 * the caller can tell a login happened.
	 */
	private void loginAndFinish(){
		WeilverLogin.loginPhone(this, username.getText().toString(), password.getText().toString(),
				new WeilverLogin.OnLoginListener(){

					@Override
					public void onLoginFailed(int platform,  int error, String msg) {
						String str;
						if(msg==null||msg.length()==0)
							str=getResources().getString(R.string.LOGIN_FAILED);
						else
							str=msg+":"+error;
						Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onLoginSuccess(int platform) {
						Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						super.onLoginSuccess(platform);
						RegisterActivity.this.setResult(1);
						RegisterActivity.this.finish();
					}
					
				});
	}
		
	/**
	 * Accepts exactly 11 characters whose first is "1": "13800000000" passes, "23800000000" fails.
	 */
	private boolean checkPhoneInput() {
		if (username.getText().length() > 0
				&& username.getText().length() == 11) {
			String name = username.getText().toString();
			if (isPhoneNum(name)) {
				return true;
			}
		}
		return false;
	}


	private void sendCode() {
			// The purpose string sent with the request follows the screen mode.
			PageRequest.sendvcode(username.getText().toString(), type==TYPE_REGISTER?"register":"resetpassword",new MyHandler(new PageRequest.SuccessCallback(){
	
				@Override
				public void success() {
					Toast.makeText(RegisterActivity.this,"已发送验证码到"+username.getText().toString(),Toast.LENGTH_SHORT).show();
				}
				
			},new PageRequest.FailedCallback(){
	
				@Override
				public void failed(int error, String msg) {
					Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_SHORT).show();
				}
				
			}));
	}

	private boolean isPhoneNum(String phone) {
		if (phone == null || phone.length() != 11) {
			return false;
		} else {
			return ("1".equals(phone.substring(0, 1)));
		}
	}

	private void checkGetCode(){
		if(countThread!=null){
			countThread.interrupt();
			countThread=null;
		}
		// With a future deadline, getCode is disabled and a thread reports every 500 ms. Once the
		// deadline passes it sends 0 and ends.
		if(Constance.lastSendCodeTime>System.currentTimeMillis()){
			getCode.setClickable(false);
			countThread=new Thread(){
				@Override
				public void run() {
					while(true){
						long now=System.currentTimeMillis();
						if(now>Constance.lastSendCodeTime){
							Message msg=new Message();
							Bundle data=new Bundle();
							data.putInt("t", 0);
							msg.setData(data);
							timeHandler.sendMessage(msg);
							break;
						}
						// Whole seconds left, rounded down: 42700 ms gives 42.
						int t=(int) (Constance.lastSendCodeTime-now)/1000;
						Message msg=new Message();
						Bundle data=new Bundle();
						data.putInt("t", t);
						msg.setData(data);
						timeHandler.sendMessage(msg);
						try {
							sleep(500);
						} catch (InterruptedException e) {
							// Interruption ends the thread quietly, which is how checkGetCode and
							// onPause stop it.
							return;
						}
					}
				}
			};
			countThread.start();
		}else{
			getCode.setText(codeText);
			getCode.setClickable(true);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit in the three fields re-evaluates the submit button.
		changeButtonClickable();
	}

	private void changeButtonClickable(){
		if(canSendRegister()){
			register.setClickable(true);
			register.setBackgroundResource(R.drawable.roundbutton_clickable_orange);
		}else{
			register.setClickable(false);
			register.setBackgroundResource(R.drawable.roundbutton_unclickable);
		}
	}
	
	/**
	 * Only checks for non-empty fields and the ticked box; exact lengths are checked in
	 * checkRegister on tap.
	 */
	private boolean canSendRegister(){
		return (this.username.getText().length()>0&&
				this.code.getText().length()>0&&
				this.password.getText().length()>0&&agree);
	}
	private boolean checkRegister(){
		// The code must be exactly 6 characters and the password 6 to 20. Only the first failing
		// rule is reported.
		if(this.code.getText().length()!=6){
			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(this.password.getText().length()<6||this.password.getText().length()>20){
			Toast.makeText(this, "请输入6-20位字母、数字和字符", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter or the search action moves focus from username to code to password. On password it
		// submits only if the button is enabled. Either way the action is consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (v == username) {
				code.requestFocus();
			} else if (v == code) {
				password.requestFocus();
			} else if (v == password) {
				if(register.isClickable())
					onClick(register);
			}
			return true;
		}
		return false;
	}
}
