/*
 * Test screen that shows a GifView as its content and drives a ProgressAsyncImageView with
 * hardware keys: volume up, volume down and menu each trigger an action on it.
 */
package com.welritro.main.NewActivity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Widget.GifView;
import com.welritro.main.Widget.ProgressAsyncImageView;

public class TestActivity extends WeilverActivity {
	ProgressAsyncImageView progressImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GifView gif = new GifView(this);
		setContentView(gif);
		progressImageView = new ProgressAsyncImageView(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Volume up and menu return false after acting, so neither their down nor their up events
		// reach super; the action itself runs only on ACTION_DOWN. Volume down and all other keys
		// are still passed to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: // 监听按键上
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				progressImageView.pressUp();// ------点击"+"执行事件
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: // 监听按键下
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				progressImageView.pressDown(); // ------点击"-"执行事件
			}
			return super.dispatchKeyEvent(event);
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				progressImageView
						.setImage("http://pic.sucaiw.com/up_files/bizhi/01403f12d9/sucaiw-bizhi1072910cdt.jpg");
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return false;
	}
}
