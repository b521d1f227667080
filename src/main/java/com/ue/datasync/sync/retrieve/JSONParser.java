/*
 * Converts the server's sync payload into a DataRowsSet of INSERT groups, one per table key. The
 * parser also records the payload's TIMESTAMP for the caller to read back afterwards, and takes a
 * user icon base URL from ATTRIBUTES.
 */
package com.ue.datasync.sync.retrieve;

import android.util.Log;

import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.utils.JSONHelper;
import com.ue.datasync.entity.db.Column;
import com.ue.datasync.entity.db.DataRow;
import com.ue.datasync.entity.db.DataRows;
import com.ue.datasync.entity.db.DataRowsSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	private String TAG = JSONParser.class.getSimpleName();
	public static final String ATTRIBUTES = "ATTRIBUTES";
	public static final String KEY_TIMESTAMP = "TIMESTAMP";
	/**
	 * Set only while parseJSON meets a TIMESTAMP key. The caller reads it after parsing, and a
	 * reused parser keeps the previous value if a new payload lacks the key.
	 */
	private String lastSyncTime;

	public DataRowsSet parseJSON(JSONObject data) {
		DataRowsSet dataRowsSet = null;
		String msg = "";

		// Returns null only for null input; any other input yields a set, possibly empty.
		if (data != null) {
			dataRowsSet = new DataRowsSet();

			try {
				DataRows dataRows = null;

				// Top-level keys are dispatched case-insensitively: TIMESTAMP and ATTRIBUTES are
				// special, and every other key is treated as a table name.
				Iterator<?> ite = data.keys();
				while (ite.hasNext()) {
					String key = (String) ite.next();

					if (KEY_TIMESTAMP.equalsIgnoreCase(key)) {
						lastSyncTime = JSONHelper.getString(data, key);
						continue;
					}
					// A non-empty BASE_URL inside ATTRIBUTES overwrites the global
					// BoxApplication.USER_ICON_URL; empty or missing values leave it alone.
					if (ATTRIBUTES.equalsIgnoreCase(key)) {
						JSONObject obj = JSONHelper.getJSONObject(data, key);
						if (obj != null) {
							String photoUrl = JSONHelper.getString(obj, "BASE_URL",
									"");
							if (StringHelper.isNotNullAndEmpty(photoUrl)) {
								BoxApplication.USER_ICON_URL = photoUrl;
							}
						}
						continue;
					}

					// The table's value must be an object holding a "PrimaryKey" array and a
					// "rows" array; keys whose value is not an object are skipped.
					JSONObject obj = JSONHelper.getJSONObject(data, key);
					if (obj != null) {
						JSONArray primaryKeys = JSONHelper.getJSONArray(obj,
								"PrimaryKey");
						JSONArray rows = JSONHelper.getJSONArray(obj, "rows");
						dataRows = processTask(key, primaryKeys, rows);
						dataRowsSet.getDataRows().add(dataRows);

						Log.i(TAG, "Find Table:" + key + ", rows:"
								+ dataRows.getDataRowList().size());
					}
				}
			} catch (Exception e) {
				// An exception stops the key loop, but the tables already added are still
				// returned.
				e.printStackTrace();
			}

			msg = "解析完成";
		} else {
			msg = "解析失败===数据为空";
		}

		Log.i(TAG, msg);
		return dataRowsSet;
	}

	/**
	 * 处理数据，生成数据list
	 * 
	 * @param tableName
	 *            表名
	 * @param primaryKeys
	 *            主键名组成的数组
	 * @param rows
	 *            多个数据组成的数组
	 * @return 数据列表
	 */
	private DataRows processTask(String tableName, JSONArray primaryKeys,
			JSONArray rows) {
		// Every column gets an empty dbType, and primary-key flags come from the table's
		// PrimaryKey list.
		DataRows dataRows = new DataRows();
		// 固定为INSERT
		dataRows.setOperation("INSERT");
		dataRows.setTaskId(tableName);
		JSONObject obj = null;
		String value = "", key = "";
		String dbType = "";
		boolean isPrimaryKey = false;

		List<String> primaryList = getPrimaryKeyList(primaryKeys);

		// A null rows array yields an empty group, and non-object entries in it are skipped.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			obj = JSONHelper.getJSONObject(rows, i);
			if (obj != null) {
				DataRow dataRow = new DataRow();

				Iterator<?> ite = obj.keys();
				while (ite.hasNext()) {
					key = (String) ite.next();
					value = JSONHelper.getString(obj, key);

					if (StringHelper.isNotNullAndEmpty(key)) {
						isPrimaryKey = false;
						// Both sides are upper-cased with Locale.ENGLISH, so a column "id" matches
						// a PrimaryKey entry "Id" regardless of the device locale.
						if (primaryList.contains(key.toUpperCase(Locale.ENGLISH))) {
							isPrimaryKey = true;
						}
						Column column = new Column();
						column.setName(key);
						column.setTableName(tableName);
						column.setDbType(dbType);
						column.setPrimaryKey(isPrimaryKey);
						column.setValue(value);

						dataRow.putColumn(tableName, column);
					}
				}
				dataRows.getDataRowList().add(dataRow);
			}
		}
		return dataRows;
	}

	/**
	 * Entries are stringified and upper-cased; an element that throws or converts to an empty
	 * string is simply left out.
	 */
	private List<String> getPrimaryKeyList(JSONArray primaryKeys) {
		String primaryKey;
		List<String> primaryList = new ArrayList<String>();
		Object obj;
		for (int i = 0; primaryKeys != null && i < primaryKeys.length(); i++) {
			primaryKey = "";
			try {
				obj = primaryKeys.get(i);
				if (obj != null) {
					primaryKey = obj.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StringHelper.isNotNullAndEmpty(primaryKey)) {
				primaryKey = primaryKey.toUpperCase(Locale.ENGLISH);
				primaryList.add(primaryKey);
			}
		}
		return primaryList;
	}

	public String getLastSyncTime() {
		return lastSyncTime;
	}
}
