/*
 * Turns a DataRow into one Action per table and applies Actions to a local SQLite database through
 * DataSyncDAO. generateSQLs walks the row's table map and splits each table's columns in two.
 * Primary-key columns become a parameterised WHERE clause joined with AND, plus its arguments. The
 * remaining columns become the values to write. executeAction treats INSERT and UPDATE alike as an
 * upsert on that Action, and DELETE as a delete.
 */
package com.ue.datasync.sync.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ue.asf.util.StringHelper;
import com.ue.datasync.dao.DataSyncDAO;
import com.ue.datasync.entity.db.Action;
import com.ue.datasync.entity.db.Column;
import com.ue.datasync.entity.db.DataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 辅助方法
 */
public class DataHelper {

	/**
	 * 为每个表批量生成数据操作
	 * 
	 * @param operation
	 * @param row
	 * @return
	 */
	public static List<Action> generateSQLs(String operation, DataRow row) {
		// A null row yields an empty list. Tables come out in the HashMap's key order, so no fixed
		// sequence across tables is kept.
		List<Action> sqls = new ArrayList<Action>();
		if (row != null) {
			Map<String, List<Column>> tables = row.getTables();
			Set<String> keys = tables.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String table = iter.next();
				List<Column> columns = tables.get(table);
				Action action = generateSQLsImpl(operation, columns);
				action.setTable(table);
				action.setOperation(operation);
				if (action != null) {
					sqls.add(action);
				}
			}
		}
		return sqls;
	}

	private static Action generateSQLsImpl(String operation, List<Column> columns) {
		Action action = new Action();

		ContentValues values = new ContentValues();
		ContentValues primayValues = new ContentValues();
		List<String> args = new ArrayList<String>();
		List<String> conditions = new ArrayList<String>();
		// Example: key columns ID=7 and ORG=3 plus NAME=x give the conditions "ID = ? " and "ORG =
		// ? " joined with AND, whereArgs {"7","3"}, primary values {ID:7, ORG:3} and values
		// {NAME:x}.
		for (Column column : columns) {
			if (column.isPrimaryKey()) {
				conditions.add(column.getName() + " = ? ");
				// String concatenation turns a null key value into the text "null" in the
				// arguments.
				args.add("" + column.getValue());
				primayValues.put(column.getName(), column.getValue());
			} else {
				values.put(column.getName(), column.getValue());
			}
		}

		String whereClause = StringHelper.join(" AND ", conditions);
		// With no primary-key columns, whereArgs is an empty array.
		String[] whereArgs = args.toArray(new String[0]);

		action.setPrimayValues(primayValues);
		action.setValues(values);
		action.setWhereClause(whereClause);
		action.setWhereArgs(whereArgs);

		return action;

	}

	/**
	 * 在本地数据库执行insert、update、delete操作，insert或update的数据已存在时改为更新。
	 * 
	 * @param db
	 * @param dataSyncDao
	 * @param action
	 * @return
	 */
	public static boolean executeAction(SQLiteDatabase db, DataSyncDAO dataSyncDao, Action action) {
		boolean success = false;
		if (action != null) {
			// Operation names match regardless of case. A null Action, a null operation or any
			// other name leaves success false without touching the database.
			if ("INSERT".equalsIgnoreCase(action.getOperation()) || "UPDATE".equalsIgnoreCase(action.getOperation())) {
				// isExist decides between update and insert, so an INSERT for a row that already
				// exists updates it rather than adding a second copy.
				if (dataSyncDao.isExist(db, action)) {
					success = dataSyncDao.update(db, action);
				} else {
					success = dataSyncDao.insert(db, action);
				}
			} else if ("DELETE".equalsIgnoreCase(action.getOperation())) {
				success = dataSyncDao.delete(db, action);
			}
		}
		return success;
	}

}
