/*
 * Wraps one SQLite file in the app's files directory behind a single shared manager that answers
 * reads with synchronous queries on the caller's thread. Writes go one of two ways: some methods
 * call execSQL directly, and others wrap the statement and bind values in an SQL object, add it to
 * one of three static priority queues, and leave it to a background task to run.
 * getDatabaseManager creates the manager, opens the file and starts that task. A queued write
 * reaches the file only while a task is polling the queues, and only some enqueuing methods start
 * a new task once the current one has finished. The helper's onCreate builds only the search
 * table; every other table these queries use is expected to exist in the file already.
 */
package com.welritro.main.Manager;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.welritro.main.Activity.SelectCityActivity;
import com.welritro.main.DataType.CityInfo;
import com.welritro.main.DataType.CityModel;
import com.welritro.main.DataType.CountryType;
import com.welritro.main.DataType.DCity;
import com.welritro.main.DataType.FavouriteWeilver;
import com.welritro.main.DataType.Promote;
import com.welritro.main.DataType.Promotion;
import com.welritro.main.DataType.Subscribe;
import com.welritro.main.DataType.VISA;
import com.welritro.main.DataType.Weather;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {
	
    /**
     * Supplies every handle this class uses; both read and write paths call it on demand instead
     * of keeping a handle.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Read only by closeDatabase; getOldFavourite and getNearestDay declare locals of the same
     * name, which shadow this field rather than set it.
     */
    private SQLiteDatabase mdb;
    /**
     * The task now draining the queues; addWeilver, updateWeilver, setVoted and the tagged
     * addWeilverList replace it with a fresh task once its finished flag is set.
     */
    private DatabaseAsyncTask databaseAsyncTask;
    public Context context;
    /**
     * Shared instance; getDatabaseManager fills it, and clearDatabaseManager and closeDatabase set
     * it back to null.
     */
    private static DatabaseManager databaseManager;
    
    /* Runs queued statements by priority, polling every 5 seconds until closed. */
    static class DatabaseAsyncTask extends AsyncTask<SQLiteDatabase, Integer, String> {
    	
    	/**
    	 * Priority 1 is drained first and 3 last; any other value, such as 0 or 5, goes to level2.
    	 * The method locks the class object, the same lock the dequeue blocks take, so a list is
    	 * never added to and read at the same moment.
    	 */
    	public static synchronized void addTask(SQL sql, int i){
    		if(i==1)level1.add(sql);
    		else if(i==3)level3.add(sql);
    		else level2.add(sql);
    	}
    	
    	/**
    	 * Every enqueuing call in this class uses this overload, so all queued work goes to level2
    	 * and runs in the order it was added.
    	 */
    	public static void addTask(SQL sql){
    		addTask(sql, 2);
    	}
    	
    	/**
    	 * Static, so the queues outlive any one task and any one manager; a task started later
    	 * runs what an earlier one left behind.
    	 */
    	static final LinkedList<SQL> level1 = new LinkedList<SQL>();
    	static final LinkedList<SQL> level2 = new LinkedList<SQL>();
    	static final LinkedList<SQL> level3 = new LinkedList<SQL>();
    	
    	/**
    	 * Set by close(); the loop condition checks it before each pass, and the idle branch
    	 * checks it again before sleeping.
    	 */
    	boolean close=false;
    	/**
    	 * Set just before doInBackground returns; the enqueuing methods read it to decide whether
    	 * to start a new task.
    	 */
    	boolean finished=false;
    	    	
		/**
		 * Only the first handle passed to execute is used; every statement runs against it.
		 */
		@Override
		protected String doInBackground(SQLiteDatabase... params) {
			String sql;
			Object values[];
			
			SQLiteDatabase db = params[0];
			// Each pass runs at most one statement. It always takes level1 first, then level2,
			// then level3, so a steady stream of level1 work holds back the lower queues. The head
			// is removed before execSQL, so a statement that throws is dropped, not retried. A closed
			// task stops at its next pass and leaves the queues to the next task, whose handle is on
			// the current file (the start may replace the file after this task opened it).
			while(!close){
				try{
					if(!level1.isEmpty()){
						synchronized(DatabaseAsyncTask.class){
							// Text and values are read while the lock is held, before the head is
							// removed, so both come from the same SQL object.
							sql = level1.getFirst().sql;
							values = level1.getFirst().values;
							if(Constance.log)Log.i("Weilver", "level1 run:"+sql);
							level1.removeFirst();
						}
						// Runs outside the lock, so addTask callers are not held up while a
						// statement executes.
						db.execSQL(sql, values);
					}
					else if(!level2.isEmpty()){
						synchronized(DatabaseAsyncTask.class){
							sql = level2.getFirst().sql;
							values = level2.getFirst().values;
							// Appending the array calls its default toString, which prints the
							// array type and identity hash, not the bound values.
							if(Constance.log)Log.i("Weilver", "level2 run:"+sql+values.toString());
							level2.removeFirst();
						}
						db.execSQL(sql, values);
					}
					else if(!level3.isEmpty()){
						synchronized(DatabaseAsyncTask.class){
							sql = level3.getFirst().sql;
							values = level3.getFirst().values;
							if(Constance.log)Log.i("Weilver", "level3 run:"+sql);
							level3.removeFirst();
						}
						db.execSQL(sql, values);
					}
					else{
						// Reached only when all three queues are empty at this pass.
						if(close){
							if(Constance.log)Log.i("Weilver", "stop asyncTask");
							finished = true;
							return "finish";
						}
						try {
							// A statement added while the task sleeps waits up to five seconds
							// before it runs.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							if(Constance.log)Log.e("Weilver", e.toString());
							e.printStackTrace();
						}
					}
				}catch(SQLiteConstraintException e){
					if(Constance.log)Log.e("Weilver", e.toString());
					e.printStackTrace();
				}
				catch(Exception e){
					if(Constance.log)Log.e("Weilver", e.toString());
					clearDatabaseManager();
				}
			}
			finished = true;
			return "finish";
		}
		
		public void close(){
			close=true;
		}
		
		/**
		 * Logs the returned "finish" string at error level when logging is on.
		 */
		@Override
		public void onPostExecute(String s){
			if(Constance.log)Log.e("Weilver", s);
		}	

    };
        
    /**
     * Holds one statement and its bind values for execSQL(String, Object[]). As a non-static inner
     * class, each instance keeps a reference to the manager that created it.
     */
    class SQL {
    	public SQL(String sql, Object[] values){
    		this.sql = sql;
    		this.values = values;
    	}
    	public String sql;
    	public Object[] values;
    };   
    
    /**
     * One search hit or history row. Constructor order is name, code, type; info carries extra
     * display text and is set after construction.
     */
    public class SearchData{
    	public SearchData(String n, String c, String t){
    		type = t;name=n;code=c;
    	}
    	public String type;
    	public String name;
    	public String code;
    	public String info;
    };
	
	/**
	 * Opening the readable and then the writable database makes the helper create the file and run
	 * onCreate on first use, before the task gets its handle. The field starts null in a new
	 * instance, so a task is always created here and started on the writable handle.
	 */
	public DatabaseManager(Context ctx) {
		context = ctx;
		databaseHelper = new DatabaseHelper(context);
		databaseHelper.getReadableDatabase();
		databaseHelper.getWritableDatabase();
		if(databaseAsyncTask==null)databaseAsyncTask = new DatabaseAsyncTask();
		databaseAsyncTask.execute(databaseHelper.getWritableDatabase());
	}
	
	/**
	 * The first call builds the manager; later calls keep it and only replace its context, which
	 * the helper does not see because the helper was built with the first context.
	 */
	public static DatabaseManager getDatabaseManager(Context ctx){
		if(databaseManager==null) databaseManager = new DatabaseManager(ctx);
		else databaseManager.context=ctx;
		return databaseManager;
	}
	
	/**
	 * The next getDatabaseManager call builds a new manager with its own task. The old task is
	 * closed, so it ends at its next pass and the new one, queued behind it on the serial
	 * executor, runs the queued statements.
	 */
	public static void clearDatabaseManager(){
		if(databaseManager!=null&&databaseManager.databaseAsyncTask!=null)databaseManager.databaseAsyncTask.close();
		if(databaseManager!=null)databaseManager.databaseAsyncTask=null;
		databaseManager=null;
	}
	
	/**
	 * Only drops the shared manager; the next getDatabaseManager call opens a new one.
	 */
	public void initDatabase(){
		clearDatabaseManager();
	}
	
	/**
	 * close() ends the task at its next pass.
	 */
	public void closeDatabase() {
		// The task stops at its next pass and the shared manager is dropped, so the next
		// getDatabaseManager call builds a new manager and task.
		databaseAsyncTask.close();
		databaseManager=null;
		if(mdb!=null)mdb.close();
	}
	
	class DatabaseHelper extends SQLiteOpenHelper {
    	
		public DatabaseHelper(Context context) {
			// An absolute path under getFilesDir is used as the database name, at schema version
			// 5.
			super(context, context.getFilesDir()+ "/weilverDB.sqlite", null,5);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite key (code, name) is the pair addSearch looks up before choosing update
			// or insert.
			db.execSQL("CREATE TABLE IF NOT EXISTS search (code varchar, name varchar,type varchar,addTime varchar,info varchar , PRIMARY KEY (code, name))");
		}

		/**
		 * The body is empty, so opening a file from an older version only raises its version
		 * number; its tables stay as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
		
		/**
		 * Delegates to SQLiteOpenHelper, which normally hands back the same writable handle. That
		 * is why several write statements below run through getReadableDatabase.
		 */
		@Override
		public SQLiteDatabase getReadableDatabase() {
			return super.getReadableDatabase();
		}
    };
    
    /**
     * Runs at once on the caller's thread and empties four user tables; search, WEILVERLIST,
     * promote, visa and the city tables are left untouched.
     */
    public void clearDatebase(){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	db.execSQL("delete from weilver");
    	db.execSQL("delete from favourite");
    	db.execSQL("delete from follow");
    	db.execSQL("delete from subscribe");
    }

	public void clearSearchList() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from search");
	}

	public void initTable() {
	}	
	
	/**
	 * Returns wleid values newest addTime first. Any exception is swallowed, so the caller gets
	 * whatever rows were read before it, possibly an empty list.
	 */
	public LinkedList<String> getOldFavourite(){
		LinkedList<String> list = new LinkedList<String>();
		try{
			SQLiteDatabase mdb = databaseHelper.getReadableDatabase();
			Cursor cursor = mdb.query("favourite", new String[]{"wleid","addTime"}, null, null, null, null, "addTime desc");
			if(cursor.moveToFirst()){
				do{
					list.add(cursor.getString(0));
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
	
		}
		return list;
	}
	
	private void log(String s){
		if(Constance.log)Log.d("Weilver", s);
	}
	
	/*Weilver*/
	
	public void addWeilver(Weilver weilver){
		// Null is ignored. The row is queued rather than written, and addtime and updatetime get
		// the same formatted timestamp. Because of "insert or ignore", a row that breaks a table
		// constraint is skipped, not replaced; updateWeilver changes existing rows.
		if(weilver==null)return;
		long time = System.currentTimeMillis();
		String nowTime = Constance.sdf.format(time);
		SQL sql = new SQL(
				"insert or ignore into weilver(wleid,createtime,dTime,weilver,addtime,updatetime) values(?,?,?,?,?,?)",
				new Object[]{weilver.wleid, weilver.createTime, weilver.dTime, weilver.string, nowTime, nowTime});
		DatabaseAsyncTask.addTask(sql);
		// Starts a new task on a fresh writable handle when the last one has ended, so the row
		// just queued gets run.
		if(databaseAsyncTask.finished){
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.execute(databaseHelper.getWritableDatabase());
		}
		
	}
	
	public void addWeilverList(Weilver[] weilverList){
		if(weilverList==null)return;
		// Each element goes through addWeilver, so null elements are skipped and the finished
		// check runs once per element.
		for(Weilver weilver:weilverList){
			addWeilver(weilver);
		}
	}
	
	public void clearWeilverTable() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from weilver");
	}
	
	/**
	 * Returns at most num entries, newest createtime first: 25 stored rows with num 10 give 10,
	 * and num 0 or below gives an empty list. Each Weilver is rebuilt from the stored text column.
	 */
	public LinkedList<Weilver> getWeilverList(int num){
		LinkedList<Weilver> weilverList = new LinkedList<Weilver>();
		SQLiteDatabase mdb = databaseHelper.getReadableDatabase();
		Cursor cursor = mdb.query("weilver", new String[]{"weilver"}, null, null, null, null, "createtime desc");
		if(cursor.moveToFirst()){
			for(int i=0;i<Math.min(cursor.getCount(),num);i++){
				Weilver weilver = new Weilver(cursor.getString(0));
				weilverList.add(weilver);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return weilverList;
	}
	
	/**
	 * Queued like addWeilver; if no row has this wleid the statement changes nothing. createtime,
	 * text and dTime are overwritten, and updateTime is set to now.
	 */
	public void updateWeilver(Weilver weilver){
		if(weilver==null)return;
		long time = System.currentTimeMillis();
		String timeString = Constance.sdf.format(time);
		SQL sql = new SQL("update weilver set createtime=? ,weilver=?,dTime=?,updateTime=? where wleid=?",
			new Object[]{weilver.createTime,weilver.string,weilver.dTime,timeString ,weilver.wleid});	
		DatabaseAsyncTask.addTask(sql);
		if(databaseAsyncTask.finished){
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.execute(databaseHelper.getWritableDatabase());
		}
	}
	
	/**
	 * A null id returns null without querying; otherwise the first matching row is parsed, or null
	 * when none matches.
	 */
	public Weilver getWeilver(String wleid){
		Weilver weilver = null;
		if(wleid!=null){
			SQLiteDatabase mdb = databaseHelper.getReadableDatabase();
			Cursor cursor = mdb.query("weilver", new String[]{"weilver"}, "wleid=?", new String[]{wleid}, null,null,null);
			if(cursor.moveToFirst()){
				weilver = new Weilver(cursor.getString(0));
			}	
			cursor.close();
		}
		return weilver;
	}

	public void refreshWeilverTable() {
		
	}
	
	/*favourite*/

	public void addFavourite(Weilver weilver) {
		// Unlike addWeilver, this insert runs at once on the caller's thread. isFavourited is set
		// to true even when the insert is ignored because the row already exists.
		if(weilver!=null){
			log("add favourite weilver"+ weilver.wleid+" "+weilver.dTime);
			long time = System.currentTimeMillis();
			String nowTime = Constance.sdf.format(time);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert or ignore into favourite(wleid,createtime,dTime,addtime) values(?,?,?,?)",
				new Object[]{weilver.wleid, weilver.createTime, weilver.dTime, nowTime });
			weilver.isFavourited=true;
		}
	}

	public void addFavouriteList(LinkedList<Weilver> favouriteWeilverList) {
		if(favouriteWeilverList==null)return;
		for(Weilver favouriteWeilver:favouriteWeilverList){
			addFavourite(favouriteWeilver);
		}
	}

	/**
	 * Deletes by id, then clears the object's flag; a null object does nothing.
	 */
	public void delFavourite(Weilver weilver) {
		if(weilver!=null){
			delFavourite(weilver.wleid);
			weilver.isFavourited=false;
		}
	}
	
	public void delFavourite(String wleid){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from favourite where wleid=?", new Object[]{wleid});
	}

	/**
	 * Newest addTime first. addTime is selected but not copied, and rows with a null wleid are
	 * left out.
	 */
	public LinkedList<FavouriteWeilver> getFavouriteList() {
		LinkedList<FavouriteWeilver> list = new LinkedList<FavouriteWeilver>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("favourite", new String[]{"wleid","dtime", "addTime"},null,null,null,null,"addTime desc");
		if(cursor.moveToFirst()){
			do{
				FavouriteWeilver favourite = new FavouriteWeilver();
				favourite.wleid = cursor.getString(0);
				favourite.dTime = cursor.getString(1);
				if(favourite.wleid!=null)list.add(favourite);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Row count of favourite; 0 when the table is empty.
	 */
	public int getFavouriteNum(){
		int num = 0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("favourite", new String[]{"wleid","dtime", "addTime"},null,null,null,null,"addTime desc");
		if(cursor.moveToFirst()){
			num = cursor.getCount();
		}
		cursor.close();
		return num;
	}

	public void clearFavourite() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from favourite");
	}

	/**
	 * True when at least one favourite row has this wleid.
	 */
	public  boolean isFavourited(String wleid){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("favourite", new String[]{"wleid"}, "wleid=?", new String[]{wleid}, null, null, null);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}
	
	/*follow*/
	
	public void addFollow(CityInfo city){
		// Null is ignored; the flag is set to true whether or not the insert added a row.
		if(city!=null){
			addFollow(city.cityCode);
			city.isFollowed=true;
		}
	}
	
	public void addFollow(String cityCode){
		// A null code is ignored; the insert runs at once, with the current formatted time as
		// addtime.
		if(cityCode!=null){
			log("添加收藏城市:"+cityCode);
			long time = System.currentTimeMillis();
			String nowTime = Constance.sdf.format(time);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert or ignore into follow(citycode,addtime) values(?,?)",new Object[]{cityCode,nowTime});
		}
	}
	
	/**
	 * Deletes the follow row, then clears the object's flag.
	 */
	public void delFollow(CityInfo city){
		if(city!=null){
			delFollow(city.cityCode);
			city.isFollowed=false;
		}
	}
	
	public void delFollow(String cityCode){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from follow where citycode=?", new Object[]{cityCode});
	}
	
	/**
	 * Ordered by addTime ascending, so the city followed earliest comes first.
	 */
	public LinkedList<String> getFollowingCityList(){
		LinkedList<String> list = new LinkedList<String>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("follow", new String[]{"citycode"},null,null,null,null,"addTime");
		if(cursor.moveToFirst()){
			do{
				list.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}	
	
	public int getFollowingCityNum(){
		int num=0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("follow", new String[]{"citycode"},null,null,null,null,"addTime");
		if(cursor.moveToFirst()){
			num= cursor.getCount();
		}
		cursor.close();
		return num;
	}
	
	/**
	 * Null, empty and the literal text "null" all count as not followed, without a query.
	 */
	public boolean isFollowed(String cityCode){
		boolean flag=false;
		if(cityCode==null||cityCode.equals("")||cityCode.equals("null"))flag=false;
		else{
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor cursor = db.query("follow", new String[]{"citycode"}, "cityCode=?", new String[]{cityCode},
				null, null, "addTime desc");
			flag=cursor.moveToFirst();	
			cursor.close();
		}
		return flag;
	}
	
	public void clearFollowTable() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from follow");
	}
	
	/**
	 * Returns how many cities are followed and appends the Chinese name of the earliest-followed
	 * one to firstName. With three follows whose earliest code has a bd_city row, the name is
	 * appended and 3 is returned. The buffer is left as it was when nothing is followed or the
	 * code has no bd_city row.
	 */
	public int getFirstFolloedCityName(StringBuffer firstName){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("follow", new String[]{"citycode"}, null, null, null, null, "addTime");	
		int num = cursor.getCount();
		log("find "+cursor.getCount()+" followed City");
		if(num>0){
			cursor.moveToFirst();
			log("the first followed city is"+cursor.getString(0));
			Cursor c2 = db.query("bd_city", new String[]{"CNName"}, "citycode=?", new String[]{cursor.getString(0)}, null,null,null);
			 if(c2.moveToFirst()){
				log("the first followed city name is"+c2.getString(0));
				firstName.append(c2.getString(0));
			}
			else log("can not find the city name");
			c2.close();
		}
		cursor.close();
		return num;
	}
	
	/**
	 * Appends to the given list, and returns it, every city with arriveorder 100 and non-empty
	 * names, in ENName order; a null list is returned as is. The filter also drops NULL names,
	 * because a comparison with NULL is not true in SQL, so substring(0,1) always has a first
	 * letter to take.
	 */
	public LinkedList<CityModel> getCanBeFollowedCityList(LinkedList<CityModel> names){
		if(names==null)return names;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(
				"bd_city",
				new String[] { "CityCode", "CNName", "ENName" ,"CountryCode","CityZoneCode","arriveorder"},
				"ENName<>? and CNName<>? and arriveorder=100",
				new String[] { "",""}, null, null, "ENName");
		for(int i=0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);
			CityModel cityModel = new CityModel(
					cursor.getString(cursor.getColumnIndex("CNName")),
					cursor.getString(cursor.getColumnIndex("ENName")).substring(0,1),
					cursor.getString(cursor.getColumnIndex("CityCode")),
					null,null);
			// Column 2 is ENName, so NameSort is the same first letter the constructor already
			// received.
			cityModel.NameSort = cursor.getString(2).substring(0,1);
			names.add(cityModel);
		}
		cursor.close();
		return names;
	}
	
		
	/*
	 * subscribe
	 * */
	
	public void addSubscribe(Subscribe s) {
		// Only logs; nothing is written.
		log("subscribe"+s.lastWleid+s.getShowTime());

		
	}
	
	public void addSubscribe(Weilver weilver, String time) {
		// Does nothing if either argument is null. Both lastviewedwleid and lastwleid start as
		// this weilver's id, and mroutingcn is taken from getMainRouting.
		if(weilver==null||time==null)return;
		long systemTime = System.currentTimeMillis();
		String nowTime = Constance.sdf.format(systemTime);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("insert or ignore into subscribe(wleid,createtime,dtime,time,addtime,dcity,dcitycn,mrouting,mroutingcn,lastviewedwleid,lastwleid) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{weilver.wleid, weilver.createTime, weilver.dTime, time, nowTime, weilver.dCity, weilver.dCityName, weilver.mRouting, weilver.getMainRouting(), weilver.wleid, weilver.wleid});
	}

	/**
	 * Removes every subscription matching both departure city and routing.
	 */
	public void delSubscribe(String dCity, String mRouting) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from subscribe where dcity=? and mrouting=?", new Object[]{dCity,mRouting});
	}	

	/**
	 * Sets the last viewed id on every row matching the subscription's city and routing pair.
	 */
	public void updateSubscribe(Subscribe subscribe) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
			db.execSQL("update subscribe set lastviewedwleid=? where dcity=? and mrouting=?",
					new Object[]{subscribe.lastViewedWleid, subscribe.dCity, subscribe.mRouting});
	}	
	
	/**
	 * Newest addTime first; each row becomes a Subscribe built from wleid and time, with the other
	 * columns copied into fields.
	 */
	public LinkedList<Subscribe> getSubscribeList() {
		LinkedList<Subscribe> subscribeList = new LinkedList<Subscribe>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("subscribe", 
				new String[]{"wleid", "time","dcity","dcitycn","mrouting","mroutingcn","lastviewedwleid"}, 
				null, null, null, null, "addTime desc");
		if (cursor.moveToFirst()) {
			do {
				Subscribe subscribe = new Subscribe(
						cursor.getString(0),
						cursor.getString(1)); 
				subscribe.dCity = cursor.getString(2);
				subscribe.dCityCn = cursor.getString(3);
				subscribe.mRouting = cursor.getString(4);
				subscribe.mRoutingCn = cursor.getString(5);
				subscribe.lastViewedWleid = cursor.getString(6);
				subscribeList.add(subscribe);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return subscribeList;

	}

	/**
	 * True when at least one subscription has this city and routing pair.
	 */
	public boolean isSubscribed(String dCity, String mRouting) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("subscribe", new String[]{"wleid"}, "dcity=? and mrouting=?", new String[]{dCity, mRouting}, 
				null, null, null);
		if(cursor.getCount() > 0) {
			cursor.close();
			return true;
			} else{
				cursor.close();
				return false;
			}
		}

	public int getSubscribeNum() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("subscribe", 
				new String[]{"wleid", "time","dcity","dcitycn","mrouting","mroutingcn","lastviewedwleid"}, 
				null, null, null, null, "addTime desc");
		if (cursor.moveToFirst()) {
			cursor.close();
			return cursor.getCount();
		} 
		else return 0;
	}
	
	public void clearSubscribeTable() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("delete from subscribe");
	}

	public boolean isSubscribe(String wleid) {
		return false;
	}
	
	/*CityCode*/

	public void setCityStatus(String cityCode,String status){
		// Does nothing for a null code, a null status or the text "null". When the city already
		// has this status nothing is written. Otherwise the status is updated, and any status
		// other than "S" also deletes search history rows with this code, matching getSearchList,
		// which lists only 'S' cities.
		if(cityCode==null||status==null||status.equals("null"))return;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"citycode"}, "citycode=? and status=?", new String[]{cityCode, status},null,null,null);
		if(cursor.getCount()>0)cursor.close();
		else{
			cursor.close();
			db =  databaseHelper.getReadableDatabase();
			db.execSQL("update bd_city set status=? where citycode=?", new Object[]{status, cityCode});
			if(!status.equals("S"))
				db.execSQL("DELETE FROM search WHERE code = ?", new Object[]{cityCode});
		}
	} 
	
	/*CountryType*/
	
	public CountryType[] getCountryTypeArray(String keyword) {
		// Without a keyword the result is the hot country types followed by every country in
		// pinyin order. With a keyword the hot list is dropped and only countries whose cnname
		// starts with the keyword are returned.
		CountryType[] recentTypes = CountryType.GetHotCountryTypes();
		Cursor cursor;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		if (keyword ==null) {
			cursor = db.query("bd_country", new String[]{"cnname","countrycode","pinyin"}, null, null, null,null,"pinyin");
		}else {
			recentTypes = new CountryType[0];
			cursor = db.query("bd_country", new String[]{"cnname","countrycode","pinyin"}, "cnname like ?",new String[]{keyword+"%"}, null,null,"pinyin");	
		}
		// Sized as hot entries plus rows, so 5 hot types and 200 countries make an array of 205,
		// filled without gaps.
		CountryType[] countryTypes = new CountryType[recentTypes.length + cursor.getCount()];
		for(int i = 0; i < recentTypes.length; i++) {
			countryTypes[i] = recentTypes[i];
		}
		
		int index = recentTypes.length;
		if (cursor.moveToFirst()) {
			do {
				countryTypes[index++] = new CountryType(cursor.getString(0), cursor.getString(1),cursor.getString(2));
			} while (cursor.moveToNext()) ;
		}
		cursor.close();
		return countryTypes;
	}

	/**
	 * Runs at once. Only wleid and addTime are written on insert, so createtime and dTime stay
	 * empty for rows added here.
	 */
	public void setFavourite(String wleid, String time, boolean isFavourite) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		if(isFavourite)db.execSQL("insert or ignore into favourite(wleid,addTime) values(?,?)", new Object[]{wleid,time});
		else{
			db.execSQL("delete from favourite where wleid=?", new Object[]{wleid});
		}
	}

	/**
	 * Each id is queued with the time of its own loop pass. The finished flag is not checked, so
	 * these rows wait for whichever task runs next.
	 */
	public void saveFavouriteList(LinkedList<String> list) {
		if(list == null)return;
		for(String wleid:list){
			SQL sql = new SQL("insert or ignore into favourite(wleid,addTime) values(?,?)", new Object[]{wleid, Constance.sdf.format(new Date(System.currentTimeMillis()))});
			DatabaseAsyncTask.addTask(sql);
		}
		
	}

	/**
	 * Newest addTime first, capped at ten: the loop adds a row, then stops once the list holds
	 * ten, so fifteen stored rows give ten.
	 */
	public LinkedList<SearchData> getSearchList() {
		LinkedList<SearchData> list = new LinkedList<SearchData>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("search", new String[]{"code", "name","type","addTime","info"}, null, null, null, null,"addTime desc");
		if(cursor.moveToFirst()){
			do{
				SearchData sd = new SearchData(cursor.getString(1), cursor.getString(0), cursor.getString(2));
				sd.info = cursor.getString(4);
				list.add(sd);
			}while(cursor.moveToNext()&&list.size()<10);
		}
		cursor.close();
		return list;
	}

	public void addSearch(String name, String code, String type, String createTime, String info) {
		// Null name, code or type is ignored. The existence check runs now but the chosen update
		// or insert is queued; createTime becomes addTime, the sort key of getSearchList.
		if(name==null||code==null||type==null)return;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("search", new String[]{"code","name"}, "code=? and name=?", new String[]{code,name}, null, null, null);
		SQL sql;
		if(cursor.moveToFirst()){
			sql = new SQL("update search set type=?,info=?,addTime=? where code=? and name=?", new Object[]{type,info,createTime,code,name});
		}else
			sql = new SQL("insert or ignore into search(code,name,type,addTime,info) values(?,?,?,?,?)", new Object[]{code,name,type,createTime,info});
		cursor.close();
		DatabaseAsyncTask.addTask(sql);
	}

	/**
	 * The tag argument is not read: every row is stored with tag_all 1 and the other three tags 0.
	 * isVoted is stored as 1 or 0, and a finished task is restarted once after all rows are
	 * queued.
	 */
	public void addWeilverList(Weilver[] weilverList,String tag) {
		if(weilverList == null)return;
		int tag_all = 1;
		int tag_hd = 0;
		int tag_gj = 0;
		int tag_ds = 0;
		for(Weilver weilver:weilverList){
			SQL sql = new SQL("insert or ignore into WEILVERLIST(wleid,createtime,weilver,tag_all,tag_hd,tag_gj,tag_ds,isVoted,voteGood) values(?,?,?,?,?,?,?,?,?)", 
					new Object[]{weilver.wleid, weilver.createTime, weilver.string, tag_all, tag_hd, tag_gj, tag_ds, weilver.isVoted?1:0, weilver.voteGood});
			DatabaseAsyncTask.addTask(sql);
		}
		if(databaseAsyncTask.finished){
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.execute(databaseHelper.getWritableDatabase());
		}
	}

	/**
	 * Returns up to 20 rows, newest createtime first, or an empty array. A favourite value of "1"
	 * marks the entry favourited, while a NULL leaves the object's default flag in place.
	 */
	public Weilver[] getWeilverList() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("WEILVERLIST", new String[]{"wleid","weilver","createtime","isVoted","voteGood","favourite","favouriteNum"}, null, null, null, null, "createtime desc");
		if(cursor.moveToFirst()){
			int num;
			if(cursor.getCount()<20)num=cursor.getCount();
			else num=20;
			Weilver[] weilvers = new Weilver[num];
			for(int i=0;i<num;i++){
				weilvers[i] = new Weilver(cursor.getString(cursor.getColumnIndex("weilver")));
				weilvers[i].isVoted = (cursor.getInt(cursor.getColumnIndex("isVoted"))==0)?false:true; 
				weilvers[i].voteGood = cursor.getInt(cursor.getColumnIndex("voteGood"));
				String isFavourite = cursor.getString(cursor.getColumnIndex("favourite"));
				int favouriteNum = cursor.getInt(cursor.getColumnIndex("favouriteNum"));
				if(isFavourite!=null)weilvers[i].isFavourited = cursor.getString(cursor.getColumnIndex("favourite")).equals("1");
				weilvers[i].favouriteCount = favouriteNum;
				cursor.moveToNext();
			}
			cursor.close();
			return weilvers;
		}
		else{
			cursor.close();
			return new Weilver[0];	
		}
	}

	/**
	 * A null id is ignored; the update is queued without checking whether the task has finished.
	 */
	public void updateFavourite(String wleid, boolean isFavourite, int favouriteNum) {
		if(wleid == null)return;
		SQL sql = new SQL("update WEILVERLIST set favourite=?,favouriteNum=? where wleid=?", new Object[]{isFavourite, favouriteNum, wleid});
		DatabaseAsyncTask.addTask(sql);
		
	}

	/**
	 * Builds "ENName,CityCode,lat,lot" with spaces in the English name turned into '+'. A row
	 * named "New York" with lat 40.7 and lot -74.0 gives "New+York," then the code, then
	 * ",40.7,-74.0". Returns null when the code is not found.
	 */
	public String getCity(String citycode) {
		String result = null;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CityCode","ENName","lat","lot"}, "CityCode=?", new String[]{citycode}, null, null, null);
		if(!cursor.moveToFirst())cursor.close();
		else{
			result = cursor.getString(cursor.getColumnIndex("ENName")).replace(' ', '+')+","+
			cursor.getString(cursor.getColumnIndex("CityCode"))+","+
			cursor.getString(cursor.getColumnIndex("lat"))+","+
			cursor.getString(cursor.getColumnIndex("lot"));
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null, not an empty array, when the country has no cities. The name shown is ENName
	 * when CNName is empty, else CNName, with "·" and the alias added when an alias exists;
	 * "order" is quoted because ORDER is an SQL keyword.
	 */
	public City[] getCityList(String countryCode) {
		City[] list = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CountryCode","CityCode","CNName","ENName","alias","\"order\""}, "CountryCode=?", new String[]{countryCode}, null, null, "\"order\"");
		if(!cursor.moveToFirst())cursor.close();
		else{
			list = new City[cursor.getCount()];
			for(int i=0;i<cursor.getCount();i++){
				list[i]= new City();
				if(cursor.getString(cursor.getColumnIndex("CNName"))==null||cursor.getString(cursor.getColumnIndex("CNName")).equals(""))
					list[i].str = cursor.getString(cursor.getColumnIndex("ENName"));
				else if(cursor.getString(cursor.getColumnIndex("alias"))==null||cursor.getString(cursor.getColumnIndex("alias")).equals(""))
					list[i].str = cursor.getString(cursor.getColumnIndex("CNName"));
				else 
					list[i].str = cursor.getString(cursor.getColumnIndex("CNName"))+"·"+cursor.getString(cursor.getColumnIndex("alias"));
				list[i].citycode = cursor.getString(cursor.getColumnIndex("CityCode"));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Only cities with country code CN, HK or MO, sorted by ENName, each tagged with the first
	 * letter of ENName and its zone code.
	 */
	public ArrayList<CityModel> getCityNames() {
		ArrayList<CityModel> cityList = new ArrayList<CityModel>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		 Cursor cursor = db.query(
				 "bd_city",
				 new String[] { "CityCode", "CNName", "ENName" ,"CountryCode","CityZoneCode"},
				 "ENName<>? and CNName<>? and (CountryCode='CN' or CountryCode='HK' or CountryCode='MO')",
				 new String[] { "",""}, null, null, "ENName");
		 
		 for(int i=0;i<cursor.getCount();i++){
			 cursor.moveToPosition(i);
			 CityModel cityModel = new CityModel(
					 cursor.getString(cursor.getColumnIndex("CNName")),
					 cursor.getString(cursor.getColumnIndex("ENName")).substring(0,1),
					 cursor.getString(cursor.getColumnIndex("CityCode")),
					 null,null);
			 cityModel.cityZone = cursor.getString(cursor.getColumnIndex("CityZoneCode"));
			 cityList.add(cityModel);
		 }
		 cursor.close();
		return cityList;	
	}

	/**
	 * An update, so a promoteId that has no row yet is not added; addPromoteList does the inserts.
	 */
	public void addPromote(Promote promote) {
		if(promote==null)return;
		SQL sql = new SQL("update promote set promote=?,stickey=?,stickey_starttime=?,effecttime=?,createtime=? where promoteId=?", 
				new Object[]{promote.string,promote.stickey,promote.stickey_starttime,promote.effectdate,promote.createTime, promote.id});
		DatabaseAsyncTask.addTask(sql);
	} 
	
	/**
	 * The reset of every departorder to 0 is queued first and each city's value after it. All of
	 * them go to level2, which runs in order, so after the queue drains only the listed cities
	 * have a departorder, which is what getCnCityList reads.
	 */
	public void saveDepartCity(DCity[] dcity) {
		if(dcity == null)return;
		try{
			SQL sql = new SQL("update bd_city set departorder=?", 
					new Object[]{0});
			DatabaseAsyncTask.addTask(sql);
		}catch(Exception e){
			log(e.toString());
		}
		for(int i=0;i<dcity.length;i++){
			
			try{
				SQL sql = new SQL("update bd_city set departorder=? where CityCode=?", 
					new Object[]{dcity[i].departOrder, dcity[i].cityCode});
				DatabaseAsyncTask.addTask(sql);
			}catch(Exception e){
				log(e.toString());
			}
		}

	}

	/**
	 * Selects every column but parses column 0 as JSON, so it relies on the first column of
	 * promote holding the JSON text. Rows that fail to parse are skipped.
	 */
	public ArrayList<Promotion> getPromotionList() {
		ArrayList<Promotion> promotionList = new ArrayList<Promotion>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("promote", null, null, null, null, null, "stickey DESC, stickey_starttime asc, effectTime asc, createtime desc");
		if(cursor.moveToFirst()){
			for(int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				try{
					Promotion p = new Promotion(new JSONObject(cursor.getString(0)));
					promotionList.add(p);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		return promotionList;
	}
	
	/**
	 * Entries that report they are out of date are queued for deletion and left out of the list. A
	 * JSON failure ends the loop, and the entries read before it are returned.
	 */
	public LinkedList<Promote> getPromoteList() {
		LinkedList<Promote> promoteList = new LinkedList<Promote>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("promote", 
				new String[]{"promote","stickey","stickey_starttime","effectTime","createtime"}, 
				null, null, null, null, "stickey DESC, stickey_starttime asc, effectTime desc, createtime desc");
		if(cursor.moveToFirst()){
			try{
				cursor.moveToFirst();
				do{
					Promote p = new Promote(new JSONObject(cursor.getString(0)));
					if(p.isOutOfDate()){
						SQL sql = new SQL("delete from promote where promoteId=?", new Object[]{p.id});
						DatabaseAsyncTask.addTask(sql);
					}
					else promoteList.add(p);
				}while(cursor.moveToNext());
				cursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return promoteList;
	}

	/**
	 * Null when no row has this id or its JSON fails to parse.
	 */
	public Promote getPromote(String id) {
		Promote promote = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("promote", new String[]{"promote"}, "promoteId=?", new String[]{id},null,null,null);
		if(!cursor.moveToFirst())cursor.close();
		else{
			try {
				promote = new Promote(new JSONObject(cursor.getString(0)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return promote;
	}

	/**
	 * Outside train mode it collects up to ten hits in this order: countries, then overseas cities
	 * with status 'S', then sight areas joined to their city. Each query takes at most ten rows
	 * and is skipped once earlier counts reach ten. With 4 countries and 10 cities the count is
	 * 14, so the sight query never runs and the result is 4 countries and 6 cities. Train mode
	 * searches only CN, MO and HK cities, with no cap.
	 */
	public SearchData[] getSearchList(String keyword, boolean isTrain) {
		LinkedList<SearchData> sdList = new LinkedList<SearchData>();
		int num=0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String pinyin = Util.getStringPinYin(keyword);
		Cursor cursor1=null,cursor2=null,cursor3=null;
		if(!isTrain){
				
			// num is still 0 here, so the country query always runs.
			if(num<10)cursor1 = db.query("bd_country", 
			new String[]{"CNName","ENName","CountryCode","PinYin"}, 
			"PinYin like ? or CNName like ? or ENName like ?",
			new String[]{pinyin+"%", "%"+keyword+"%", "%"+keyword+"%"},null,null,"ENName","10");
			num+=cursor1.getCount();
			if(num<10)if(num<10){
				cursor2 = db.query("bd_city", 
				new String[]{"CNName","CityCode","alias","CountryName","ENName","aliasPY"}, 
				"status = 'S' and countrycode != 'CN' and "
				+"(CNName like ? or ENName like ? or alias like ? or PinYin like ? or aliasPY like ?)", 
				new String[]{keyword+"%", keyword+"%", keyword+"%", pinyin+"%", pinyin+"%"},null,null,"mfw_url desc, ENName","10");
				num+=cursor2.getCount();
				// Sight-area matches use substring patterns for pinyin too, not prefixes as the
				// city query does.
				if(num<10)if(num<10)cursor3 = db.rawQuery("select bd_sightarea.cnname,bd_city.citycode,bd_city.cnname,bd_city.countryname,bd_city.alias,bd_city.ENName,bd_sightarea.enname,bd_sightarea.PinYin from bd_sightarea,bd_city "
						+ "where bd_sightarea.citycode=bd_city.citycode and"
						+"(bd_sightarea.cnname like ? or bd_sightarea.enname like ? or "
						+" bd_sightarea.PinYin like ?) limit 10", 
						new String[]{"%"+keyword+"%", "%"+keyword+"%", "%"+pinyin+"%"});
			}
		}
		else{
			// Names and alias match anywhere in the text while pinyin matches only as a prefix.
			// Every row is returned, sorted with mfw_url descending first.
			cursor2 = db.query("bd_city",
			new String[]{"CNName","CityCode","alias","CountryName","ENName"}, 
			 "(CountryCode='CN' or CountryCode='MO' or CountryCode='HK') and (CNName like ? "
			 +"or alias like ? " 
			 +"or PinYin like ?)", 
			new String[]{"%"+keyword+"%", "%"+keyword+"%", Util.getStringPinYin(keyword)+"%"}, null, null, "mfw_url desc, ENName");
			if(cursor2.moveToFirst()){
				for(int i=0;i<cursor2.getCount();i++){
					String city_name;
					if(cursor2.getString(cursor2.getColumnIndex("CNName"))==null||
						cursor2.getString(cursor2.getColumnIndex("CNName")).equals(""))
						city_name = cursor2.getString(cursor2.getColumnIndex("ENName"));
					else{
						city_name = cursor2.getString(cursor2.getColumnIndex("CNName"));
						if(cursor2.getString(cursor2.getColumnIndex("alias"))!=null&&
								!cursor2.getString(cursor2.getColumnIndex("alias")).equals(""))
								city_name+= "·"
								+cursor2.getString(cursor2.getColumnIndex("alias"));
							}
					SearchData sd = new SearchData(city_name, 
							cursor2.getString(cursor2.getColumnIndex("CityCode")),"city");
					sd.info = cursor2.getString(cursor2.getColumnIndex("CountryName"));
					sdList.add(sd);
					cursor2.moveToNext();
				}
			}
			cursor2.close();
		}
		if(!isTrain){
			if(cursor1!=null&&cursor1.moveToFirst()){
				for(int i=0;i<cursor1.getCount()&&sdList.size()<10;i++){
					SearchData sd = new SearchData(cursor1.getString(cursor1.getColumnIndex("CNName")), 
							cursor1.getString(cursor1.getColumnIndex("CountryCode")),"country");
					sdList.add(sd);
					cursor1.moveToNext();
				}
			}
			if(cursor2!=null&&cursor2.moveToFirst()){
				for(int i=0;i<cursor2.getCount()&&sdList.size()<10;i++){
					String city_name;
					if(cursor2.getString(cursor2.getColumnIndex("CNName"))==null||
							cursor2.getString(cursor2.getColumnIndex("CNName")).equals(""))
						city_name = cursor2.getString(cursor2.getColumnIndex("ENName"));
					else{
						city_name = cursor2.getString(cursor2.getColumnIndex("CNName"));
						if(cursor2.getString(cursor2.getColumnIndex("alias"))!=null&&
								!cursor2.getString(cursor2.getColumnIndex("alias")).equals(""))
								city_name+= "·"+cursor2.getString(cursor2.getColumnIndex("alias"));
					}
					SearchData sd = new SearchData(city_name, 
							cursor2.getString(cursor2.getColumnIndex("CityCode")),"city");	
					sd.info = cursor2.getString(cursor2.getColumnIndex("CountryName"));
					sdList.add(sd);
					cursor2.moveToNext();
				}
			}
			if(cursor3!=null&&cursor3.moveToFirst()){
				for(int i=0;i<cursor3.getCount()&&sdList.size()<10;i++){
					String city_name;
			        String cn_name = cursor3.getString(2);
					String alias = cursor3.getString(4);
		            String en_name = cursor3.getString(5);
		                    	
					if(cn_name==null||cn_name.equals(""))city_name = en_name;
		                    else{
		                        city_name = cn_name;
		                        if(alias!=null&&!alias.equals(""))city_name += "·"+alias;
		                    }
		                    // A sight hit shows the city's name, with the sight's Chinese name and
		                    // the country name joined by a comma as its info.
		                    String info = cursor3.getString(0)+","+cursor3.getString(3);
		                    String code = cursor3.getString(1);
		                    SearchData sd = new SearchData(city_name, 
		                            code,"city");
		                    sd.info = info;
		                    sdList.add(sd);
		                    cursor3.moveToNext();
		                }
		            }
		            if(cursor1!=null)cursor1.close();
		            if(cursor2!=null)cursor2.close();
		            if(cursor3!=null)cursor3.close();
		        }
		// Copies the merged list into an array of exactly its size.
		SearchData[] list = new SearchData[sdList.size()];
		for(int i=0;i<sdList.size();i++){
			list[i] = sdList.get(i);
		}
		return list;
	}

	/**
	 * City names first, then country names, skipping empty and NULL names; the country part starts
	 * at the city count.
	 */
	public String[] getCityCountryList() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor1 = db.query("bd_city", new String[]{"CNName"}, "CNName <> ''", null, null, null, null);
		Cursor cursor2 = db.query("bd_country", new String[]{"CNName"}, "CNName <> ''", null, null, null, null);
		String[] list = new String[cursor1.getCount()+cursor2.getCount()];
		cursor1.moveToFirst();
		for(int i=0; i<cursor1.getCount(); i++) {
			list[i] = cursor1.getString(0);
			cursor1.moveToNext();
		}
		cursor2.moveToFirst();
		for(int i=0; i<cursor2.getCount(); i++) {
			list[cursor1.getCount()+i] = cursor2.getString(0);
			cursor2.moveToNext();
		}
		cursor1.close();
		cursor2.close();
		return list;
	}

	/**
	 * Cities then countries, each sorted by ENName. Country entries carry CountryCode where city
	 * entries carry CityCode.
	 */
	public ArrayList<CityModel> getCityAndCountryNames() {
		ArrayList<CityModel> cityList = new ArrayList<CityModel>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		 Cursor cursor = db.query(
				 "bd_city",
				 new String[] { "CityCode", "CNName", "ENName" ,"CountryCode","CityZoneCode"},
				 "ENName<>? and CNName<>? ",
				 new String[] { "", ""}, null, null, "ENName");
		 for(int i=0;i<cursor.getCount();i++){
			 cursor.moveToPosition(i);
			 CityModel cityModel = new CityModel(
					 cursor.getString(cursor.getColumnIndex("CNName")),
					 cursor.getString(cursor.getColumnIndex("ENName")).substring(0,1),
					 cursor.getString(cursor.getColumnIndex("CityCode")),
					 null,null
					 );			 
			 cityList.add(cityModel);
		 }
		 cursor.close();
		 
		 cursor = db.query(
				 "bd_country",
				 new String[] { "CountryCode", "CNName", "ENName"},
				 "ENName<>? and CNName<>?",
				 new String[] { "", ""}, null, null, "ENName");
		 for(int i=0;i<cursor.getCount();i++){
			 cursor.moveToPosition(i);
			 CityModel cityModel = new CityModel(
					 cursor.getString(cursor.getColumnIndex("CNName")),
					 cursor.getString(cursor.getColumnIndex("ENName")).substring(0,1),
					 cursor.getString(cursor.getColumnIndex("CountryCode")),
					 null,null);
			 cityList.add(cityModel);
		 }
		 cursor.close();
		return cityList;	
	}

	public void addVisaList(VISA[] list) {
		// Only logs; the writes below run at once and do not use the task.
		if(databaseAsyncTask==null&&Constance.log)Log.e("Weilver","databaseAsyncTask is null");
		if(list!=null){
			SQLiteDatabase db =  databaseHelper.getWritableDatabase();
			for(int i=0;i<list.length;i++){
				Cursor cursor = db.query("visa", new String[]{"countryCode","countryName","link","image","price"},
					"countryCode=?", new String[]{list[i].countryCode}, null, null, null);
				// A new country is inserted with all fields; for a known country only link and
				// price are updated, so name and image keep their first values.
				if(!cursor.moveToFirst()){
					db.execSQL("insert into visa(countryCode,countryName,link,image,price) values(?,?,?,?,?)",
					new Object[]{ list[i].countryCode,list[i].countryName, list[i].link,list[i].image 
					,list[i].price});
				}
				else {
					ContentValues cv = new ContentValues();
					cv.put("link", list[i].link);
					cv.put("price", list[i].price);
					db.update("visa", cv, "countryCode=?", new String[]{list[i].countryCode});
				}
				cursor.close();
			}
		}
	}

	/**
	 * Returned in table order, with no sort; an empty array when there are no rows.
	 */
	public VISA[] getVisaList() {
		SQLiteDatabase db =  databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("visa", new String[]{"countryCode","countryName", "link", "image","price"},null, null, null, null, null);
		VISA[] visaList = new VISA[cursor.getCount()];
		if(cursor.moveToFirst()){
			for(int i=0;i<cursor.getCount();i++){
				visaList[i] = new VISA(cursor.getString(cursor.getColumnIndex("countryCode")),
						cursor.getString(cursor.getColumnIndex("countryName")),
						cursor.getString(cursor.getColumnIndex("link")),
						cursor.getString(cursor.getColumnIndex("image")),
						cursor.getString(cursor.getColumnIndex("price")));
				cursor.moveToNext();
			}
			cursor.close();
		}
		else {
			visaList = new VISA[0];
		}
		return visaList;
	}

	
	/**
	 * Picks a promote date and returns its index among the distinct dates in ascending order.
	 * Today's date wins if present; otherwise the nearer of the closest later and earlier dates,
	 * with ties going to the later one. Returns 0 when there are no dates or parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public int getNearestDay(){
		String selectedDate;
		Date nowDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		// yyyy-MM-dd text sorts the same way as the dates it stands for, so the text comparisons
		// below find the nearest later and earlier dates.
		String date = sdf.format(nowDate);
		SQLiteDatabase mdb = databaseHelper.getReadableDatabase();
		Cursor cursor = mdb.query("promote", new String[]{"date"}, "date=?", new String[]{date},null,null,null);

		if(cursor.moveToFirst()){
			cursor.close();
			selectedDate=date;
			if(Constance.log)Log.e("Weilver","find equals date");
		}
		else{
			cursor.close();
			Cursor c2 = mdb.query("promote", new String[]{"date"}, "date>?", new String[]{date}, "date", null, "date asc");
			Cursor c3 = mdb.query("promote", new String[]{"date"}, "date<?", new String[]{date}, "date", null, "date desc");
			if(!c2.moveToFirst()){
				if(!c3.moveToFirst()){
					if(Constance.log)Log.e("Weilver","cannot find > and <");
					c2.close();
					c3.close();
					return 0;
				}
				if(Constance.log)Log.e("Weilver","cannot find >");
				selectedDate = c3.getString(0);
			}
			else if(!c3.moveToFirst()){
				selectedDate = c2.getString(0);
				if(Constance.log)Log.e("Weilver","cannot find <");
			}
			else{
				if(Constance.log)Log.e("Weilver","find both > and <");
				Date d2,d3;
				try {
					d2 = sdf.parse(c2.getString(0));
					d3 = sdf.parse(c3.getString(0));
				} catch (ParseException e) {
					e.printStackTrace();
					c2.close();
					c3.close();
					return 0;
				}
				// nowDate includes the time of day while parsed dates fall at midnight. At noon, a
				// date one day ahead is 12 hours away and one a day back is 36 hours away, so the
				// later date is chosen.
				if(d2.getTime()-nowDate.getTime()>nowDate.getTime()-d3.getTime())
					selectedDate = c3.getString(0);
				else
					selectedDate = c2.getString(0);
			}
			c2.close();
			c3.close();
		}
		if(Constance.log)Log.e("Weilver","find date "+selectedDate);
		Cursor cursor2 = mdb.query("promote", new String[]{"date"}, null, null, "date", null,
			"date asc");
		if(Constance.log)Log.e("Weilver","find date num :"+ cursor2.getCount());
		if(cursor2.moveToFirst()){
			for(int i=0;i<cursor2.getCount();i++){
				if(Constance.log)Log.e("Weilver","date"+i+":"+cursor2.getString(0));
				if(cursor2.getString(0).equals(selectedDate)){
					cursor2.close();
					return i;
				}
				else cursor2.moveToNext();
			}
			cursor2.close();
			return 0;
		}
		cursor2.close();
		return 0;
	}

	/**
	 * CNName of the first matching row, or null.
	 */
	public String getCityName(String cityCode) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CNName"}, "CityCode=?", new String[]{cityCode}, null,null,null);
		return firstString(cursor, null);
	}

	/**
	 * Column 0 of the cursor's first row, or otherwise when it has no row. The cursor is closed.
	 */
	private static String firstString(Cursor cursor, String otherwise) {
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : otherwise;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Inserts at once; an existing promoteId keeps its stored row, since addPromote is the method
	 * that updates.
	 */
	public void addPromoteList(Promote[] promoteList) {
		 SQLiteDatabase db= databaseHelper.getReadableDatabase();
		 if(promoteList!=null){
			 for(int i=0;i< promoteList.length;i++){
				 Promote p= promoteList[i];
				 db.execSQL("insert or IGNORE into promote(promoteId,promote,stickey,stickey_starttime,effecttime,createtime) values(?,?,?,?,?,?)", 
						 new Object[]{p.id, p.string, p.stickey, p.stickey_starttime, p.effectdate, p.createTime});
			 }
		 }
	}
	
	/**
	 * Falls back to the fixed zone string when the code has no row.
	 */
	public String getCityZone(String location) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CityZoneCode"}, "CityCode=?", new String[]{location}, null,null,null);
		return firstString(cursor, "HUADONG");
	}
	
	/**
	 * True when cityCode is the first city of the country by "order"; false when the country has
	 * no cities.
	 */
	public boolean isCaptital(String countryCode,String cityCode) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CityCode"}, "CountryCode=?", new String[]{countryCode}, null,null,"\"order\"");
		try {
			if(cursor.moveToFirst()){
				return cursor.getString(0).equals(cityCode);
			}
			else return false;
		} finally {
			cursor.close();
		}
	}
	
	public boolean addCity(CityInfo city){
		// False for null or an already known code. True only means the insert was queued. An empty
		// alias is stored as NULL, and "order" is set to 100.
		if(city==null)return false;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CityCode"}, "CityCode=?", new String[]{city.cityCode}, null,null,"\"order\"");
		if(cursor.moveToFirst())return false;
		else cursor.close();
		if(Constance.log)Log.d("Weilver", "find new city with citycode:"+city.cityCode);
		SQL sql = new SQL(
				"insert or IGNORE into bd_city (CityCode ,CountryCode ,CNName ,ENName , CityZoneCode ," +
					"FollowsCount ,Tags ,Info ,Image ,TimeZone ,CountryName ,ZoneName ,alias ,mfw_url ,lat ,lot, \"order\") " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
				, new Object[]{city.cityCode ,city.countryCode ,city.name ,city.enName , city.continentCode ,
					 city.followsCount ,city.tags ,city.info ,city.imageUrl ,city.timeZone ,city.countryName ,
					 city.zone ,city.alias.equals("")?null:city.alias ,city.mfw_url ,city.lat ,city.lot, 100});
		DatabaseAsyncTask.addTask(sql);
		return true;
	}
	
	/**
	 * Queues an update of names, intro, coordinates and link when the city exists; otherwise hands
	 * the city to addCity.
	 */
	public void updateCity(CityInfo city){
		if(city!=null){
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor cursor = db.query("bd_city", new String[]{"CityCode"}, "CityCode=?", new String[]{city.cityCode}, null,null,"\"order\"");
			if(cursor.moveToFirst()){
				cursor.close();
				SQL sql = new SQL(
					"update bd_city set CNName=?,ENName=?,alias=?,BriefIntro=?,lat=?,lot=?,mfw_url=? where CityCode=?",
					new Object[]{city.name, city.enName, city.alias, city.briefIntro, city.lat, city.lot, city.mfw_url, city.cityCode});
				DatabaseAsyncTask.addTask(sql);
			}
			else{
				cursor.close();
				addCity(city);
			}
		}
	}

	/**
	 * JSON of the first row for this id, or null for a null id or no row.
	 */
	public String getPriceTrack(String wleid) {
		if(wleid!=null){
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor cursor = db.query("priceTrack", new String[]{"json"}, "wleid=?", new String[]{wleid}, null,null,"\"order\"");
			return firstString(cursor, null);
		}
		return null;
	}
	
	public void addPriceTrack(String wleid, String json){
		// The old row is deleted at once while the new one is queued, so until the task runs the
		// insert, getPriceTrack returns null for this id.
		if(wleid!=null){
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			db.execSQL("delete from priceTrack where wleid=?", new Object[]{wleid});
			SQL sql = new SQL("insert or IGNORE into priceTrack (wleid,json) values(?,?)", new Object[]{wleid, json});
			DatabaseAsyncTask.addTask(sql);
		}
	}


	/**
	 * Exact match on CNName; the first row by "order" wins when names repeat.
	 */
	public String getCityCode(String cityName) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CityCode"}, "CNName=?", new String[]{cityName}, null,null,"\"order\"");
		return firstString(cursor, null);
		
	}

	/**
	 * Counts non-null entries whose id has no WEILVERLIST row yet. Inserts still waiting in the
	 * queue are not in the table, so those entries still count as new.
	 */
	public int getNewWeilverNum(Weilver[] weilverList) {
		int num=0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		for(Weilver wle:weilverList){
			if(wle!=null){
				Cursor cursor = db.query("WEILVERLIST", new String[]{"wleid"}, "wleid=?", new String[]{wle.wleid}, null,null,null);
				if(!cursor.moveToFirst())num++;
				cursor.close();
			}
		}
		return num;
	}

	/**
	 * Queues a text and vote-count update per non-null entry; rows not stored yet are unaffected.
	 */
	public void updateWeilverList(LinkedList<Weilver> weilverList) {
		if(weilverList==null)return;
		for(int i=0;i<weilverList.size();i++){
			if(weilverList.get(i)!=null) {
				SQL sql = new SQL("update WEILVERLIST set weilver=?,voteGood=? where wleid=?", 
						new Object[]{weilverList.get(i).string, weilverList.get(i).voteGood, weilverList.get(i).wleid});
				DatabaseAsyncTask.addTask(sql);
			}
		}
	}

	/**
	 * Null when the country code has no row.
	 */
	public String getCountryName(String countryCode) {
		String name=null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_country", new String[]{"CNName"}, "CountryCode=?", new String[]{countryCode}, null,null,null);
		if(cursor.moveToFirst()){
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * Reads the country name stored on the city row, not from bd_country.
	 */
	public String getCountryNameByCitycode(String cityCode) {
		String name=null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("bd_city", new String[]{"CountryName"}, "CityCode=?", new String[]{cityCode}, null,null,null);
		if(cursor.moveToFirst()){
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * Queues the vote state and restarts a finished task, like addWeilver.
	 */
	public void setVoted(String wleid, int voteGood) {
		SQL sql = new SQL("update WEILVERLIST set isVoted=?,voteGood=? where wleid=?", new Object[]{1, voteGood, wleid});
		DatabaseAsyncTask.addTask(sql);
		if(databaseAsyncTask.finished){
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.execute(databaseHelper.getWritableDatabase());	
		}
	}


	/**
	 * Runs the query on a new thread and calls back on that thread, not the UI thread. Cities with
	 * departorder below 100 go to the hot list and the rest to the other list. The callback is
	 * only made when at least one city has a departorder above 0.
	 */
	public void getCnCityList(final SelectCityActivity.OnGetCityListCallback onGetCityListCallback) {
		final LinkedList<CityModel> hotCitys = new LinkedList<CityModel>();
		final LinkedList<CityModel> otherCitys = new LinkedList<CityModel>();
		Thread thread = new Thread(){
			public void run(){
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				Cursor cursor = db.query("bd_city", new String[]{
					"CityCode","CNName","departorder"
				}, "departorder>0", new String[]{}, null,null, "departorder");
				
				if(cursor.moveToFirst()){
					for(int i=0;i<cursor.getCount();i++){
						CityModel cityModel = new CityModel(
								cursor.getString(cursor.getColumnIndex("CNName")),
								cursor.getString(cursor.getColumnIndex("CityCode")));
						if(cursor.getInt(2)<100)hotCitys.add(cityModel);
						else otherCitys.add(cityModel);
						cursor.moveToNext();
					}
					onGetCityListCallback.onFinishGetList(hotCitys, otherCitys);
				}
				cursor.close();
			}
		};
		thread.start();
	}

	public void addFollowingCity() {

	}

	public void deleteFollowingCity(String cityCode) {
		
	}

	public Weather loadWeather(String cityCode) {
		return null;
	}

	public boolean isFocused(String cityCode) {
		return false;
	}

	public void delFocus(String cityCode) {
		
	}

	public void addFocus(String cityCode) {
		
	}
	
	/**
	 * Display entry built by getCityList: the formatted name and its city code.
	 */
	public class City{
		public String citycode;
		public String str;
	}
}
