/*
 * Stores one row per download URL in a private SQLite table, so a download can find out how many
 * bytes it has already written. All instances share one static helper built on the application
 * context. The url primary key makes insertFile replace any row already held for the same url.
 * updateFile changes only the finished count, and deleteFile drops the row.
 */
package com.ue.oa.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ue.oa.http.FileInfo;

/**
 * Records of partial downloads (url, local path, length, bytes finished), so that
 * HttpClientEx.downFile can resume one with a Range request.
 */
public class FilesDAOImpl {
	private static final String DB_NAME = "download_files.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "files_info";

	/**
	 * Static, so every instance opens the same database file; the class lock in the constructor
	 * creates it only once.
	 */
	private static DBHelper helper;

	public FilesDAOImpl(Context context) {
		synchronized (FilesDAOImpl.class) {
			if (helper == null) {
				// Keeps the application context rather than the caller's, because the helper
				// outlives any single instance.
				helper = new DBHelper(context.getApplicationContext());
			}
		}
	}

	/**
	 * Returns the record of the url, or null when there is none.
	 */
	public synchronized FileInfo getFile(String url) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The column order here fixes the indexes 0 to 3 that are read below.
		Cursor cursor = db.query(TABLE, new String[] { "url", "path", "length", "finished" }, "url = ?",
				new String[] { url }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				FileInfo info = new FileInfo();
				info.setUrl(cursor.getString(0));
				info.setPath(cursor.getString(1));
				info.setLength(cursor.getLong(2));
				info.setFinished(cursor.getLong(3));
				return info;
			}
			return null;
		} finally {
			// Runs on both the found and the not-found return.
			cursor.close();
		}
	}

	public synchronized void insertFile(FileInfo fileInfo) {
		ContentValues values = new ContentValues();
		values.put("url", fileInfo.getUrl());
		values.put("path", fileInfo.getPath());
		values.put("length", fileInfo.getLength());
		values.put("finished", fileInfo.getFinished());
		// CONFLICT_REPLACE makes a second insert for the same url replace the old row instead of
		// failing on the primary key.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateFile(String url, long finished) {
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		// Touches only finished. A url with no row matches nothing, and no row is created.
		helper.getWritableDatabase().update(TABLE, values, "url = ?", new String[] { url });
	}

	public synchronized void deleteFile(String url) {
		helper.getWritableDatabase().delete(TABLE, "url = ?", new String[] { url });
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (url TEXT PRIMARY KEY, path TEXT, length INTEGER, finished INTEGER)");
		}

		/**
		 * Empty: with DB_VERSION 1 there is nothing to migrate, and raising the version would
		 * leave the schema as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
