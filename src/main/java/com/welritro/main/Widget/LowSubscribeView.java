/*
 * Subscription screen with two tabs, subscribed and overtime, each labelled with its count.
 * Entries live in the shared Constance.subscribeList: refresh reloads it from the local database,
 * and onFinishLoad hands it to the SubscribeAdapter, updates the tab counts and shows either the
 * list or the empty view. Tapping an entry marks it viewed, reports the view to the server when
 * logged in, and opens WeilverInfoActivity. A long press offers deletion, which goes through the
 * server when logged in and is only local otherwise. The context is cast to WeilverActivity, and
 * to MainActivity for background clicks.
 */
package com.welritro.main.Widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.Adapter.SubscribeAdapter;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.MyInterface.OnLoadListener;
import com.welritro.main.R;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverStatistics;

import java.util.LinkedList;

public class LowSubscribeView extends LinearLayout implements View.OnClickListener, OnLoadListener{
	
	ImageView menu;
	View selectButton;
	TextView subscribed;
	TextView overtime;
	ListView listView;
	View noSubscribe;
	
	SubscribeAdapter adapter;
	
	/**
	 * The success and failure callbacks both call onFinishLoad, so the progress dialog is hidden
	 * and the list redrawn either way. On failure the error toast is shown first.
	 */
	MyHandler handler = new MyHandler(new PageRequest.SuccessCallback() {
		
		@Override
		public void success() {
			onFinishLoad();
			onLoadSuccess();
		}
	}, new PageRequest.FailedCallback() {
		
		@Override
		public void failed(int errorCode, String msg) {
			onLoadFailed(errorCode);
			onFinishLoad();
		}
	});
	private AlertDialog alertDialog;
	
	/**
	 * When false, onInterceptTouchEvent takes every touch, so the tabs and the list get none.
	 */
	boolean touchAble = true;

	public LowSubscribeView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_low_subscribe, this);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		findView();
		setView();
		setListener();
	}

	private void findView(){
		menu = (ImageView)findViewById(R.id.LowSubscribeViewMenu);
		selectButton = findViewById(R.id.LowSubscribeViewSelectButton);
		subscribed = (TextView)findViewById(R.id.LowSubscribeViewSubscribed);
		overtime = (TextView)findViewById(R.id.LowSubscribeViewOvertime);
		listView = (ListView)findViewById(R.id.LowSubscribeViewListView);
		noSubscribe = findViewById(R.id.LowSubscribeNoSubscribe);
	}
	
	private void setView(){
		listView.setDividerHeight(0);
		adapter = new SubscribeAdapter(getContext(), new LinkedList<Subscribe>());
		listView.setAdapter(adapter);
	}
	
	private void setListener(){
		subscribed.setOnClickListener(this);
		overtime.setOnClickListener(this);
		adapter.setOnLoadListener(this);
		
		// A click on the view itself, outside the tabs and the list, closes MainActivity's left
		// menu if it is open (see onClick).
		this.setOnClickListener(this);
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDelAlert(position);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Subscribe subscribe = adapter.getItem(position);
				if(subscribe != null){
					if(Constance.isLogin()){
						// Only when logged in is the server told that this entry's latest wleid
						// was viewed. The reply is used only to recompute the new-subscription
						// flag.
						PageRequest.viewAlert(subscribe.uraid,subscribe.lastWleid, new MyHandler(new PageRequest.SuccessCallback() {
							@Override
							public void success() {
								// The loop sets havNewSubscribe to true at the first unread entry.
								// It sets it to false only after reaching the last entry with all
								// read. For example, with three entries and the second unread, it
								// stops at i=1 with true. An empty list leaves the flag unchanged.
								for(int i=0;i<Constance.subscribeList.size();i++){
									if (!Constance.subscribeList.get(i).isReaded()) {
										Constance.havNewSubscribe = true;
										break;
									}else if(i==Constance.subscribeList.size()-1){
										Constance.havNewSubscribe = false;
									}
								}
							}
						}, new PageRequest.FailedCallback() {

							@Override
							public void failed(int errorCode, String msg) {
							
								// Error code 20005 shows a login-expired toast and logs the user
								// out; any other failure is ignored.
								if (errorCode == 20005) {
									Toast.makeText(getContext(), "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
									WeilverLogin.logout(getContext(), null);
								}
							}
						}));
					}
					
					WeilverStatistics.onEvent(getContext(), "weilver");
					
					Intent intent = new Intent(getContext(), WeilverInfoActivity.class);
					intent.putExtra("wleid", subscribe.lastWleid);
					// Setting lastViewedWleid to lastWleid marks the entry as read, whether or not
					// the user is logged in. The change is written to the database and saved with
					// the shared list, then the adapter and the menu icon are redrawn to match.
					subscribe.lastViewedWleid = subscribe.lastWleid;
					DatabaseManager.getDatabaseManager(getContext()).updateSubscribe(subscribe);
					getContext().startActivity(intent);
					Constance.subscribeList.save(getContext());
					adapter.notifyDataSetChanged();
					refreshMenu();
				}
			}
		});
	}
	
	private void refreshMenu(){
		// The menu icon keeps its new-item mark while any entry in the adapter is still unviewed.
		if(adapter.hasUnViewed()){
			menu.setImageResource(R.drawable.menu_new_clickable);
		}else{
			menu.setImageResource(R.drawable.menu_clickable);
		}
	}
	
	private void showDelAlert(final int position){
		
		WeilverAlertDialogBuilder builder = new WeilverAlertDialogBuilder(getContext());
		alertDialog = builder.showWeilverAlertDialog("删除本条订阅", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// alertDialog holds the most recently shown dialog. It is closed before
					// deleting, so the deletion's progress dialog is not left underneath it.
					if(alertDialog != null){
						alertDialog.cancel();
					}
					deleteSubscribe(position);
			}
		});
		
	}
	
	private void deleteSubscribe(final int position){
		
		// The position indexes the adapter's current list, which is the list that was
		// long-pressed.
		final Subscribe subscribe = adapter.getSubscribe(position);
		if(Constance.isLogin()){
			
			// When logged in, the server delete runs first. The local row and the adapter item are
			// removed only in onLoadSuccess, and the menu icon is refreshed there too.
			subscribe.delete(getContext(), new OnLoadListener() {
				
				@Override
				public void onPreLoad() {
					((WeilverActivity)getContext()).showProgressDialog(null);
				}
				
				@Override
				public void onLoadSuccess() {
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
					subscribe.deleteLocal(getContext());
					adapter.remove(position);
					refreshMenu();
				}
				
				@Override
				public void onLoadFailed(int err) {
					Toast.makeText(getContext(), "删除失败，请稍后再试(errorCode" + err, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onGetNum(int subscribeNum, int overtimeNum) {
					
				}
				
				@Override
				public void onFinishLoad() {
					((WeilverActivity)getContext()).hideProgressDialog();
				}
			});
			
		}else{
			// When logged out, only the local copy and the adapter item are removed.
			subscribe.deleteLocal(getContext());
			adapter.remove(position);
		}
	}
	
	public void setOnMenuClickListener(OnClickListener l){
		menu.setOnClickListener(l);
	}

	@Override
	public void onClick(View v) {
		if(v == overtime){
			selectOvertime(true);
		}else if(v == subscribed){
			selectOvertime(false);
		}else if(v == this){
			// Only closes the menu; a background click while the menu is hidden does nothing.
			if(((MainActivity)getContext()).leftMenuShow){
				((MainActivity)getContext()).showLeftMenu(false, null);
			}
		}
	}
	
	/**
	 * The selected tab gets a white background with the app's text colour, and the other tab gets
	 * white text. The overtime tab always shows the list, even when it is empty. The subscribed
	 * tab swaps in noSubscribe when it has no entries.
	 */
	private void selectOvertime(boolean sOvertime){
		if(sOvertime){
			overtime.setBackgroundResource(R.drawable.white_right);
			overtime.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			subscribed.setTextColor(getResources().getColor(R.color.WHITE));
			subscribed.setBackgroundResource(R.drawable.left);
			
			adapter.showOvertimeList();
			listView.setVisibility(View.VISIBLE);
			noSubscribe.setVisibility(View.GONE);
		}else{
			overtime.setTextColor(getResources().getColor(R.color.WHITE));
			overtime.setBackgroundResource(R.drawable.right);
			subscribed.setBackgroundResource(R.drawable.white_left);
			subscribed.setTextColor(getResources().getColor(R.color.GLOBAL_WEILVER_TEXT_COLOR));
			
			adapter.showSubscribedList();
			if(adapter.subscribeListIsEmpty()){
				listView.setVisibility(View.GONE);
				noSubscribe.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
				noSubscribe.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPreLoad() {
		// The tabs stay unclickable until onFinishLoad, so the adapter cannot switch lists while a
		// load is running.
		subscribed.setClickable(false);
		overtime.setClickable(false);
		((WeilverActivity)getContext()).showProgressDialog(getContext().getResources().getString(R.string.LOADING));
	}

	@Override
	public void onFinishLoad() {
		((WeilverActivity)getContext()).hideProgressDialog();
		// Pushes the shared list into the adapter, then recounts both lists through onGetNum. For
		// example, 4 subscribed and 1 overtime give labels ending in "(4)" and "(1)".
		adapter.refresh(Constance.subscribeList.getList());
		subscribed.setClickable(true);
		overtime.setClickable(true);
		onGetNum(adapter.getSubscribeListSize(), adapter.getOvertimeListSize());
	}

	@Override
	public void onLoadSuccess() {
		
	}

	@Override
	public void onLoadFailed(int errorCode) {
		Toast.makeText(getContext(), getContext().getResources().getString(R.string.DATA_LOAD_ERROR) + "(errorCode:" + errorCode + ")", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Any visibility change, including hiding, resets to the subscribed tab and calls refresh.
		// refresh reloads only when the view is visible.
		super.setVisibility(visibility);
		selectOvertime(false);
		refresh();
	}

	@Override
	public void onGetNum(int subscribeNum, int overtimeNum) {
		// The empty view appears only on the subscribed tab with a count of zero. The overtime tab
		// always shows the list.
		if(!adapter.isOvertime() && subscribeNum == 0){
			//切换到订阅并且订阅为空，则显示没有订阅
			noSubscribe.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			noSubscribe.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
		subscribed.setText(getContext().getResources().getString(R.string.SUBSCRIBED) + "(" + subscribeNum + ")");
		overtime.setText(getContext().getResources().getString(R.string.OVERTIME) + "(" + overtimeNum + ")");
	}
	
	public void refresh(){
		// A hidden view skips the reload. The labels are first reset without counts, and
		// onFinishLoad then writes them with the new counts.
		if(getVisibility() == View.VISIBLE){
			subscribed.setText(getContext().getResources().getString(R.string.SUBSCRIBED));
			overtime.setText(getContext().getResources().getString(R.string.OVERTIME));
			((WeilverActivity)getContext()).showProgressDialog(null);
			// The list is reloaded from the database. onFinishLoad hides the progress dialog
			// shown above.
			Constance.subscribeList.clear();
			// The shared list is cleared first, so after the load it holds only what loadLocalList
			// reads from the database.
			Constance.subscribeList.loadLocalList(getContext());
			onFinishLoad();
		}
	}
	
	/**
	 * Entries can be removed in bulk only on the overtime tab, and only when that list has
	 * entries.
	 */
	public boolean canRemove(){
		if(adapter.isOvertime()){
			if(adapter.overtimeListIsEmpty()){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
	
	public void removeAll(){
		// Only overtime entries are removed; subscribed entries are untouched.
		adapter.removeAllOvertime();
	}
	
	/**
	 * Lets callers set the new-item mark directly, using the same two drawables as refreshMenu.
	 */
	public void setNewMenu(boolean b){
		if(b){
			menu.setImageResource(R.drawable.menu_new_clickable);
		}else{
			menu.setImageResource(R.drawable.menu_clickable);
		}
	}
	
	public void setTouchAble(boolean b){
		this.touchAble = b;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true sends the whole gesture to this view instead of its children.
		if(!touchAble){
			return true;
		}else{
			return false;
		}
	}

}
