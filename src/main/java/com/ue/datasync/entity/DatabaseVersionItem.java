/*
 * Immutable pair of a database version number and its upgrade SQL text.
 */
package com.ue.datasync.entity;

/**
 * 一个版本的数据库升级脚本
 */
public class DatabaseVersionItem {

	private float version;
	private String data;

	public DatabaseVersionItem(float version, String data) {
		this.version = version;
		this.data = data;
	}

	public float getVersion() {
		return version;
	}

	/** 该版本的 SQL 脚本 */
	public String getData() {
		return data;
	}
}
