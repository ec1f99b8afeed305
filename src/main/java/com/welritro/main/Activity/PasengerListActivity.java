/*
 * Lists the logged-in user's frequent travelers, either for viewing or for choosing passengers.
 * getIntentParams picks the mode and, in select mode, the preselected traveler ids and a maximum
 * count. onResume loads the list through TravelerListApi when the adapter is empty, and a
 * successful add or edit in PasengerEditActivity reloads it. The adapter calls editPasenger to
 * open a traveler for editing, and Confirm returns the checked travelers as a string array.
 */
package com.welritro.main.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Adapter.PasengerListAdapter;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.MyInterface.EditPasengerable;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.TravelerListApi;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;

public class PasengerListActivity extends WeilverActivity implements
		View.OnClickListener, EditPasengerable {

	/**
	 * Both requests lead to a reload when PasengerEditActivity answers with RESULT_FINISH.
	 */
	public static final int REQUEST_NEW_PASENGER = 1;
	public static final int REQUEST_EDIT_PASENGER = 2;

	private ListView pasengerList;
	private View newPasengerButton;
	private TextView title;
	private View back;
	private View confirm;
	private int model = MODEL_SHOW;
	/**
	 * Read only in select mode; the ids are checked again after every reload.
	 */
	private int[] defaultSelectedIds;
	private int maxSelectedNum;

	public static final int MODEL_SELECT = 1;
	public static final int MODEL_SHOW = 2;

	public static final int RESULT_CANCEL = 0;

	public static final int RESULT_OK = 1;

	private PasengerListAdapter listAdapter;

	protected boolean needLogin = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pasenger_list);
		getIntentParams();
		findView();
		setView();
		setListener();
	}

	private void getIntentParams() {
		model = MODEL_SHOW;
		Intent intent = getIntent();
		if (intent.getDataString() != null) {
		} else {
			// A missing extra yields 0 and so keeps show mode.
			if (intent.getIntExtra("MODEL", 0) == MODEL_SELECT) {
				model = MODEL_SELECT;
			}
		}

		if (model == MODEL_SELECT) {
			// May be null when the caller sends no ids; refreshList checks for that before using
			// it.
			defaultSelectedIds = intent.getExtras()
					.getIntArray("SELECTED_IDS");
			maxSelectedNum = intent.getExtras().getInt("MAX_NUM");
		}
	}

	private void findView() {
		title = ((TextView) findViewById(R.id.PasengerListActivityTitle));
		newPasengerButton = findViewById(R.id.PasengerListActivityNewPasenger);
		pasengerList = (ListView) findViewById(R.id.PasengerListActivityListView);
		back = findViewById(R.id.PasengerListActivityBack);
		confirm = findViewById(R.id.PasengerListActivityConfirm);
	}

	private void setView() {
		switch (model) {
		case MODEL_SELECT:
			title.setText("选择乘机人");
			break;
		case MODEL_SHOW:
			title.setText("常旅客信息");
			break;
		default:
			break;
		}

		listAdapter = new PasengerListAdapter(this, model);
		pasengerList.setAdapter(listAdapter);
	}

	private void setListener() {
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);

		newPasengerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (back == v) {
			setResult(RESULT_CANCEL);
			finish();
		}
		if (confirm == v) {
			// For example, with a maximum of 2, three checked travelers show the limit toast and
			// keep the screen open, while exactly two are accepted.
			if(listAdapter.getChectedCount()>maxSelectedNum){
				Toast.makeText(this, "最大乘机人数:"+maxSelectedNum, 0).show();
			}else{				
				Intent data = new Intent();
				Bundle b = new Bundle();
				// The checked travelers go back inside a Bundle stored under "data", keyed
				// "pasengerArray".
				b.putStringArray("pasengerArray",listAdapter.getCheckedStringList());
				data.putExtra("data", b);
				setResult(RESULT_OK, data);
				finish();
			}
		}
		if (newPasengerButton == v) {
			Intent intent = new Intent(this, PasengerEditActivity.class);
			intent.putExtra("MODE", PasengerEditActivity.MODE_NEW);
			startActivityForResult(intent, REQUEST_NEW_PASENGER);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NEW_PASENGER
				&& resultCode == PasengerEditActivity.RESULT_FINISH) {
			refreshList();
		}
		if (requestCode == REQUEST_EDIT_PASENGER
				&& resultCode == PasengerEditActivity.RESULT_FINISH) {
			refreshList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume after onCreate always loads, because the adapter starts empty; later
		// resumes reload only if the list is still empty.
		if (listAdapter.getCount() == 0) {
			refreshList();
		}
	}

	private void refreshList() {
		// Both API callbacks hide this dialog again.
		showProgressDialog(null);
		if (Constance.isLogin()) {
			TravelerListApi api = new TravelerListApi(this);
			api.setOnGetDataListener(new OnGetDataListener() {
				@Override
				public void onGetDataSuccess(API api, String retMsg) {
					// The success callback still checks retCode; a nonzero value shows a generic
					// toast and keeps the old list.
					if (((TravelerListApi) api).retCode == 0) {
						listAdapter
								.setPasengerArray(((TravelerListApi) api).pasengerArray);
						if (defaultSelectedIds != null
								&& defaultSelectedIds.length > 0) {
							// Each preselected id is marked through the adapter, followed by a
							// single notifyDataSetChanged at the end.
							for (int i = 0; i < defaultSelectedIds.length; i++) {
								listAdapter
										.setPasengerCheckedById(defaultSelectedIds[i]);
							}
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(PasengerListActivity.this,
								"网络不佳，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					PasengerListActivity.this.hideProgressDialog();
				}

				@Override
				public void onGetDataFailed(int retCode, String retMsg) {
					Toast.makeText(PasengerListActivity.this,
							retMsg + "error" + retCode, Toast.LENGTH_SHORT)
							.show();
					PasengerListActivity.this.hideProgressDialog();
					// For this return code the screen reports RELOGIN to the caller and closes;
					// any other failure leaves it open.
					if (retCode == 20005) {
						PasengerListActivity.this.setResult(RELOGIN);
						PasengerListActivity.this.finish();
					}
				}
			});
			api.getData();
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			setResult(RELOGIN);
			finish();
		}
	}

	@Override
	public void editPasenger(int id) {
		Pasenger pasenger = listAdapter.getPasengerByTravelerId(id);
		if (pasenger != null) {
			Intent intent = new Intent(this, PasengerEditActivity.class);
			intent.putExtra("MODE", PasengerEditActivity.MODE_EDIT);
			intent.putExtra("pasenger", pasenger.getJson());
			startActivityForResult(intent, REQUEST_EDIT_PASENGER);
		}
	}

	@Override
	public boolean shoudLogin() {
		return needLogin;
	}
}
