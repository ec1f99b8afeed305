/*
 * Runs a city picker screen whose choice sets the app's current city and tells the caller through
 * a result code. On create it shows a located city row and loads hot and other city lists from the
 * database. On every resume it fetches the departure city list from the network, saves it, splits
 * it by departOrder and redraws both lists. Tapping any city cell writes its code and name to
 * Constance, saves them, sets a result code and finishes. If no city has been stored by the time
 * the screen closes, finish() falls back to a default one.
 */
package com.welritro.main.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welritro.main.DataType.CityModel;
import com.welritro.main.DataType.DCity;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.DepartCityApi;
import com.welritro.main.Page.LocationApi;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.Location;
import com.welritro.main.Util.WeilverStatistics;

import java.util.LinkedList;

public class SelectCityActivity extends WeilverActivity implements View.OnClickListener {
	CityModel[] hotCitys;
	CityModel[] otherCitys;
	CityModel localCity;
	View content;
	View back;
	TextView hint;

	LinearLayout localCityList;
	LinearLayout hotCityList;
	LinearLayout otherCityList;

	public static final int RESULT_LOCATION_NO_CHANGED = 1;
	public static final int RESULT_LOCATION_SUCCESS_CHANGED = 2;
	public static final int RESULT_LOCATION_SUCCESS_NOCHANGED = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		findView();
		setView();
		setListener();
		// Default result, so leaving through the back button reports no change unless finish()
		// applies the fallback city.
		setResult(RESULT_LOCATION_NO_CHANGED);
	}

	// 初始化View（加载控件）
	private void findView() {
		content = findViewById(R.id.SelectCityActivityContent);
		localCityList = (LinearLayout) findViewById(R.id.SelectCityActivityLocalCityList);
		hotCityList = (LinearLayout) findViewById(R.id.SelectCityActivityHotCityList);
		otherCityList = (LinearLayout) findViewById(R.id.SelectCityActivityOtherCityList);

		hint = (TextView) findViewById(R.id.SelectCityActivityHintText);

		back = findViewById(R.id.SelectCityActivityBack);
	}

	// 初始化Activity,数据准备（调用API）-错误提示语句（错误页面）
	private void setView() {
		// Set view
		content.setVisibility(View.GONE);
		// Non-null only when the last known location already has a city; otherwise the row is
		// filled later by the async lookup, or the hint shows a failure.
		localCity = getDefaultCity();
		if (localCity != null) {
			setLocationCity(localCity);
		}
		// The callback's Handler is created here on the UI thread, so onGetList, and with it
		// setCityList, runs on that thread whatever thread delivers the lists.
		DatabaseManager.getDatabaseManager(this).getCnCityList(new OnGetCityListCallback() {
			@Override
			public void onGetList(LinkedList<CityModel> hotCitys,
					LinkedList<CityModel> otherCitys) {
				setCityList(hotCitys, otherCitys);
			}
		});
	}

	// 模块具体操作（监听器）
	private void setListener() {
		back.setOnClickListener(this);
	}

	/**
	 * Lays cities out three per row, inflating a new row at every index divisible by 3 and filling
	 * child i % 3. Example: 7 cities give rows at i = 0, 3 and 6, and the last row fills only
	 * child 0. A null list leaves its section untouched, while an empty list clears it.
	 */
	private void setCityList(LinkedList<CityModel> hotCitys,
			LinkedList<CityModel> otherCitys) {
		if (hotCitys != null) {
			hotCityList.removeAllViews();
			LinearLayout cityLayout = null;
			for (int i = 0; i < hotCitys.size(); i++) {
				if (i % 3 == 0) {
					cityLayout = (LinearLayout) LayoutInflater.from(
							SelectCityActivity.this).inflate(
							R.layout.item_select_city_row, null);
					cityLayout.setOrientation(LinearLayout.HORIZONTAL);
					hotCityList.addView(cityLayout);
				}

				// The row layout must hold at least three TextView children, or the cast or the
				// getChildAt lookup fails.
				TextView text = (TextView) cityLayout.getChildAt(i % 3);
				text.setText(hotCitys.get(i).CityName);
				text.setVisibility(View.VISIBLE);
				text.setClickable(true);
				text.setTag(hotCitys.get(i));
				text.setOnClickListener(this);
				// Shrinks longer names to fit the cell: 5 characters get 13, more than 5 get 12,
				// and shorter ones get 14.
				if (hotCitys.get(i).CityName.length() == 5) {
					text.setTextSize(13);
				} else if (hotCitys.get(i).CityName.length() > 5) {
					text.setTextSize(12);
				} else {
					text.setTextSize(14);
				}
			}
		}

		if (otherCitys != null) {
			otherCityList.removeAllViews();
			LinearLayout cityLayout = null;
			for (int i = 0; i < otherCitys.size(); i++) {
				if (i % 3 == 0) {
					cityLayout = (LinearLayout) LayoutInflater.from(
							SelectCityActivity.this).inflate(
							R.layout.item_select_city_row, null);
					cityLayout.setOrientation(LinearLayout.HORIZONTAL);
					otherCityList.addView(cityLayout);
				}

				TextView text = (TextView) cityLayout.getChildAt(i % 3);
				text.setText(otherCitys.get(i).CityName);
				text.setVisibility(View.VISIBLE);
				text.setClickable(true);
				text.setTag(otherCitys.get(i));
				text.setOnClickListener(this);
				if (otherCitys.get(i).CityName.length() == 5) {
					text.setTextSize(13);
				} else if (otherCitys.get(i).CityName.length() > 5) {
					text.setTextSize(12);
				} else {
					text.setTextSize(14);
				}
			}
		}

		// This is the only place that shows the content again after setView hid it, so the lists
		// appear only once one load has finished.
		content.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts from a placeholder model and tries the Baidu client's last known location first,
	 * which returns synchronously. Failing that, it asks LocationApi asynchronously, and that
	 * callback fills and shows the same placeholder model. It returns null on the async path and
	 * on failure.
	 */
	private CityModel getDefaultCity() {
		CityModel city = new CityModel("定位中...", "定位城市", null, null, null);
		if (Constance.mLocationClient != null) {
			BDLocation bdLocation = Constance.mLocationClient
					.getLastKnownLocation();
			if (bdLocation != null && bdLocation.getCity() != null
					&& bdLocation.getCityCode() != null) {
				// replace removes every "市" character in the name, not only a trailing one.
				city.CityName = bdLocation.getCity().replace("市", "");
				city.cityCode = DatabaseManager.getDatabaseManager(
						getApplicationContext()).getCityCode(city.CityName);
				return city;
			}
		}
		Location.LocationInfo location = null;
		try {
			// Any exception is swallowed, leaving location null so the failure hint is shown.
			location = Location.AllGet(getApplicationContext());
		} catch (Exception e) {
		}
		if (location != null) {
			LocationApi api = new LocationApi(SelectCityActivity.this);
			api.setLocation(location);
			// The same object as city, so the callback mutates the placeholder model.
			CityModel model = city;
			api.setOnGetDataListener(new OnGetDataListener() {
				@Override
				public void onGetDataSuccess(API api, String msg) {
					LocationApi locitionApi = (LocationApi) api;
					model.CityName = locitionApi.city;
					model.cityCode = DatabaseManager.getDatabaseManager(
							getApplicationContext()).getCityCode(model.CityName);
					setLocationCity(model);
				}

				@Override
				public void onGetDataFailed(int error, String msg) {
					hint.setText("定位失败");
					if (Constance.log)
						Log.e("Weilver", "定位失败");
				}
			});
			api.getData();
		} else {
			hint.setText("定位失败");
		}
		return null;
	}

	/**
	 * Rebuilds the located city section as a single row that uses only child 0.
	 */
	private void setLocationCity(CityModel localCity) {
		localCityList.removeAllViews();

		LinearLayout cityLayout = (LinearLayout) LayoutInflater.from(
				SelectCityActivity.this).inflate(R.layout.item_select_city_row,
				null);
		cityLayout.setOrientation(LinearLayout.HORIZONTAL);
		localCityList.addView(cityLayout);

		TextView text = (TextView) cityLayout.getChildAt(0);
		text.setText(localCity.CityName);
		text.setVisibility(View.VISIBLE);
		text.setClickable(true);
		// onClick reads this tag to learn which city was tapped.
		text.setTag(localCity);
		text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// clickable is true only between the base class's onResume and onPause, so taps during
		// transitions are ignored.
		if (clickable) {
			if (v == back) {
				finish();
			} else {
				try {
					// Views without a CityModel tag give null and are ignored; a wrong tag type
					// throws, and the exception is caught and logged below.
					CityModel cityModel = (CityModel) v.getTag();
					if (cityModel != null) {
						// Records the previous and the new city name as one "old-new" string.
						WeilverStatistics.onEvent(this, "cityset", Constance.locationName + "-" + cityModel.CityName);
						String oldLocation = Constance.location;
						Constance.location = cityModel.cityCode;
						Constance.locationName = cityModel.CityName;
						Constance.save(this);
						// Compares codes, not names: old "SHA" and new "SHA" give NOCHANGED, while
						// an old null code always gives CHANGED.
						if (oldLocation == null || !oldLocation.equals(Constance.location)) {
							setResult(RESULT_LOCATION_SUCCESS_CHANGED);
						} else {
							setResult(RESULT_LOCATION_SUCCESS_NOCHANGED);
						}
						finish();
					}
				} catch (Exception e) {
					if (Constance.log)
						Log.e("Weilver", e.toString());
				}
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, so the lists are refreshed from the network each time the screen
		// returns to the front.
		getDepartCityRefresh();
	}

	private void getDepartCityRefresh() {
		DepartCityApi api = new DepartCityApi(this);
		api.setOnGetDataListener(new OnGetDataListener() {

			@Override
			public void onGetDataSuccess(API api, String msg) {
				DepartCityApi departCityApi = (DepartCityApi) api;
				DCity[] dcityArray = departCityApi.departCityArray;
				refreshCities(dcityArray);
			}

			// On failure the database-loaded lists stay on screen.
			@Override
			public void onGetDataFailed(int error, String msg) {

			}
		});
		api.getData();
	}

	/**
	 * Saves the array before classifying it. An order below 100 counts as hot: "5" is hot, while
	 * "100" goes to other. A non-numeric departOrder makes parseInt throw NumberFormatException
	 * out of this method after the save has already happened.
	 */
	private void refreshCities(DCity[] dcityArray) {
		if (dcityArray != null) {
			saveToDatabase(dcityArray);
			LinkedList<CityModel> hotCities = new LinkedList<CityModel>();
			LinkedList<CityModel> otherCities = new LinkedList<CityModel>();
			for (int i = 0; i < dcityArray.length; i++) {
				if (Integer.parseInt(dcityArray[i].departOrder) < 100) {
					hotCities.add(CityModel.parse(dcityArray[i]));
				} else {
					otherCities.add(CityModel.parse(dcityArray[i]));
				}
			}

			setCityList(hotCities, otherCities);
		}
	}

	private void saveToDatabase(DCity[] dcityArray) {
		DatabaseManager.getDatabaseManager(this).saveDepartCity(dcityArray);
	}

	/**
	 * The producer calls onFinishGetList from any thread; the lists are kept in fields, and an
	 * empty message hops to the Handler's thread to call onGetList. If it is called twice before
	 * the first message is handled, both messages deliver the latest lists.
	 */
	public static abstract class OnGetCityListCallback {
		public LinkedList<CityModel> hotCitys;
		public LinkedList<CityModel> otherCitys;
		/**
		 * A Handler built with no arguments binds to the looper of the thread constructing it, so
		 * the callback must be created on a thread that has a looper.
		 */
		public Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				onGetList(hotCitys, otherCitys);
			};
		};

		public void onFinishGetList(LinkedList<CityModel> hotCitys,
				LinkedList<CityModel> otherCitys) {
			this.hotCitys = hotCitys;
			this.otherCitys = otherCitys;
			handler.sendMessage(new Message());
		}

		public abstract void onGetList(LinkedList<CityModel> hotCitys,
				LinkedList<CityModel> otherCitys);
	}

	/**
	 * If the code or name is null or empty, it sets the in-memory default "SHA" and reports
	 * CHANGED. The default is not passed to Constance.save here.
	 */
	@Override
	public void finish() {
		if ((Constance.location == null) || ("".equals(Constance.location))
				|| (Constance.locationName == null)
				|| ("".equals(Constance.locationName))) {
			Constance.location = "SHA";
			Constance.locationName = "上海";
			setResult(RESULT_LOCATION_SUCCESS_CHANGED);
		}
		super.finish();
		// Applied after finish so the closing transition uses these animations.
		overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
	}
}
