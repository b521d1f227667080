/*
 * Groups the columns of one row by table name, upper-casing each name on entry so that every table
 * has a single list; DataHelper.generateSQLs later turns each list into one Action.
 */
package com.ue.datasync.entity.db;

import com.ue.asf.util.StringHelper;
import com.ue.datasync.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRow {
	private Map<String, List<Column>> tables = new HashMap<String, List<Column>>();

	/**
	 * A null or empty table name drops the column without any signal, and a column added twice is
	 * stored twice, so "user" and then "USER" both land in the same list.
	 */
	public void putColumn(String table, Column column) {
		if (StringHelper.isNotNullAndEmpty(table)) {
			String realTable = Utils.toUpperCase(table);
			if (!tables.containsKey(realTable) || tables.get(realTable) == null) {
				tables.put(realTable, new ArrayList<Column>());
			}
			List<Column> columns = tables.get(realTable);
			columns.add(column);
		}
	}

	public Map<String, List<Column>> getTables() {
		return tables;
	}

	public void setTables(Map<String, List<Column>> tables) {
		this.tables = tables;
	}
}
