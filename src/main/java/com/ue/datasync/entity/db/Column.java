/*
 * Mutable description of one column cell: its name, owning table, database type name, whether it
 * belongs to the primary key, and its value as text.
 */
package com.ue.datasync.entity.db;

/**
 * 一行数据中的一列
 */
public class Column {

	private String name;
	private String tableName;
	private String dbType;
	private boolean primaryKey;
	/**
	 * The value is held as a String whatever dbType says, so no type conversion is done here.
	 */
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
