/*
 * Gives per-user SQLite access through one shared SQLiteOpenHelper. The file name includes
 * USER_ID, so each user id gets a separate database file. On creation the helper runs the
 * statements from the db.sql asset as split by SQLUtils, and an upgrade runs clear and then
 * creation again. openDatabase and closeDatabase share a reference counter, so the first open
 * acquires the database and the last close releases it. setRecreateFlag or destory make the next
 * getInstance build a new helper.
 */
package com.ue.box.db;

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
        // For example, USER_ID "42" gives the file "database42.db"; a file stored at a version
        // below 2 triggers onUpgrade.
        super(context, DB_NAME + ASFApplicationN.USER_ID + PREFIX, null, VERSION);
        this.context = context;
    }

    private void initDataBase() {

    }

    /**
     * db is only assigned by openDatabase, so this must follow a successful open.
     */
    public boolean dbIsOpen(){
        return db.isOpen();
    }

    public  static void destory(){
        instance  = null;
    }

    /**
     * It is synchronized so concurrent first calls share one helper; a replacement starts with a
     * zero counter and no db.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
            Log.e("DBManagerMessage" , ASFApplicationN.USER_ID);
        } else {
            if (recreateFlag) {
                instance = new DBManager(context);
                recreateFlag = false;
            }
        }
        return instance;
    }

    public static void setRecreateFlag() {
        // The flag is consumed by the next getInstance call, which replaces the instance and
        // resets the flag.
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
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement aborts
        // creation of the whole schema.
        List<String> sqls = SQLUtils.getSQL(input);
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The version numbers are ignored: every upgrade runs clear and then the full creation
        // script.
        clear(db);
        onCreate(db);
    }

    private void clear(SQLiteDatabase db) {

    }

    public synchronized SQLiteDatabase openDatabase() {
        return openDatabase(true);
    }

    /**
     * Counter trace: open, open, close leaves the count at 1 and the db open; the second close
     * brings it to 0 and closes the db.
     */
    private synchronized SQLiteDatabase openDatabase(boolean writeFlag) {

        // 引用计数：仅在第一次打开时获取数据库
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                if(writeFlag){
                    db = this.getWritableDatabase();
                    // Write-ahead logging lets reads run at the same time as a write on this
                    // connection.
                    db.enableWriteAheadLogging();
                    Log.i("openDatabase" , mOpenCounter.get() + "-----openDatabase");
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

        Log.i("closeDatabase" , mOpenCounter.get() + "-----closeDatabase");
        // Each openDatabase must be matched by exactly one closeDatabase; an extra close drives
        // the count below zero, after which no open reaches 1 again.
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
