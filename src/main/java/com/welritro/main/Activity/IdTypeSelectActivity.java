/*
 * Lets the user pick an identity-document type fetched through TravelerIdListApi and returns it to
 * the caller as JSON under "IdType" with RESULT_SELECTED. A positive "TravelerId" extra is sent
 * with the request; otherwise no id is set. The result stays RESULT_CANCEL until a row is tapped,
 * and a failure with code 20005 ends the screen with RELOGIN instead.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Adapter.IdTypeAdapter;
import com.welritro.main.DataType.IdType;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.TravelerIdListApi;
import com.welritro.main.R;

public class IdTypeSelectActivity extends WeilverActivity  {

	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_SELECTED = 2;
	
	private View back;
	private ListView listView;
	private TextView title;
	private IdTypeAdapter adapter;
	private int travelerId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCEL);
		getIntentParams();
		setContentView(R.layout.activity_list);
		findView();
		setView();
		setListener();
	}
	
	
	/**
	 * A missing intent or missing extras leave travelerId at 0, and any non-positive value is
	 * forced to 0, which means setView sends no id.
	 */
	private void getIntentParams(){
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null)
			travelerId = intent.getExtras().getInt("TravelerId");
		if(travelerId <= 0)
			travelerId = 0;
	}
	
	private void findView(){
		back = findViewById(R.id.ListActivityBack);
		listView = (ListView) findViewById(R.id.ListActivityListView);
		title = (TextView) findViewById(R.id.ListActivityTitle);
	}
	
	private void setView(){
		adapter = new IdTypeAdapter(this);
		listView.setAdapter(adapter);
		title.setText("选择证件");
		TravelerIdListApi api = new TravelerIdListApi(this);
		if(travelerId > 0)
			api.setTravelerId(Integer.toString(travelerId));
		api.setOnGetDataListener(new OnGetDataListener() {
			@Override
			public void onGetDataSuccess(API api, String newAddedMesageD) {
				adapter.setIdTypeArray(((TravelerIdListApi)api).idTypeArray);
			}

			@Override
			public void onGetDataFailed(int errorCode, String errorMessage) {
				// Every failure shows the server message and code in a toast.
				Toast.makeText(IdTypeSelectActivity.this, errorMessage+"error"+errorCode, Toast.LENGTH_SHORT).show();
				// Only this error code closes the screen with RELOGIN; other failures leave it
				// open.
				if(errorCode == 20005){
					setResult(RELOGIN);
					finish();
				}
			}
		});
		// The request is sent once from setView, and rows appear when the success callback hands
		// idTypeArray to the adapter.
		api.getData();
	}
	
	private void setListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				IdType type = adapter.getItem(index);
				Intent intent = new Intent();
				intent.putExtra("IdType", type.getJson());
				
				setResult(RESULT_SELECTED, intent);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCEL);
				finish();
			}
		});
	}
	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
	/**
	 * Initialised to true; shoudLogin returns this value.
	 */
	protected boolean needLogin = true;
}
