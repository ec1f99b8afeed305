/*
 * Shows the frequent-traveler list as a sub view of MainActivity. init inflates the list layout,
 * hides the back and confirm controls, and wires up adding and long-press deletion. The list is
 * reloaded from TravelerListApi whenever the view becomes visible and after each delete attempt,
 * with the activity's progress dialog shown until the response arrives. Adding opens
 * PasengerEditActivity through parent with request code 4, so its result goes to that activity
 * rather than to this view.
 */
package com.welritro.main.Widget;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.PasengerEditActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Adapter.PasengerListAdapter;
import com.welritro.main.DataType.Pasenger;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;
import com.welritro.main.Page.TravelerApi;
import com.welritro.main.Page.TravelerListApi;
import com.welritro.main.R;

public class PasengerInfoView extends MainSubView {
	private ListView listView;
	private PasengerListAdapter listAdapter;
	private View add;
	private View finish;
	
	WeilverAlertDialog deleteDialog;
	
	public PasengerInfoView(MainActivity context) {
		super(context);
		
	}
	
	@Override
	protected void init() {
		super.init();
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(getContext()).inflate(R.layout.activity_pasenger_list, this);
		
		menu = findViewById(R.id.PasengerListActivityMenu);
		menu.setVisibility(View.VISIBLE);
		
		View backImage = findViewById(R.id.PasengerListActivityBack);
		backImage.setVisibility(View.GONE);
		
		TextView title=(TextView) findViewById(R.id.PasengerListActivityTitle);
		title.setText("常旅客信息");
		
		listView = (ListView) findViewById(R.id.PasengerListActivityListView);
		listAdapter = new PasengerListAdapter(getContext(), 2);
		listView.setAdapter(listAdapter);
		
		add = findViewById(R.id.PasengerListActivityNewPasenger);
		finish = findViewById(R.id.PasengerListActivityConfirm);
		finish.setVisibility(View.GONE);
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(parent, PasengerEditActivity.class);
				intent.putExtra("MODE", 1);
				// The result comes back to the parent activity under request code 4, not to this
				// view.
				parent.startActivityForResult(intent, 4);
			}
		});
		
		// Returning true consumes the long press so it is not also handled as a click.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(position);
				return true;
			}
		});
	}
	
	/**
	 * The position is captured when the dialog opens, but the traveler id is read from the adapter
	 * only on confirmation, so the adapter data must not change in between or a different row is
	 * deleted.
	 */
	private void showDeleteDialog(final int position) {
		deleteDialog=WeilverAlertDialogBuilder.get(getContext()).showWeilverAlertDialog("删除该旅客信息？", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=Integer.toString(listAdapter.getItem(position).travelerId);
				deletePasenger(id);
				// deleteDialog holds the dialog returned by the builder in showDeleteDialog, so it
				// is set before this listener can fire.
				deleteDialog.dismiss();
			}
		}, new boolean[]{true});
	}
	
	/**
	 * Both success and failure re-fetch the list, so the rows are reloaded whichever way the
	 * delete ends.
	 */
	private void deletePasenger(String id){
		if(id != null){
			TravelerApi api=new TravelerApi(getContext());
			api.setDelete(id);
			api.setOnGetDataListener(new OnGetDataListener() {
				
				@Override
				public void onGetDataSuccess(API api, String info) {
					Toast.makeText(getContext(), "删除成功",Toast.LENGTH_SHORT).show();
					refresh();
				}
				
				@Override
				public void onGetDataFailed(int errorCode, String msg) {
					Toast.makeText(getContext(), msg+"error"+errorCode,Toast.LENGTH_SHORT).show();
					refresh();
				}
			});
			api.getData();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Every call with VISIBLE triggers a network reload, including repeated calls while the
		// view is already visible.
		if(visibility==View.VISIBLE){
			refresh();
		}
	}

	/**
	 * Requires the hosting context to be a WeilverActivity for the progress dialog. Only a retCode
	 * of 0 replaces the adapter data; a non-zero code keeps the old rows and shows a network
	 * toast. The dialog is hidden on each of the callback paths.
	 */
	@Override
	public void refresh() {
		((WeilverActivity) getContext()).showProgressDialog(null);
		
		TravelerListApi api=new TravelerListApi(getContext());
		api.setOnGetDataListener(new OnGetDataListener() {
			
			@Override
			public void onGetDataSuccess(API api, String info) {
				if(((TravelerListApi) api).retCode==0){
					listAdapter.setPasengerArray(((TravelerListApi) api).pasengerArray);
				}else{
					Toast.makeText(getContext(), "网络不佳，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				((WeilverActivity) getContext()).hideProgressDialog();
			}
			
			@Override
			public void onGetDataFailed(int errorCode, String msg) {
				Toast.makeText(getContext(), msg+"error"+errorCode, Toast.LENGTH_SHORT).show();
				((WeilverActivity) getContext()).hideProgressDialog();
			}
		});
		api.getData();
	}
	/**
	 * Looks the traveler up by travelerId, not by list position.
	 */
	public Pasenger getPasenger(int id){
		return listAdapter.getPasengerByTravelerId(id);
	}
}
