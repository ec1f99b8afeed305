/*
 * Startup sequence for the loading screen. onCreate starts the SDKs, WeilverService and chat. One
 * second after each resume, initConstance spots a first install or version change. initDatabase
 * saves old favourites, subscriptions and follows, rebuilds the database from a bundled resource
 * and writes them back, and login clears waitOthers. The flags waitOthers and waitSaveFavourite
 * gate nextPage: MainActivity opens only when both are false, so whichever of login or the
 * favourite callback finishes last makes the move.
 */
package com.welritro.main.pro.ContextListener;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.newrelic.agent.android.NewRelic;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.welritro.main.Activity.LoadingActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Activity.WeilverActivity;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.DataType.Tag;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.R;
import com.welritro.main.Service.WeilverService;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.MyHandler;
import com.welritro.main.Util.PageRequest;
import com.welritro.main.Util.WeilverChat;
import com.welritro.main.Util.WeilverShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class LoadingActivityListener extends BaseActivityListener {

	boolean waitOthers;			//<是否等待其他初始化结果
	boolean clearDatabase;		//<是否清除旧数据库
	/**
	 * True only while the favourite request is pending; its success and failure callbacks both
	 * reset it and retry nextPage.
	 */
	boolean waitSaveFavourite = false;//<是否等待保存旧版本的收藏结果
	/**
	 * These lists are filled from the old database before it is deleted; a list stays null if its
	 * table read throws, which saveOldDatabaseCache treats as empty.
	 */
	LinkedList<String> favouriteList;//<旧版收藏列表
	LinkedList<Subscribe> subscribeList;//<旧版订阅列表
	LinkedList<String> followedList;//<旧版关注列表
	public LoadingActivityListener() {
		// Starting true stops nextPage from proceeding before login has run.
		waitOthers = true;
	}
	
    String weilverService = "com.weilver.www.WeilverService";
	
	@Override
	public void onCreate(Context context,Bundle savedInstanceState) {
		initSDK(context);
		this.startService(context);
		super.onCreate(context, savedInstanceState);
		Log.e("Weilver", "init");
		WeilverChat.init(context);
    }  
	
	/**
	 * 初始化常量
	 * @param context
	 */
	private void initConstance(Context context) {
		Constance.load(context);
		// Scale factor against a 640-pixel design width: a 1080-pixel-wide screen gives 1080 / 640
		// = 1.6875.
		Constance.ratio = context.getResources().getDisplayMetrics().widthPixels/640.0f;
		// If getFilesDir throws, path keeps its loaded value, and imagePath is still built from
		// it.
		try {
			Constance.path = context.getFilesDir().getPath();
		}catch (Exception e) {	
		}
		Constance.imagePath = Constance.path + "/image";
		boolean changeIcon = false;
		// A stored version of "0" counts as a first install: onboarding flags are reset, the
		// database is marked for rebuild and the shortcut is recreated.
		if(Constance.version.equals("0")){
			Constance.first  = true;
			Constance.detailFirst = true;
			Constance.googleService = false;
			Constance.version = context.getResources().getString(R.string.version);
			Constance.weilverInfoOpenedNum = 0;
			Constance.priceTrackCommendShow = false;
			Constance.favouriteNum = 0;
			Constance.favouriteShowed = false;
			clearDatabase = true;
			Constance.showGuide = true;
			Constance.bookNum = 0;
			Constance.commentShowed = false;
			Constance.favouriteShouldShow = false;
			Constance.favouriteShowed = false;
			Constance.checkVersion = true;
			changeIcon = true;
		}else if(!Constance.version.equals(context.getResources().getString(R.string.version))){
			Constance.version = context.getResources().getString(R.string.version);
			Constance.googleService = false;
			Constance.checkVersion = true;
			Constance.location = null;
			changeIcon = true;
		}
		// Schemas older than id 2 are rebuilt. initDatabase then sets db_id to 2 unless the copy
		// of the bundled database failed.
		if(Constance.db_id < 2){
			clearDatabase = true;
		}

	    // The shortcut is recreated only on a first install or an upgrade.
	    if(changeIcon){
	    	this.createShorcut(context);
	    }
	}
	
	private void createShorcut(Context context){
		// Any shortcut with the same name and target is removed before a new one is added.
		this.removeShortcut(context);
		this.addShortcut(context);
	}
		
	private void addShortcut(Context context) {  
	    Intent thisIntent=new Intent();  
	    thisIntent.setClass(context, LoadingActivity.class);
	    String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	    // Uses the same class and action as the launcher intent in removeShortcut.
	    thisIntent.setAction("weilver");
	    Intent addShortcut=new Intent(ACTION_ADD_SHORTCUT);	      
	  //添加快捷方式 图标  
	    Parcelable icon = Intent.ShortcutIconResource.fromContext(  
	    		context, R.drawable.ic_launcher);  
	    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
	  
	    addShortcut.putExtra("duplicate", false);  //不允许重复生成  
	  
	    //快捷方式的标题  
	    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,"微驴儿");     
	    //快捷方式的动作  
	    addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, thisIntent);  
	    ((WeilverActivity)context).sendBroadcast(addShortcut);  
	}  	
	
	private void removeShortcut(Context context) { 
	    Intent intent =new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"); 
	    //名字
	    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "微驴儿");
	    Intent launcherIntent = new Intent(context, LoadingActivity.class); 
	    launcherIntent.setAction("weilver");
	    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
	    ((WeilverActivity)context).sendBroadcast(intent); 
	}  
		
	/**
	 * 初始化数据库
	 * @param context
	 */
	private void initDatabase(Context context) {
		//如果需要清除数据库，先保存旧版用户的收藏、订阅和关注信息，再删除原有的数据库文件
		String outFileName = Constance.path
				+ "/" + "weilverDB.sqlite";
		// Backup happens only when a rebuild is requested and the old file exists. Each table is
		// read in its own try, so a missing table leaves only that list null.
		if(clearDatabase){
			File dir = new File(outFileName);
			if (dir.exists()) {
				//备份表 
				//收藏
				try {
					favouriteList =  DatabaseManager.getDatabaseManager(context).getOldFavourite();
				} catch (Exception e) {
					log("no table favourite");
				}
				try {
					subscribeList = DatabaseManager.getDatabaseManager(context).getSubscribeList();
				} catch (Exception e) {
					log("no table subscribe");
				}
				try {
					followedList = DatabaseManager.getDatabaseManager(context).getFollowingCityList();
				} catch (Exception e) {
					log("no table followed");
				}
				log("delete the database");
				dir.delete();
				DatabaseManager.clearDatabaseManager();
			}
		}
		//复制数据库，并建表
		DatabaseManager.clearDatabaseManager();
		File dir = new File(outFileName);
		boolean copied = true;
		// The bundled database is copied only when no file is present, as after the deletion above
		// or on a first run. initTable runs only if the copy finished.
		if (!dir.exists()) {
			DatabaseManager.clearDatabaseManager();
			log("database is not exists");
			try {
				log("copy Database");
				copyDataBase(context);
				log("copy Database finished");
				DatabaseManager.getDatabaseManager(context).initTable();
			} catch (IOException e) {
				// On failure the partial file is removed and copied stays false, so db_id is not
				// raised and the next start finds no file and copies again.
				Toast.makeText(context,
						"copy database failed because:" + e.toString(), Toast.LENGTH_SHORT)
						.show();
				copied = false;
				dir.delete();
				e.printStackTrace();
				if(Constance.log)Log.e("Weilver", e.toString());
			}
		}
		// Runs whether or not the copy succeeded.
		DatabaseManager.getDatabaseManager(context).initDatabase();
		DatabaseManager.clearDatabaseManager();
		//保存缓存的旧版本信息和旧版数据库用户的设置
		this.saveOldDatabaseCache(context);
		//数据库版本更新为2
		if(copied){
			Constance.db_id = 2;
		}
		Constance.save(context);
		
		//创建图片存储目录
		File imagePath = new File(Constance.imagePath);
		// A plain file at the image path is deleted so mkdirs can create the directory there.
		if(imagePath.exists() && imagePath.isFile()){
			imagePath.delete();
		}
		if(!imagePath.exists()){
			imagePath.mkdirs();
		}
	}
	
	/**
	 * 保存旧版本用户的收藏或订阅
	 * @param context
	 */
	private void saveOldDatabaseCache(final Context context){
		log("try to log save Old Database :favourteiList:" + (favouriteList == null?0:favouriteList.size()) 
				+ " subscribeList:" + (subscribeList == null?0:subscribeList.size()) 
				+ " followdList:" + (followedList == null?0:followedList.size()));
		// Only a non-empty favourite list sends the request and sets waitSaveFavourite; otherwise
		// nextPage waits on login alone.
		if(favouriteList != null && !favouriteList.isEmpty()){
			waitSaveFavourite = true;
			final StringBuffer sb = new StringBuffer();
			//收藏
			for(String wleid:favouriteList){
				sb.append(wleid);
				sb.append(",");
			}
			// Drops the trailing comma: ids a, b and c become "a,b,c".
			sb.deleteCharAt(sb.lastIndexOf(","));
			log("try to request weilver dtime :" + sb.toString());
			// The callbacks run later through MyHandler. On success, favourites are read from
			// Constance.getFavouriteWeilvDTime and added to the new database.
			PageRequest.getFavouriteWeilvDTime(sb.toString(), new MyHandler(new PageRequest.SuccessCallback() {
				@Override
				public void success() {
					log("success to get favouriteWeilvDTime");
					//保存收藏
					if(Constance.getFavouriteWeilvDTime!= null && Constance.getFavouriteWeilvDTime.favouriteWeilverList != null){
						log("save " + Constance.getFavouriteWeilvDTime.favouriteWeilverList.length + " favourite");
						for(Weilver weilver:Constance.getFavouriteWeilvDTime.favouriteWeilverList){
							DatabaseManager.getDatabaseManager(context).addFavourite(weilver);
						}
					}
					waitSaveFavourite = false;
					nextPage(context);
				}
			}, new PageRequest.FailedCallback() {	
				@Override
				public void failed(int errorCode, String msg) {
					log("failed to get favouriteWeilvDTime,save it to wait retry");
					//失败后写入配置，等待重试
					Constance.oldFavouriteWleid = sb.toString();
					Constance.save(context);
					waitSaveFavourite = false;
					nextPage(context);
				}
			}));
		}
		
		//订阅
		if(subscribeList != null && !subscribeList.isEmpty()){
			log("try to save " + subscribeList.size() + " subscribes");
			for(Subscribe s:subscribeList){
				DatabaseManager.getDatabaseManager(context).addSubscribe(s);
			}
		}
		
		//关注
		if(followedList != null && !followedList.isEmpty()){
			log("try to save " + followedList.size() + " followed");
			for(String cityCode: followedList){
				DatabaseManager.getDatabaseManager(context).addFollow(cityCode);
			}
		}
		
	}
	
	/**
	 * Streams the raw resource into weilverDB.sqlite in the files directory, 1024 bytes at a time,
	 * replacing any existing file. The loop ends when read returns -1 at end of stream.
	 */
	private void copyDataBase(Context context) throws IOException {
		InputStream myInput = context.getResources().openRawResource(
				R.raw.bd_city);
		String outFileName = context.getFilesDir().getPath() + "/"
				+ "weilverDB.sqlite";
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;

		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	private void login(Context context){

		// The only place waitOthers becomes false.
		waitOthers = false;
		nextPage(context);
	}
	
	private void startService(Context context) {
		Intent intent = new Intent(context, WeilverService.class);
		intent.setAction(weilverService);
		context.startService(intent); 
	}

	/**
	 * 初始化SDK
	 * @param context
	 */
	private void initSDK(Context context) {
		// Push debug mode follows Constance.debug, and registration uses the application context.
		XGPushConfig.enableDebug(context, Constance.debug);	
		XGPushManager.registerPush(context.getApplicationContext());  
		
		String channel = "android";
		// The channel stays "android" when the TD_CHANNEL_ID meta-data is missing or unreadable.
		// The finally block starts the remaining SDKs either way.
		try{
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = appi.metaData.get("TD_CHANNEL_ID").toString();
		}catch (Exception e) {
		}finally{
			TalkingDataAppCpa.init(context, "YOUR_TALKINGDATA_APP_ID", channel);
			WeilverShare.init(context);
			NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(context);
		}
	}
		
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		
		// The Thread is used only as a Runnable: postDelayed runs it on this Handler's looper
		// after 1000 ms, not on a new thread. initDatabase relies on clearDatabase, which
		// initConstance sets.
		new Handler().postDelayed(new Thread() {
			@Override
			public void run() {
				initConstance(context);
				initDatabase(context);
				login(context);
			}
		}, 1000);
	}
	
	/**
	 * 若所有辅助功能都获取结束，进入下一页
	 * @param context
	 */
	private void nextPage(Context context){
		// Called by login and by both favourite callbacks. A call made while either flag is still
		// set does nothing.
		if(!waitOthers && !waitSaveFavourite){
			Constance.weilverList.tagList = Tag.getDefaultList();
			this.nextActivity(context);
		}
	}
	
	private void nextActivity(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		// Brings an existing MainActivity in the task to the front instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
		((WeilverActivity)context).finish();
	}
}
