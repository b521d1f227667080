/*
 * Mutable description of one write to a table. It holds the table name, an operation string,
 * column values, primary-key values and an optional where clause with its arguments. The setters
 * only store what they are given.
 */
package com.ue.datasync.entity.db;

import android.content.ContentValues;

/**
 * 对一张表的一次操作（更新插入或删除）
 */
public class Action {

	private String table;
	private String operation;
	/**
	 * The ContentValues are kept as the same references that were passed in, so later changes by
	 * the caller show through.
	 */
	private ContentValues values;
	private ContentValues primayValues;
	private String whereClause;
	private String[] whereArgs;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public ContentValues getValues() {
		return values;
	}

	public void setValues(ContentValues values) {
		this.values = values;
	}

	public ContentValues getPrimayValues() {
		return primayValues;
	}

	public void setPrimayValues(ContentValues primayValues) {
		this.primayValues = primayValues;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}
}
