/*
 * Plays an eight-frame donkey-head loop. A CircleThread, registered with ThreadManager and started
 * in init, posts a message on each circleRun. The Handler receives each message and moves to the
 * next frame. Frame changes therefore happen on the thread that built the view, not on the worker
 * thread.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritro.main.Manager.ThreadManager;
import com.welritro.main.R;
import com.welritro.main.Util.CircleThread;

/**
 * 循环播放帧图片的驴头视图
 * */
public class DonkeyHead2 extends LinearLayout {

	@SuppressLint("NewApi")
	public DonkeyHead2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public DonkeyHead2(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public DonkeyHead2(Context context){
		super(context);
		init();
	}
	private LayoutInflater inflater;
	
	ImageView imageView;
	/**
	 * Starts at frame 0; the first message moves it to frame 1.
	 */
	int nowImage = 0;
	int[] imageIds = { R.drawable.donkey_head_01, R.drawable.donkey_head_02,
			R.drawable.donkey_head_03, R.drawable.donkey_head_04,
			R.drawable.donkey_head_05, R.drawable.donkey_head_06,
			R.drawable.donkey_head_07, R.drawable.donkey_head_08 };

	/**
	 * Holds the id that ThreadManager's addNewThread returns for the frame thread.
	 */
	long threadId;

	private void init() {
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.donkey_head2, this);
		imageView = (ImageView) findViewById(R.id.donkeyHead2Img);
		// Created with no Looper argument, so it binds to the Looper of the thread running init.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowImage++;
				// Eight is the length of imageIds, so nowImage wraps from 7 back to 0.
				if (nowImage >= 8) {
					nowImage = 0;
				}
				if (null != imageView) {
					imageView.setImageDrawable(getContext().getResources()
							.getDrawable(imageIds[nowImage]));
				}
			}
		};
		CircleThread ct = new CircleThread() {

			@Override
			public void circleRun() {
				h.sendMessage(new Message());
			}
		};
		ct.sleepTime = 200;
		ct.sleep = false;
		threadId = ThreadManager.getThreadManager().addNewThread(ct, null);
		ct.start();
	}
}
