/*
 * A list row that shows a CityModel's CityName and NameSort text next to a follow toggle. Clicking
 * the toggle asks the model to flip its followed flag and passes in an OnLoadListener. Through
 * that listener the row swaps the toggle for a progress view while waiting and shows a toast with
 * the error code on failure. When loading finishes it redraws the toggle from the model's final
 * isFollowed, logs a cityfocus event for a follow and tells the optional OnFollowChangedListener.
 * setCity must run before any click, because onClick and the callbacks read cityModel.
 */
package com.welritro.main.Widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.AddFollowCityActivity;
import com.welritro.main.DataType.CityModel;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.R;
import com.welritro.main.Util.WeilverStatistics;

public class AddFollowCityItem extends LinearLayout implements View.OnClickListener {

	TextView name;
	TextView group;
	TextView follow;
	View progress;
	CityModel cityModel;
	/**
	 * Optional; when it is null, follow changes are only shown in this row.
	 */
	private AddFollowCityActivity.OnFollowChangedListener onFollowChangedListener;

	/**
	 * Display states for setFollowedState; STATE_WAIT hides the toggle and shows the progress view
	 * in its place.
	 */
	public final static int STATE_UNFOLLOWED = 0;
	public final static int STATE_FOLLOWED = 1;
	public final static int STATE_WAIT = 2;

	public AddFollowCityItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.item_add_follow_city, this);
		name = (TextView) findViewById(R.id.AddFollowCityItemName);
		group = (TextView) findViewById(R.id.AddFollowCityItemGroup);
		follow = (TextView) findViewById(R.id.AddFollowCityItemFollow);
		progress = findViewById(R.id.AddFollowCityItemProgressLayout);
		follow.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (follow == view) {
			// Requests the opposite of the model's current flag; the row's look is updated only
			// through the listener callbacks below.
			cityModel.setFollowed(getContext(), !cityModel.isFollowed,
					new OnLoadListener() {

						@Override
						public void onPreLoad() {
							AddFollowCityItem.this.setFollowedState(STATE_WAIT);
						}

						@Override
						public void onLoadSuccess() {
						}

						@Override
						public void onLoadFailed(int errorCode) {
							// Only reports the error; the toggle is restored by onFinishLoad from
							// the model's flag.
							Toast.makeText(
									AddFollowCityItem.this.getContext(),
									"请求失败，请稍后再试(errorCode:" + errorCode + ")",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinishLoad() {
							// Uses the model's isFollowed as it stands after the request, not the
							// value that was requested, so the toggle shows whatever state the
							// model kept.
							if (cityModel.isFollowed) {
								WeilverStatistics.onEvent(getContext(),
										"cityfocus", cityModel.CityName);
								AddFollowCityItem.this
										.setFollowedState(STATE_FOLLOWED);
							} else
								AddFollowCityItem.this
										.setFollowedState(STATE_UNFOLLOWED);
							if (onFollowChangedListener != null)
								onFollowChangedListener.onChanged(
										cityModel.cityCode, cityModel.isFollowed);
						}

						@Override
						public void onGetNum(int offset, int count) {
						}
					});

		}

	}

	/**
	 * A value other than the three STATE constants matches no case and leaves the views unchanged.
	 */
	private void setFollowedState(int state) {
		switch (state) {
		case STATE_UNFOLLOWED:
			follow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			follow.setBackgroundResource(R.drawable.item_city_clickable);
			follow.setTextColor(getContext().getResources().getColor(
					R.color.GLOBAL_WEILVER_TEXT_COLOR));
			follow.setText(getContext().getResources().getString(
					R.string.ADD_FOLLOW));
			break;
		case STATE_FOLLOWED:
			follow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			follow.setBackgroundResource(R.drawable.item_city_selected_clickable);
			follow.setTextColor(getContext().getResources().getColor(
					R.color.WHITE));
			follow.setText(getContext().getResources().getString(
					R.string.FOLLOWED));
			break;
		case STATE_WAIT:
			follow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Binds the row to a model and sets the toggle from isFollowed without firing the listener or
	 * any analytics event.
	 */
	public void setCity(CityModel cityModel) {
		this.cityModel = cityModel;
		name.setText(cityModel.CityName);
		group.setText(cityModel.NameSort);
		setFollowedState(cityModel.isFollowed ? STATE_FOLLOWED
				: STATE_UNFOLLOWED);
	}

	public void hideGroup(boolean hide) {
		if (hide)
			group.setVisibility(View.GONE);
		else
			group.setVisibility(View.VISIBLE);
	}

	public void setOnFollowChangedListener(
			AddFollowCityActivity.OnFollowChangedListener onFollowChangedListener) {
		this.onFollowChangedListener = onFollowChangedListener;
	}

}
