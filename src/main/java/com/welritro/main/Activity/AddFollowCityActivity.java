/*
 * Lets the user pick cities to follow from one list: hot cities fetched by RecommendCityApi, added
 * ahead of the followable cities from DatabaseManager. After the fetch, on success or failure, a
 * message to a UI-thread handler builds the adapter and marks every city whose code is in the
 * following list. The adapter maps each NameSort group to its first row, so the letter side bar
 * can jump there while a floating overlay window shows the group for 1.5 seconds. The result
 * starts as RESULT_CANCELED and becomes RESULT_FIRST_USER once any follow changes.
 */
package com.welritro.main.Activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.CityModel;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.RecommendCityApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Widget.AddFollowCityItem;
import com.welritro.main.Widget.MyLetterListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AddFollowCityActivity extends WeilverActivity implements
		MyLetterListView.OnTouchingLetterChangedListener, View.OnClickListener {

	LinkedList<CityModel> cityModelList;
	/**
	 * Maps each NameSort value to the row where its group starts; it stays empty until the adapter
	 * is built, so letter touches before then do nothing.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Indexed by row: holds the group name at each group's first row and null elsewhere.
	 */
	private String[] sections;
	private LinkedList<String> followedList;
	MyLetterListView letterListView;
	private ListView listView;
	private TextView overlay;
	private OverlayThread overlayThread;
	private Handler handler;
	private OnFollowChangedListener onFollowChangedListener;
	View cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_follow_city);
		findView();
		setListener();
		setView();
		// This stays the result unless OnFollowChangedListener reports a change.
		setResult(Activity.RESULT_CANCELED);
	}

	private void findView() {
		letterListView = (MyLetterListView) findViewById(R.id.AddFollowCityActivityLetterList);
		listView = (ListView) findViewById(R.id.AddFollowCityActivityListView);
		cancel = findViewById(R.id.AddFollowCityActivityCancel);
	}

	private void setListener() {
		letterListView
				.setOnTouchingLetterChangedListener(AddFollowCityActivity.this);
		onFollowChangedListener = new OnFollowChangedListener();
		cancel.setOnClickListener(this);
	}

	private void setView() {

		if (cityModelList == null) {
			cityModelList = new LinkedList<CityModel>();
		}
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		// This local handler shadows the field; it is created on the UI thread in onCreate, so the
		// adapter setup it receives runs there whatever thread the data callbacks use.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ListAdapter adapter = new ListAdapter(
						AddFollowCityActivity.this, cityModelList);
				listView.setAdapter(adapter);
				followedList = DatabaseManager.getDatabaseManager(
						AddFollowCityActivity.this).getFollowingCityList();
				// Compares every followed code with every city, so the work grows with both list
				// sizes; each matching row is marked.
				for(int i = 0; i < followedList.size(); i++) {
					for(int j = 0; j < cityModelList.size(); j++) {
						if(cityModelList.get(j).cityCode.equals(followedList.get(i))) {
							cityModelList.get(j).isFollowed = true;
						}
					}
				}
				hideProgressDialog();
			}
		};

		showProgressDialog(null);

		RecommendCityApi api = new RecommendCityApi(this);
		api.setType("hotcity");
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String jobID) {
				RecommendCityApi hotCity = (RecommendCityApi) api;
				// Hot cities are added before the database step, so they precede those cities in
				// the list.
				for (int i = 0; i < hotCity.hotCitys.length; i++) {
					CityModel cityModel = new CityModel(
							hotCity.hotCitys[i].name, "热门城市",
							hotCity.hotCitys[i].cityCode, "", "city");
					cityModelList.add(cityModel);
				}

				DatabaseManager.getDatabaseManager(AddFollowCityActivity.this).getCanBeFollowedCityList(cityModelList);

				handler.sendMessage(new Message());

			}

			@Override
			public void onGetDataFailed(int errorCode, final String reason) {
				// On failure the same database step and adapter setup still run, so the screen
				// still gets a list, and the reason is then toasted on the UI thread.
				DatabaseManager.getDatabaseManager(AddFollowCityActivity.this).getCanBeFollowedCityList(cityModelList);
				handler.sendMessage(new Message());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AddFollowCityActivity.this, reason, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		api.getData();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending hide and removes the overlay window added in initOverlay, which would
		// otherwise outlive the activity.
		handler.removeCallbacks(overlayThread);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay floats above the activity without taking focus or touches, so the list
		// underneath keeps working.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Trace: with NameSort values A, A, B, touching B selects row 2 and shows sections[2],
		// which is B.
		if (alphaIndexer.get(s) != null) {
			int position = alphaIndexer.get(s);
			listView.setSelection(position);
			overlay.setText(sections[position]);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// 延迟1.5秒后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 1500);
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	// 添加的适配器
	private class ListAdapter extends BaseAdapter {
		private List<CityModel> list;
		/**
		 * Never set true in this code, so getCount equals the list size.
		 */
		boolean hasClearButton = false;

		/**
		 * Rebuilds alphaIndexer and sections from scratch; a row starts a group when its NameSort
		 * differs from the previous row's, and the first row is compared against a single space.
		 */
		public ListAdapter(Context context, List<CityModel> list) {
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音的首字母
				String currentStr = list.get(i).NameSort;
				// 前面的hanzi.
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).NameSort
						: " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).NameSort;
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}

		}

		@Override
		public int getCount() {
			int size = list.size();
			if (hasClearButton) {
				size++;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new AddFollowCityItem(AddFollowCityActivity.this);
				((AddFollowCityItem) convertView)
						.setOnFollowChangedListener(onFollowChangedListener);
			}

			((AddFollowCityItem) convertView).setCity(list.get(position));
			// Shows the group header only on the first row of each NameSort run; rows are reused,
			// so both branches must set it.
			if (position == 0) {
				((AddFollowCityItem) convertView).hideGroup(false);
			} else {
				if (list.get(position).NameSort.equals(list.get(position - 1).NameSort)) {
					((AddFollowCityItem) convertView).hideGroup(true);
				} else {
					((AddFollowCityItem) convertView).hideGroup(false);
				}
			}
			return convertView;
		}
	}

	/**
	 * Any follow change sets the result to RESULT_FIRST_USER for the caller and clears the
	 * followed list held in Constance.weilverList.
	 */
	public class OnFollowChangedListener {
		public void onChanged(String cityCode, boolean hasChanged) {
			setResult(Activity.RESULT_FIRST_USER);
			if (Constance.weilverList != null) {
				Constance.weilverList.clearFollowdList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(clickable) {
			if(v == cancel) {
				// A user who is not logged in and follows two or more cities gets the login prompt
				// once, with the flag saved so later cancels skip it, and the screen stays open;
				// for example num 3 calls showLogin(this, 2, 3). Otherwise the screen finishes.
				if(!Constance.isLogin() && !Constance.followLoginShowed) {
					int num = DatabaseManager.getDatabaseManager(this).getFollowingCityNum();
					if (num >= 2) {
						WeilverLogin.showLogin(this, 2,num);
						Constance.followLoginShowed = true;
						Constance.save(this);
						return;
					}
				}
				finish();
			}
		}
	}

}
