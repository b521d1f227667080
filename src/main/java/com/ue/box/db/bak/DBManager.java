/*
 * Gives per-user SQLite access through one shared SQLiteOpenHelper named with USER_ID. It builds
 * the schema from the db.sql asset, split by the SQLUtils in this package, and rebuilds it on
 * upgrade. openDatabase counts references: the first caller chooses a writable or readable
 * connection, and the last closeDatabase closes it. setRecreateFlag makes the next getInstance
 * create a fresh helper.
 */
package com.ue.box.db.bak;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ue.box.app.ASFApplicationN;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "database";

	private static final int VERSION = 2;

	private static final String PREFIX = ".db";

	private static final String TAG = DBManager.class.getSimpleName();

	private static final String DB_CREATE_FILE = "db.sql";
	private static final String DB_CREATE_FILE_TEST = "db_test.sql";

	private static DBManager instance;

	private static boolean recreateFlag = false;
	
	public static String DB_PATH = "";

	private Context context;

	private AtomicInteger mOpenCounter = new AtomicInteger();

	private SQLiteDatabase db;

	private DBManager(Context context) {
		super(context, DB_NAME + ASFApplicationN.USER_ID + PREFIX, null, VERSION);
		this.context = context;
	}

	private void initDataBase() {

		

	}

	public boolean dbIsOpen(){
		return db.isOpen();
	}
	
	public static synchronized DBManager getInstance(Context context) {

		// The flag check happens inside the synchronized method, so only one caller replaces the
		// instance.
		if (instance == null) {
			instance = new DBManager(context);
		} else {
			if (recreateFlag) {
				instance = new DBManager(context);
				recreateFlag = false;
			}
		}

		return instance;
	}

	public static void setRecreateFlag() {
		recreateFlag = true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db, DB_CREATE_FILE);
	}

	private void execSQL(SQLiteDatabase db, String dbCreateFile) {
		InputStream input = null;
		try {
			input = context.getResources().getAssets().open(dbCreateFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<String> sqls = SQLUtils.getSQL(input);
		for (String sql : sqls) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		clear(db);
		onCreate(db);
	}

	private void clear(SQLiteDatabase db) {

	}

	public synchronized SQLiteDatabase openDatabase() {
		return openDatabase(true);
	}

	public synchronized SQLiteDatabase openDatabase(boolean writeFlag) {

		// 引用计数：仅在第一次打开时获取数据库
		if (mOpenCounter.incrementAndGet() == 1) {
			try {
				if(writeFlag){
					db = this.getWritableDatabase();
					// The helper keeps its open database, so this second getWritableDatabase call
					// enables WAL on the connection just stored in db.
					getWritableDatabase().enableWriteAheadLogging();
				}else{
					db = this.getReadableDatabase();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		return db;

	}

	public synchronized void closeDatabase() {
		// Each open must be balanced by one close; closing occurs only when the count drops to
		// exactly 0.
		if (mOpenCounter.decrementAndGet() == 0) {
			closeDB();
		}
	}

	private void closeDB() {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
