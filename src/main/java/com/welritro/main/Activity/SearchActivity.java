/*
 * Destination search screen: on creation it asks a recommendation API for hot cities and
 * countries, which fill a nine-slot city grid and rows of five country cells. Typing in the input
 * rebuilds the result list from the local search database: history when the text is empty, and
 * database matches from two characters, or for three listed single characters. A search key press
 * with no local match sends the query to the server. Tapping a row records it in the search
 * history and opens a country or city detail screen. Focus on the input slides the search panel in
 * and out, and a floating overlay window lives from setView until onDestroy.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.DataType.CityModel;
import com.welritro.main.DataType.DesCity;
import com.welritro.main.DataType.DesCountry;
import com.welritro.main.DataType.SearchDesResult;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.RecommendCityApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverStatistics;
import com.welritro.main.Widget.SearchCountryRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity itself handles clicks on the back view and the hot-city views, and editor actions
 * from the input.
 */
public class SearchActivity extends WeilverActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private ListView listView;
	private EditText input;
	private ArrayList<CityModel> mCityNames;
	private ListAdapter adapter;
	private Handler handler;
	private OverlayThread overlayThread;
	public static final int FINDCITYORCOUNTRY=1;
	/**
	 * Maps each NameSort value to the first list index where it appears; every new ListAdapter
	 * rebuilds it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Same length as the adapter's list, holding a NameSort only where it differs from the
	 * previous row's; other slots stay null.
	 */
	private String[] sections;

	private CityModel defaultCity;

	public String selectedCityCode;
	public int selectedIndex;
	long time;
	
	private View back;
	private View warn;
	private View searchView;
	private TextView warnText;
	/**
	 * The first nine recommended cities, indexed by the Integer tag on the matching cityViewList
	 * entry; stays null if fewer than nine arrive.
	 */
	private DesCity[] hotCityList;
	private TextView[] cityViewList;
	private LinearLayout scrollContent;
	private View noSearchResult;
	
	private boolean fromButtom = false;
	
	/**
	 * Formats the timestamp stored with each history entry through addSearch.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Set first, so result code 2 goes back to the caller however the screen closes.
		setResult(2);
		getIntentParams();
		findView();
		setListener();
		setView();
		// findView must run first because every later step dereferences its views; setView creates
		// the adapter that the text watcher and onResume use.
		getData();
	}

	private void getIntentParams() {
	}
	
	private void findView() {
		listView = (ListView) findViewById(R.id.searchActivityListView);
		input = (EditText) findViewById(R.id.searchActivityInput);
		back = findViewById(R.id.searchActivityBack);
		warn = findViewById(R.id.searchActivityWarn);
		warnText = (TextView)findViewById(R.id.searchActivityImageWarnText);
		searchView = findViewById(R.id.searchActivitySearchView);
		// Exactly nine slots, matching the nine views filled by setCity.
		cityViewList = new TextView[9];
		cityViewList[0] = (TextView)findViewById(R.id.searActivityCity1);
		cityViewList[1] = (TextView)findViewById(R.id.searActivityCity2);
		cityViewList[2] = (TextView)findViewById(R.id.searActivityCity3);
		cityViewList[3] = (TextView)findViewById(R.id.searActivityCity4);
		cityViewList[4] = (TextView)findViewById(R.id.searActivityCity5);
		cityViewList[5] = (TextView)findViewById(R.id.searActivityCity6);
		cityViewList[6] = (TextView)findViewById(R.id.searActivityCity7);
		cityViewList[7] = (TextView)findViewById(R.id.searActivityCity8);
		cityViewList[8] = (TextView)findViewById(R.id.searActivityCity9);
		noSearchResult = findViewById(R.id.SearchActivityNoSearchResultLayout);
		scrollContent = (LinearLayout)findViewById(R.id.searchActivityScrollContentLayout);
	}

	private void setListener() {

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				showWarn(false,null);
				changeListView(input.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		listView.setOnItemClickListener(new CityListOnItemClick());
		back.setOnClickListener(this);

		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus slides the search panel in; losing it clears the text, slides the
				// panel out and hands focus to the list.
				if (hasFocus) {
					hideSearchView(false, 300);
					input.requestFocus();
				}else {
					// Clearing fires onTextChanged, so changeListView("") reloads the history
					// list.
					input.setText("");
					hideSearchView(true, 300);
					listView.requestFocus();
				}
			}
		});
		input.setOnEditorActionListener(this);
		
		for (TextView cityView : cityViewList) {
			cityView.setOnClickListener(this);
		}
	}

	/**
	 * close=true slides the panel up by its own height and hides it along with the no-result
	 * layout; false slides it down into place. dur is in milliseconds.
	 */
	private void hideSearchView(boolean close, int dur){
		if (close) {
			// getHeight is 0 before layout, in which case the slide covers no distance.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -searchView.getHeight());
			animation.setDuration(dur);
			// Without fill-after the view returns to its layout position when the animation ends,
			// so the visibility set below decides what stays on screen.
			animation.setFillAfter(false);
			searchView.setAnimation(animation);
			animation.startNow();
			searchView.setVisibility(View.GONE);
			noSearchResult.setVisibility(View.GONE);
			
		}else {
			TranslateAnimation animation = new TranslateAnimation(0, 0, -searchView.getHeight(), 0);
			animation.setDuration(dur);
			animation.setFillAfter(false);
			searchView.startAnimation(animation);
			searchView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setView() {
		listView.setFocusable(true);
		listView.requestFocus();
		// INVISIBLE, unlike GONE, keeps the panel in layout so its height is measured for the
		// slide in hideSearchView.
		searchView.setVisibility(View.INVISIBLE);
		// 初始化参数
		mCityNames = new ArrayList<CityModel>();
		defaultCity = null;
		setAdapter(mCityNames);
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		showWarn(false,null);
		scrollContent.setVisibility(View.INVISIBLE);
		noSearchResult.setVisibility(View.GONE);
	}
	
	private void getData() {
		// The dialog stays up until either callback below hides it.
		showProgressDialog("加载中");
		time = System.currentTimeMillis();
		RecommendCityApi api = new RecommendCityApi(this);
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String resultString) {
				// Both arrays are required; if either is null the user gets a toast and the screen
				// closes.
				if(((RecommendCityApi) api).hotCitys != null && ((RecommendCityApi) api).hotCountrys != null){
					setCity(((RecommendCityApi) api).hotCitys);
					setCountry(((RecommendCityApi) api).hotCountrys);
					scrollContent.setVisibility(View.VISIBLE);
				}else {
					Toast.makeText(SearchActivity.this, "获取列表失败，请稍后再试", Toast.LENGTH_SHORT).show();
					finish();
				}
				hideProgressDialog();
			}
			
			@Override
			public void onGetDataFailed(int code, String msg) {
				Toast.makeText(SearchActivity.this, "获取列表失败，请稍后再试errorCode:" + code, Toast.LENGTH_SHORT).show();
				hideProgressDialog();
				finish();
			}
		});
		api.getData();
	}

	private void setCity(DesCity[] hotCityList){
		// The grid fills only when at least nine cities arrive, and any beyond nine are ignored.
		// Text size follows name length: five characters give 13, more give 12, fewer give 14, so
		// a six-character name gets 12.
		if(hotCityList.length>=9){
			this.hotCityList = new DesCity[9];
			for(int i =0;i<9;i++){
				this.hotCityList[i] = hotCityList[i];
				cityViewList[i].setText(hotCityList[i].name);
				// The tag is the index into this.hotCityList that onClick reads back.
				cityViewList[i].setTag(i);
				if(hotCityList[i].name.length()==5){
					cityViewList[i].setTextSize(13);
				}else if(hotCityList[i].name.length()>5){
					cityViewList[i].setTextSize(12);
				}else{
					cityViewList[i].setTextSize(14);
				}
			}
		}
	}
	
	/**
	 * Packs countries five to a row: item i goes into row i/5 at slot i%5, so 12 countries give
	 * rows of 5, 5 and 2. A row is created whenever i%5 is 0, so countryRow is set before its
	 * first use. Rows are appended to scrollContent without clearing it.
	 */
	private void setCountry(DesCountry[] hotCountryList){
		SearchCountryRow countryRow = null;
		for (int i = 0; i < hotCountryList.length; i++) {
			if (i % 5 == 0) {
				countryRow = new SearchCountryRow(this);
				countryRow.setOrientation(LinearLayout.HORIZONTAL);
				scrollContent.addView(countryRow);
			}
			countryRow.setCountry(i % 5, hotCountryList[i]);
		}
	}
	
	/**
	 * History entries last loaded from the database.
	 */
	LinkedList<DatabaseManager.SearchData> defaultList;
	
	/**
	 * Under two characters the history is shown; longer text goes to changeListView. Called from
	 * onResume and from changeListView when the text is empty.
	 */
	private void getDefaultList(){
		
		noSearchResult.setVisibility(View.GONE);
		
		String str = input.getText().toString();
		if(str.length()<2){
			
			defaultList = DatabaseManager.getDatabaseManager(this).getSearchList();
			ArrayList<CityModel> list = new ArrayList<CityModel>();
			for(DatabaseManager.SearchData sd : defaultList) {
				// History rows get the section label "历史搜索" and the history flag, and the list is
				// passed with isHistory true so the adapter adds the clear row.
				list.add(new CityModel(sd.name, "历史搜索", sd.code, sd.info, sd.type).setIsHistory());
			}
			adapter.setList(list,true);
			
		}else{
			changeListView(str);
		}
	}
	
	DatabaseManager.SearchData[] searchList;
	
	/**
	 * Empty text shows history. A single character other than the three listed shows mCityNames.
	 * Anything else queries the local database, so "北" shows mCityNames while "苏" or "北京" gets
	 * database matches. An empty result leaves adapter.list empty, which is what lets search() go
	 * to the server.
	 */
	private void changeListView(String string) {
		if (string.length() == 0) {
		
			getDefaultList();
			
		} else{
			if(string.length()<2 && !(string.equals("杰") || string.equals("黎") || string.equals("苏"))){
				adapter.setList(mCityNames,false);
			}else{
				 searchList = DatabaseManager.getDatabaseManager(this).getSearchList(string , false);
				 ArrayList<CityModel> list =new ArrayList<CityModel>();
				 for(DatabaseManager.SearchData d : searchList) {
					 list.add(new CityModel(d.name, "搜索结果", d.code, d.info, d.type));
				 }
				 adapter.setList(list,false);
			}
		}
	}

	/**
	 * Skips null; a new ListAdapter also rebuilds alphaIndexer and sections.
	 */
	private void setAdapter(List<CityModel> list) {
		if (list != null) {
			adapter = new ListAdapter(this, list);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Adds the overlay as its own translucent window that takes neither focus nor touches,
	 * starting invisible; onDestroy removes it from the window manager.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private TextView overlay;

	/**
	 * Hides the overlay when posted to handler; onDestroy drops pending runs before removing the
	 * view.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		// Clearing the text and hiding the panel without animation resets the screen on every
		// return, and the history reload below picks up entries added while a detail screen was
		// open.
		input.setText("");
		searchView.setVisibility(View.GONE);
		listView.requestFocus();
		super.onResume();
		if("".equals(input.getText().toString())){
			getDefaultList();
		}
	}
	
	/*
	 * 历史搜索与搜索结果列表
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CityModel> list;
		/**
		 * When true, getCount reports one row beyond the list, drawn as the clear-history row.
		 */
		boolean hasClearButton = false;
		
		/**
		 * Writes the outer alphaIndexer and sections from NameSort. NameSort values [A, A, B] give
		 * alphaIndexer {A:0, B:2} and sections [A, null, B]. Row 0 is compared with " ", so it is
		 * recorded unless its NameSort is " ".
		 */
		public ListAdapter(Context context, List<CityModel> list){
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				String currentStr = list.get(i).NameSort;
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).NameSort : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).NameSort;
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		/**
		 * Empties the current list object in place and refreshes. hasClearButton is kept, so the
		 * clear row remains as the only row.
		 */
		public void clear() {
			list.removeAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int size = list.size();
			// Three history items give four rows, the last being the clear row.
			return size + (hasClearButton ? 1:0);
		}

		@Override
		public Object getItem(int position) {
			// Valid only below list.size(); onItemClick handles the clear row before calling this.
			return list.get(position);
		}

		private class ViewHolder {
			public TextView name;
			public TextView alpha;
			public TextView info;
			public ImageView image;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("deprecation") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and their child views cached in a ViewHolder;
			// recycled ones reuse it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_city, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.search_city_image);
				holder.name = (TextView) convertView.findViewById(R.id.search_city_name);
				holder.info = (TextView) convertView.findViewById(R.id.search_city_country);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			// The last row with the clear flag set becomes the centered clear-history text, with
			// icon and info hidden.
			if (hasClearButton && position == getCount()-1 ) {
				holder.name.setText("清除搜索记录");
				holder.name.setTextSize(12);
				holder.image.setVisibility(View.GONE);
				holder.info.setVisibility(View.GONE);
				
				((LinearLayout)((LinearLayout) convertView).getChildAt(0)).setGravity(Gravity.CENTER);
				
			}else {
				((LinearLayout)((LinearLayout) convertView).getChildAt(0)).setGravity(Gravity.LEFT);
				// Together with the gravity reset above, this undoes clear-row settings when a
				// recycled view held that row before.
				holder.image.setVisibility(View.VISIBLE);
				
				CityModel cityModel = list.get(position);
				
				if (cityModel.CityName != null) {
					holder.name.setText(cityModel.CityName);
				}

				// Info is shown only when non-null, non-empty and not the text "null"; the name
				// then shrinks to 13, otherwise it is 15.
				if (cityModel.info != null && !cityModel.info.equals("") && !cityModel.info.equals("null")) {
					holder.info.setText(list.get(position).info);
					holder.info.setVisibility(View.VISIBLE);
					holder.name.setTextSize(13);
					
				} else {
					holder.info.setVisibility(View.GONE);
					holder.name.setTextSize(15);
				}
				
				// Type "country" gets the country icon; any other type gets the city icon.
				if(cityModel != null && cityModel.type.equals("country")){
					if (cityModel.isHistory) {
						holder.image.setImageResource(R.drawable.icon_country_dark);
					}else {
						holder.image.setImageResource(R.drawable.icon_country_dark);
					}
				}else {
					if (cityModel.isHistory) {
						holder.image.setImageResource(R.drawable.icon_city_dark);
					}else {
						holder.image.setImageResource(R.drawable.icon_city_dark);
					}
				}
			}

			return convertView;
		}

		/**
		 * Swaps the list reference and the clear-row flag and redraws; alphaIndexer and sections
		 * are not rebuilt.
		 */
		public void setList(List<CityModel> list,boolean isHistory) {
			hasClearButton = isHistory;
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// overridePendingTransition must follow finish for the transition to apply.
		super.finish();
		if (fromButtom) {
			overridePendingTransition(R.anim.push_up_in,R.anim.push_bottom_out);
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling overlay after removal makes sure the window is removed only once.
		if (overlay != null) {
			handler.removeCallbacks(overlayThread);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
			overlay = null;
		}
		super.onDestroy();
	}
	
	/*
	 * 列表项点击：清除历史记录，或打开城市/国家详情
	 */
	class CityListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// The clear row wipes the stored history, then empties the displayed list.
			if(adapter.hasClearButton && pos == adapter.getCount()-1){
				DatabaseManager.getDatabaseManager(SearchActivity.this).clearSearchList();
				adapter.clear();
			}else {
				CityModel cityModel = (CityModel) listView.getAdapter().getItem(pos);
				String name = cityModel.CityName;
				
				// Logs the tapped name under "searchclick", then the typed query under "search".
				WeilverStatistics.onEvent(SearchActivity.this, "searchclick", name);
				
				if (name.indexOf("·") >= 0) {
					name = name.substring(0, name.indexOf("·"));
				}
				
				WeilverStatistics.onEvent(SearchActivity.this, "search", input.getText().toString());
				
				// Countries are stored as "country" and open CountryInfoActivity; every other
				// type, sights and near cities included, is stored as "city" and opens
				// CityInfoActivity on the airline tab.
				if (cityModel.type.equals("country")) {
					
					DatabaseManager.getDatabaseManager(SearchActivity.this).addSearch(cityModel.CityName, cityModel.cityCode, "country", sdf.format(new Date(System.currentTimeMillis())), cityModel.info);
					
					Intent intent = new Intent(SearchActivity.this,CountryInfoActivity.class);
					intent.putExtra("code", cityModel.cityCode);
					SearchActivity.this.startActivity(intent);
				} else {
					DatabaseManager.getDatabaseManager(SearchActivity.this).addSearch(cityModel.CityName, cityModel.cityCode, "city", sdf.format(new Date(System.currentTimeMillis())), cityModel.info);
					WeilverStatistics.onEvent(SearchActivity.this, "serchhot", cityModel.CityName);
					Intent intent = new Intent(SearchActivity.this, CityInfoActivity.class);
					intent.putExtra("selectTab", "airlineTab");
					intent.putExtra("code", cityModel.cityCode);
					SearchActivity.this.startActivity(intent);
				}
			}

		}

	}

	/**
	 * When shown, the warning text puts the query in quotes.
	 */
	private void showWarn(boolean show,String input) {
		if(show){
			warn.setVisibility(View.VISIBLE);
			warnText.setText("为您推荐"+"\""+input+"\""+"附近的机场城市");
		}else{
			warn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// When clickable is false, every click here is ignored.
		if (clickable) {
			if (v == back) {
				finish();
				return;
			}
			int i = 0;
			for (TextView cityView : cityViewList) {
				if (v == cityView) {
					// Tags and hotCityList exist only after setCity filled the grid.
					if (v.getTag() == null || hotCityList == null) {
						return;
					}
					i = (Integer)v.getTag();
					Intent intent = new Intent(SearchActivity.this,CityInfoActivity.class);
					intent.putExtra("code", hotCityList[i].cityCode);
					intent.putExtra("cityName", hotCityList[i].name);
					intent.putExtra("selectTab", "airlineTab");
					SearchActivity.this.startActivity(intent);
					return;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchView.getVisibility() == View.VISIBLE) {
				hideSearchView(true, 300);
				listView.requestFocus();
			}else {
				finish();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME actions arrive with a null event, so the event is null-checked before its key code
		// is read.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String str = input.getText().toString();
			search(str);
			return true;
			
		}
		return false;
	}
	
	// 本地无结果时向服务器搜索目的地
	private void search(String str) {
		
		// Goes to the server only for two or more characters and only when the local list is
		// empty: "ab" with no local match is sent, "a" never is.
		if(str.length() < 2 || adapter.list.size() != 0){
			return;
		}
		
		// Records the local miss before the request goes out.
		WeilverStatistics.onEvent(SearchActivity.this, "searchfail", str);
		
		PageRequest.searchDestination(str, new MyHandler(new PageRequest.SuccessCallback() {

			@Override
			public void success() {
				// Results come from the shared Constance.searchDes, not from callback arguments;
				// searchName is the query stored with them.
				SearchDesResult[] sdr = Constance.searchDes.searchDesArray;
				String searchName = Constance.searchDes.input;

				LinkedList<CityModel> list = new LinkedList<CityModel>();
				if (sdr.length > 0) {
					noSearchResult.setVisibility(View.GONE);
					// The warning appears only when the first result is a near city.
					if (sdr[0].isNearCity()) {
						showWarn(true, searchName);
					}
				}
				
				// Countries carry no info, cities carry their country, sights show "city,country",
				// near cities show their description. Sights are typed "city", so tapping one
				// opens CityInfoActivity, and results of any other kind are skipped.
				for (int i = 0; i < sdr.length; i++) {
					if (sdr[i].isCountry()) {
						list.add(new CityModel(sdr[i].countryName, "", sdr[i].code, null, "country"));
						
					}else if (sdr[i].isCity()) {
						list.add(new CityModel(sdr[i].cityName, "", sdr[i].code, sdr[i].countryName, "city"));
						
					}else if (sdr[i].isSight()) {
						list.add(new CityModel(sdr[i].sightName, "", sdr[i].code, sdr[i].cityName+","+sdr[i].countryName, "city"));
						
					}else if (sdr[i].isNearCity()) {
						list.add(new CityModel(sdr[i].cityName, "", sdr[i].code, sdr[i].description, "city"));
					}
				}
				
				// Server results never get the clear row.
				adapter.setList(list, false);

				// An empty response shows the no-result layout and logs a second "searchfail" with
				// the current input.
				if(sdr.length == 0){
					noSearchResult.setVisibility(View.VISIBLE);
					WeilverStatistics.onEvent(SearchActivity.this, "searchfail", input.getText().toString());
				}
				
			}

		}, new PageRequest.FailedCallback() {

			@Override
			public void failed(int code, String msg) {
				// Failure leaves the list unchanged, shows a toast with the code and reveals the
				// no-result layout.
				Toast.makeText(SearchActivity.this, "搜索失败，请稍后再试errorCode:" + code, Toast.LENGTH_SHORT).show();
				noSearchResult.setVisibility(View.VISIBLE);
			}

		}));
	}
}
