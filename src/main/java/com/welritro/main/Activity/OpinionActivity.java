/*
 * Collects a feedback message with an optional e-mail and phone number and sends it through
 * FeedbackApi along with the screen size. A click on confirm runs check, then sendOpinion, which
 * sets isSending until the success or failure callback clears it; a tap in between only shows a
 * notice. Separately, dispatchKeyEvent watches the volume keys and flips the shared Constance.log
 * flag when both are pressed together.
 */
package com.welritro.main.Activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welritro.main.Page.API;
import com.welritro.main.Page.FeedbackApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

public class OpinionActivity extends WeilverActivity implements View.OnClickListener {

	View back;
	View confirm;
	EditText opinion;
	EditText eMail;
	EditText phone;
	
	/**
	 * up and down record whether volume-up or volume-down is currently held, for the key
	 * combination in dispatchKeyEvent.
	 */
	boolean up;
	boolean down;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		findView();
		setListener();
	}
	
	boolean isSending = false;
	
	private void findView(){
		back = findViewById(R.id.OpinionActivityBack);
		confirm = findViewById(R.id.OpinionActivityConfirm);
		opinion = (EditText) findViewById(R.id.OpinionActivityOpinion);
		eMail = (EditText) findViewById(R.id.OpinionActivityEmail);
		phone = (EditText) findViewById(R.id.OpinionActivityPhone);
	}
	
	private void setListener(){
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are handled only while the inherited clickable flag is true.
		if(clickable){
			if(v == back){
				finish();
			}else if (v == confirm) {
				if (check()) {
					sendOpinion();
				}
			}
		}
	}

	
	private void sendOpinion(){
		if (!isSending) {
			isSending = true;
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// The screen size is sent as width*height, for example "1080*1920".
			String pixel = mDisplayMetrics.widthPixels + "*" + mDisplayMetrics.heightPixels;
			FeedbackApi api = new FeedbackApi(this);
			api.setContent(opinion.getText().toString());
			api.setEMail(eMail.getText().toString());
			api.setTel(phone.getText().toString());
			api.setPixel(pixel);
			api.setOnGetDataListener(new OnGetDataListener() {
				
				@Override
				public void onGetDataSuccess(API api, String optString) {
					Toast.makeText(OpinionActivity.this, 
									  OpinionActivity.this.getResources().getString(R.string.SEND_SUCCESS), 
									  Toast.LENGTH_SHORT)
						 .show();
					opinion.setText("");
					eMail.setText("");
					phone.setText("");
					// Clearing isSending in both callbacks is what lets the next send through; if
					// neither callback runs, later taps only show the sending notice.
					isSending = false;
				}
				
				@Override
				public void onGetDataFailed(int errorCode, String message) {
					Toast.makeText(OpinionActivity.this, 
							  OpinionActivity.this.getResources().getString(R.string.SEND_FAILED)
							  + ((errorCode > 0) ? "("+"errorcode:"+errorCode+")" : ""), 
							  Toast.LENGTH_SHORT)
					 .show();
					isSending = false;
				}
			});
			api.getData();
		} else 
			Toast.makeText(this, 
							getResources().getString(R.string.OPION_SENDING), 
							Toast.LENGTH_SHORT).show();
	}
	
	private boolean check(){
		boolean suce = false;
		// Only an empty opinion is rejected; a blank e-mail or phone number is sent as an empty
		// string.
		if (opinion.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.NO_OPINION), Toast.LENGTH_SHORT).show();
		} else {
			suce = true;
		}
		return suce;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean continueToDo = false;
		// Pressing one volume key while the other is still held toggles logging and resets both
		// flags; releasing a key clears only its own flag. Volume key events return false without
		// reaching super, while every other key goes through the normal dispatch.
		switch(event.getKeyCode()){
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				if (down) {
					changeLogState();
					up = false;
					down = false;
				} else 
					up = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP){
				up = false;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				if (up) {
					changeLogState();
					up = false;
					down = false;
				} else 
					down = true;
			} else if (event.getAction() == KeyEvent.ACTION_UP){
				down = false;
			}
			break;
		default: 
			continueToDo = super.dispatchKeyEvent(event);
		break;
		}
		return continueToDo;
	}

	private void changeLogState(){
		// The flag lives in Constance, so the toggle applies app-wide, and the toast reports the
		// new value.
		Constance.log = !Constance.log;
		Toast.makeText(this, "log now is " + Constance.log , Toast.LENGTH_SHORT).show();
	}

}
