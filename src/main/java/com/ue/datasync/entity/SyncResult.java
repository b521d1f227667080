/*
 * Immutable outcome of one sync step: a success flag, a message and the numeric step type.
 * toString gives, for example, "SyncResult[type=2, success=true, message=ok]" for logs.
 */
package com.ue.datasync.entity;

/**
 * 同步结果
 */
public class SyncResult {

	private boolean success;
	private String message;
	/** 1 数据库同步，2 下载，3 上传，4 获取 */
	private int type;

	public SyncResult(boolean success, String message, int type) {
		this.success = success;
		this.message = message;
		this.type = type;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SyncResult[type=" + type + ", success=" + success + ", message=" + message + "]";
	}
}
