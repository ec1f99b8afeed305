/*
 * Lets the user pick a nationality from a searchable list loaded from the local database and
 * returns the choice to the caller. The result is RESULT_CANCEL from creation, and a row tap
 * replaces it with RESULT_SELECTED and the chosen CountryType's JSON under "CountryType". Each
 * edit of the search box re-queries the database with the typed text and replaces the adapter's
 * array.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.main.Adapter.CountryTypeAdapter;
import com.welritro.main.DataType.CountryType;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;

public class CountrySelectActivity extends WeilverActivity {

	/**
	 * Result codes for the caller: cancel when nothing was chosen, selected when the returned
	 * intent carries a country.
	 */
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_SELECTED = 2;
	
	private View back;
	private ListView listView;
	private TextView title;
	private View searchLayout;
	private EditText input;
	private CountryTypeAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so a system back press also reports cancel.
		setResult(RESULT_CANCEL);
		setContentView(R.layout.activity_list);
		findView();
		setView();
		setListener();
	}
	
	private void findView(){
		back = findViewById(R.id.ListActivityBack);
		listView = (ListView) findViewById(R.id.ListActivityListView);
		title = (TextView) findViewById(R.id.ListActivityTitle);
		searchLayout = findViewById(R.id.ListActivitySearchLayout);
		input = (EditText) findViewById(R.id.ListActivityInput);
	}
	
	private void setView(){
		adapter = new CountryTypeAdapter(this);
		listView.setAdapter(adapter);
		title.setText("选择国籍");
		// The first load passes null as the filter, while the search box later passes its text.
		CountryType[] countryArray = DatabaseManager.getDatabaseManager(this).getCountryTypeArray(null);
		adapter.setCountryArray(countryArray);
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	private void setListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				CountryType type = adapter.getItem(index);
				Intent intent = new Intent();
				intent.putExtra("CountryType", type.getJson());
				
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
		input.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Re-queries on every edit, so clearing the box passes an empty string rather than
				// the null used for the first load.
				CountryType[] countryArray = DatabaseManager.getDatabaseManager(CountrySelectActivity.this).getCountryTypeArray(s.toString());
				adapter.setCountryArray(countryArray);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
	}
}
