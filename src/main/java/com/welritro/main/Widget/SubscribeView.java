/*
 * Shows one subscription slot as a tile in one of seven display states. Each public setter only
 * stores a state and calls onStateChanged, which rewrites the labels, icons, colors and
 * visibilities for that state. A click on a tile that has results does two things. When the user
 * is logged in, it marks the slot viewed on the server and refreshes the global new-subscription
 * flag. It also records the view locally, opens WeilverInfoActivity for the latest id, and
 * switches the tile to the read state.
 */
package com.welritro.main.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverStatistics;

public class SubscribeView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Seven distinct state codes; onStateChanged has one case for each, and state always holds one
	 * of them.
	 */
	public final static int STATE_LOCKED = 0;
	public final static int STATE_UNLOCKED = 1;
	public final static int STATE_SUBSCRIBE = 2;
	public final static int STATE_READED = 3;
	public final static int STATE_UNREAD = 4;
	public final static int STATE_FIRST_UNLOCKED = 5;
	public final static int STATE_OVERTIME = 6;
	
	TextView routing, time, text;
	ImageView image, tag;
	private int state;
	private AlertDialog alertDialog;
	/**
	 * Null until setSubscribe is called; the SUBSCRIBE, READED, OVERTIME and UNREAD cases read it,
	 * so those states are only entered through setSubscribe with a non-null value.
	 */
	Subscribe subscribe;

	public SubscribeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SubscribeView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_subscribe, this);
		routing = (TextView) findViewById(R.id.subscribeViewRouting);
		time = (TextView) findViewById(R.id.subscribeViewTime);
		text = (TextView) findViewById(R.id.subScribeViewText);
		image = (ImageView) findViewById(R.id.subScribeViewImage);
		tag = (ImageView) findViewById(R.id.subScribeViewTag);
		// A new tile therefore starts in STATE_UNLOCKED, the empty-slot look, before any
		// subscription is attached.
		setNullSubscribe();
	}
	
	/**
	 * Checks run in priority order: an expired subscription shows OVERTIME even if it is unread,
	 * and one without a wleid shows SUBSCRIBE before read status is looked at. Passing null clears
	 * the field but leaves the state and display unchanged.
	 */
	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
		if (subscribe != null) {
			if (subscribe.isOverTime()) {
				state = STATE_OVERTIME;
				onStateChanged();
			} else if (!subscribe.hasWleid()) {
				state = STATE_SUBSCRIBE;
				onStateChanged();
			} else if (subscribe.isReaded()) {
				state = STATE_READED;
				onStateChanged();
			} else {
				state = STATE_UNREAD;
				onStateChanged();
			}
		}
	}
	
	public void setNullSubscribe() {
		state = STATE_UNLOCKED;
		onStateChanged();
	}
	
	public void setLocked() {
		state = STATE_LOCKED;
		onStateChanged();
	}
	
	public void setFirstNullSubscribe() {
		state = STATE_FIRST_UNLOCKED;
		onStateChanged();
	}

	@Override
	public void onClick(View v) {
		// Only tiles that have results react; locked, empty, pending and expired tiles ignore
		// clicks.
		if (state==STATE_READED||state==STATE_UNREAD) {
			// Only the server call depends on login; the local marking and navigation below run
			// either way.
			if (Constance.isLogin())
				PageRequest.viewAlert(subscribe.uraid, subscribe.lastWleid, 
						new MyHandler(new PageRequest.SuccessCallback() {
							
							@Override
							public void success() {
								// Recomputes the global flag: it becomes true at the first unread
								// entry, and false only when the loop reaches the last index
								// without finding one. For example, with three entries all read,
								// i=2 sets it false. An empty list leaves the flag unchanged.
								for (int i = 0; i < Constance.subscribeList.size(); i++) {
									if (!Constance.subscribeList.get(i).isReaded()) {
										Constance.havNewSubscribe = true;
										break;
									}
									if (i==Constance.subscribeList.size()-1)
										Constance.havNewSubscribe = false;
								}
							}
						}, new PageRequest.FailedCallback() {
	
							@Override
							public void failed(int errorCode, String msg) {
								// 20005: login token is no longer valid
								if (errorCode == 20005) {
									Toast.makeText(getContext(), "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
									WeilverLogin.logout(getContext(), null);
								}
							}
				}));
			WeilverStatistics.onEvent(getContext(), "weilver");
			Intent intent = new Intent(getContext(), WeilverInfoActivity.class);
			intent.putExtra("wleid", subscribe.lastWleid);
			// Copying lastWleid into lastViewedWleid and persisting it before starting the
			// activity stores this view locally, whether or not the server call succeeds.
			subscribe.lastViewedWleid = subscribe.lastWleid;
			DatabaseManager.getDatabaseManager(getContext()).updateSubscribe(subscribe);
			getContext().startActivity(intent);
			// The tile switches to read immediately, without waiting for the server response.
			state = STATE_READED;
			onStateChanged();
			Constance.subscribeList.save(getContext());
		}
	}

	/**
	 * Each case sets text, icon and visibility for the views it uses, so a tile moving between
	 * states never keeps stale parts of the previous look. The locked, unlocked and first-unlocked
	 * cases do not touch subscribe, so they work while it is null.
	 */
	public void onStateChanged() {
		switch (state) {
		case STATE_LOCKED:
			routing.setText("分享到社交平台即可解锁哦");
			time.setVisibility(INVISIBLE);
			text.setText("已锁定");
			image.setImageResource(R.drawable.locked);
			image.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			tag.setVisibility(INVISIBLE);
			break;
		case STATE_UNLOCKED:
			routing.setText("快去设置低价提醒吧");
			text.setText("已解锁");
			time.setVisibility(INVISIBLE);
			image.setImageResource(R.drawable.lock_open);
			image.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			tag.setVisibility(INVISIBLE);
			break;
		case STATE_FIRST_UNLOCKED:
			routing.setText("快去设置低价提醒吧");
			text.setText("你有一次\n体验机会");
			time.setVisibility(INVISIBLE);
			// GONE rather than INVISIBLE removes the icon from the layout, leaving room for the
			// two-line text.
			image.setVisibility(GONE);
			text.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			tag.setVisibility(INVISIBLE);
			break;
		case STATE_SUBSCRIBE:
			routing.setText(subscribe.getShowRouting());
			time.setText(subscribe.getShowTime());
			image.setImageResource(R.drawable.bell1);
			text.setText("预约中");
			image.setVisibility(VISIBLE);
			time.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			// The corner tag is shown only in the pending and expired states; every other case
			// hides it.
			tag.setImageResource(R.drawable.booking);
			tag.setVisibility(VISIBLE);
			break;
		case STATE_READED:
			routing.setText(subscribe.getShowRouting());
			time.setText(subscribe.getShowTime());
			image.setImageResource(R.drawable.bell2);
			text.setText("查看结果");
			image.setVisibility(VISIBLE);
			time.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			tag.setVisibility(INVISIBLE);
			break;
		case STATE_OVERTIME:
			routing.setText(subscribe.getShowRouting());
			time.setText(subscribe.getShowTime());
			image.setImageResource(R.drawable.bell4);
			text.setText("过期啦");
			image.setVisibility(VISIBLE);
			time.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.TextDarkGray));
			tag.setImageResource(R.drawable.overdue);
			tag.setVisibility(VISIBLE);
			break;
		// Differs from STATE_READED only in the bell drawable.
		case STATE_UNREAD:
			routing.setText(subscribe.getShowRouting());
			time.setText(subscribe.getShowTime());
			image.setImageResource(R.drawable.bell3);
			text.setText("查看结果");
			image.setVisibility(VISIBLE);
			time.setVisibility(VISIBLE);
			text.setTextColor(getContext().getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			tag.setVisibility(INVISIBLE);
			break;
		}
	}

}
