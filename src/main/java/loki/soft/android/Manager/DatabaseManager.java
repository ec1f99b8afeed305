/*
 * Owns one SQLite database file under the app's files directory and runs queued write statements
 * on a background AsyncTask. Statements are wrapped in SQL objects and pushed through addTask into
 * three static priority queues that every worker shares. The worker drains them highest level
 * first and sleeps when all are empty. closeDatabase asks the worker to stop once the queues are
 * drained, and a later addTask starts a fresh worker on the same helper.
 */
package loki.soft.android.Manager;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.util.LinkedList;

public class DatabaseManager {

	public static String fileName = "my_db.sql";
	public static int version = 1;
	protected Context context;
	protected static DatabaseManager databaseManager;
	protected DatabaseAsyncTask databaseAsyncTask;

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public DatabaseHelper databaseHelper;
	protected SQLiteDatabase mdb;

	public DatabaseManager(Context ctx) {
		context = ctx;
		init();
	}

	/**
	 * Opening both databases here makes the file get created or upgraded before the worker
	 * receives the writable handle.
	 */
	private void init() {
		databaseHelper = new DatabaseHelper(context);
		databaseHelper.getReadableDatabase();
		databaseHelper.getWritableDatabase();
		if (databaseAsyncTask == null) {
			databaseAsyncTask = new DatabaseAsyncTask();
		}
		databaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, databaseHelper.getWritableDatabase());
	}

	public void closeDatabase() {
		databaseAsyncTask.close();
		if (mdb != null) {
			mdb.close();
		}
	}

	public void clearDatebase() {

	};

	public void initTable() {

	};

	/**
	 * Only the first call constructs the manager. Later calls just replace the stored context, so
	 * the helper keeps the context it was built with.
	 */
	public static DatabaseManager getDatabaseManager(Context ctx) {
		if (databaseManager == null) {
			databaseManager = new DatabaseManager(ctx);
		} else {
			databaseManager.context = ctx;
		}
		return databaseManager;
	}

	public class SQL {
		public SQL(String sql, Object[] values) {
			this.sql = sql;
			this.values = values;
		}

		public String sql;
		public Object[] values;
	}

	protected void addTask(SQL sql) {
		DatabaseAsyncTask.addTask(sql);
		// A worker that finished after closeDatabase is replaced, so statements queued after
		// closing still run.
		if (databaseAsyncTask.finished) {
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, databaseHelper.getWritableDatabase());
		}
	}

	protected void addTask(SQL sql, int lv) {
		DatabaseAsyncTask.addTask(sql, lv);
		if (databaseAsyncTask.finished) {
			databaseAsyncTask = new DatabaseAsyncTask();
			databaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, databaseHelper.getWritableDatabase());
		}
	}

	public void getData(GetDataHelper helper) {
		if (helper != null) {
			helper.getData();
		}
	}

	/**
	 * 三级队列，上一级为空时才执行下一级
	 */
	static class DatabaseAsyncTask extends AsyncTask<SQLiteDatabase, Integer, String> {
		static final LinkedList<SQL> level1 = new LinkedList<SQL>();
		static final LinkedList<SQL> level2 = new LinkedList<SQL>();
		static final LinkedList<SQL> level3 = new LinkedList<SQL>();
		volatile boolean close = false;
		volatile boolean finished = false;

		@Override
		protected String doInBackground(SQLiteDatabase... params) {
			while (true) {
				SQLiteDatabase db = params[0];
				try {

					// Each pass runs one statement and then checks again from level1, so a
					// high-priority statement queued mid-drain runs next.
					if (!isEmpty(level1)) {
						SQL next1 = takeFirst(level1);
						db.execSQL(next1.sql, next1.values);
					} else if (!isEmpty(level2)) {
						SQL next2 = takeFirst(level2);
						db.execSQL(next2.sql, next2.values);
					} else if (!isEmpty(level3)) {
						SQL next3 = takeFirst(level3);
						db.execSQL(next3.sql, next3.values);
					} else {
						if (close) {
							// This check holds the class lock that the static addTask also takes.
							// A statement queued at the same time is therefore either seen here,
							// or queued after finished is set, in which case
							// DatabaseManager.addTask sees finished and starts a new worker.
							synchronized (DatabaseAsyncTask.class) {
								if (level1.isEmpty() && level2.isEmpty() && level3.isEmpty()) {
									finished = true;
									db.close();
									return "finish";
								}
							}
						}
						try {
							// While idle and not closing, a newly queued statement can wait up to
							// 5 s before it runs.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (SQLiteConstraintException e) {
					// The failing statement was already removed from its queue, so it is dropped
					// and the loop moves on.
					e.printStackTrace();
					continue;
				}
			}
		}

		private static synchronized boolean isEmpty(LinkedList<SQL> queue) {
			return queue.isEmpty();
		}

		private static synchronized SQL takeFirst(LinkedList<SQL> queue) {
			return queue.removeFirst();
		}

		public static synchronized void addTask(SQL sql, int level) {
			// 1 high
			// 2 middle
			// 3 low
			if (level == 1) {
				level1.add(sql);
			} else if (level == 3) {
				level3.add(sql);
			} else {
				level2.add(sql);
			}
		}

		public static void addTask(SQL sql) {
			addTask(sql, 2);
		}

		public void close() {
			close = true;
		}

		@Override
		public void onPostExecute(final String string) {
		}
	}

	public interface GetDataHelper {
		public void getData();
	}

	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context ctx) {
			// fileName and version are read here, so they must be set before the first manager is
			// created.
			super(ctx, ctx.getFilesDir() + "/" + fileName, null, version);
			Log.d("LokiPackage", "db file:" + ctx.getFilesDir() + "/" + fileName);
		}

		// 该函数是在第一次创建的时候执行
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public SQLiteDatabase getReadableDatabase() {
			return super.getReadableDatabase();
		}

		// 更新的时候执行
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public SQLiteDatabase getDatabase() {
		return databaseHelper.getReadableDatabase();
	}

}
