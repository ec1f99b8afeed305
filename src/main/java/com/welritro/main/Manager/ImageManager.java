/*
 * Keeps one shared ImageManager that holds the Context passed most recently. It also defines a
 * SQLite helper whose Image table maps a url key to a time and a file value. A lookup by url reads
 * the first matching row and returns its file column unless the row's time is judged out of date.
 * Each insert or select opens its own connection and closes it.
 */
package com.welritro.main.Manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import java.io.File;

public class ImageManager {
	public static final String DATABASE_NAME = "WeilverImage";
	/**
	 * Shared instance: getImageManager creates it on the first call, and on later calls it only
	 * swaps in the new Context.
	 */
	private static ImageManager imageManager;
	private static final String TBL_NAME = "Image";
	/**
	 * url is the primary key, so a second insert for the same url fails; SQLiteDatabase.insert
	 * reports that as -1 rather than throwing.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE Image(url text primary key,time text,file text) ";
	Context context;

	public static ImageManager getImageManager(Context activity) {
		if (imageManager == null)
			imageManager = new ImageManager(activity);
		else
			imageManager.context = activity;
		return imageManager;
	}

	public void getImage(String url, View v) {

	}

	public ImageManager(Context activity) {
		context = activity;
	}

	class DataBase extends SQLiteOpenHelper {
		public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		public DataBase(Context context) {
			// Version 2 is passed to SQLiteOpenHelper, so a database made with version 1 goes to
			// onUpgrade, which leaves the table as it is.
			super(context, DATABASE_NAME, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * The keys in values must match the columns url, time and file.
		 */
		public void insert(ContentValues values) {
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TBL_NAME, null, values);
			db.close();
		}

		/**
		 * Returns null when no row exists for url or when isOutOfDate rejects the row's time;
		 * otherwise returns the file column. The finally block closes the cursor and the database
		 * on the early returns as well.
		 */
		public String select(String url) {
			String file = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] { "url", "time",
					"file" }, "url=?", new String[] { url }, null, null, null);
			try {
			if (cursor != null && cursor.moveToFirst()) {
				// Indexes follow the projection order url, time, file, so 1 is time and 2 is file.
				String time = cursor.getString(1);
				if (isOutOfDate(time))
					return file;
				else {
					return cursor.getString(2);
				}
			}
			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return file;
		}

		private boolean isOutOfDate(String time) {

			return false;
		}

		public void insertFile() {

		}

		public File getFile(String url) {
			File file = null;
			select(url);
			return file;
		}
	}

}
