/*
 * Runs table insert, update, delete and exists checks described by an Action object: table,
 * values, key values, where clause and its arguments. Each operation has two forms. The
 * SQLiteDatabase form uses the caller's open database and leaves it open. The Action-only form
 * opens the database through DBManager and closes it in finally. The SQLite failures inside are
 * logged and returned as false rather than thrown.
 */
package com.ue.datasync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.box.db.DBManager;
import com.ue.datasync.entity.db.Action;
import com.ue.datasync.util.LogUtil;
import com.ue.datasync.util.Utils;

/**
 * 本地数据库操作
 * @ClassName: DataSyncDAO 
 */
public class DataSyncDAO {

	private DBManager dbManager;
	
	public DataSyncDAO(Context context) {
		dbManager = DBManager.getInstance(context);
	}
	
	/**
	 * Any run that does not throw counts as success, so an update matching no rows still returns
	 * true.
	 */
	public boolean update(SQLiteDatabase db, Action action) {
		String table = action.getTable();
		ContentValues values = action.getValues();
		String whereClause = action.getWhereClause();
		String[] whereArgs = action.getWhereArgs();

		int count = -1;

		try {
			count = db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.printLog(Utils.getStackTraceString(e));
			e.printStackTrace();
		}

		return count >= 0;
	}
	
	public boolean update(Action action) {
		boolean isUpdate = false;
		try {
			// closeDatabase runs even when opening or the update throws, keeping DBManager's opens
			// and closes paired.
			isUpdate = update(dbManager.openDatabase(), action);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

		return isUpdate;
	}
	
	public boolean insert(SQLiteDatabase db, Action action) {
		
		long count = -1;
		
		ContentValues values = new ContentValues();
		// Key values go in first, so a column also present in getValues takes the value from
		// getValues.
		values.putAll(action.getPrimayValues());
		values.putAll(action.getValues());

		try {
			// insertOrThrow throws on a constraint clash; the catch turns that into the -1 tested
			// below.
			count = db.insertOrThrow(action.getTable(), null, values);
		} catch (Exception e) {
			LogUtil.printLog(Utils.getStackTraceString(e));
			e.printStackTrace();
		}

		return count > -1;
	}
	
	public boolean insert(Action action) {
		boolean isInsert = false;
		try {
			isInsert = insert(dbManager.openDatabase(), action);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}

		return isInsert;
	}
	
	public boolean delete(SQLiteDatabase db, Action action) {
		String table = action.getTable();
		String whereClause = action.getWhereClause();
		String[] whereArgs = action.getWhereArgs();

		int count = -1;

		try {
			count = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.printLog(Utils.getStackTraceString(e));
			e.printStackTrace();
		}

		// As with update, deleting zero rows is still reported as success.
		return count >= 0;
	}
	
	public boolean delete(Action action) {
		boolean isDelete = false;
		try {
			isDelete = delete(dbManager.openDatabase(), action);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}
		return isDelete;
	}
	
	public boolean isExist(SQLiteDatabase db, Action action) {
		String table = action.getTable();
		String whereClause = action.getWhereClause();
		String[] whereArgs = action.getWhereArgs();

		boolean result = false;

		Cursor cursor = null;
		try {
			cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
			// Any row at all makes the result true; the loop still walks every matching row.
			while (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.printLog(Utils.getStackTraceString(e));
			e.printStackTrace();
		}

		return result;
	}
}
