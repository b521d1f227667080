/*
 * Plain mutable record of one sync-queue entry, with getters and setters only. On a new instance
 * the int fields are 0 and the String fields are null until set.
 */
package com.ue.datasync.entity;

/**
 * 同步队列 S_TASK 中的一项
 */
public class SyncItem {

	private String id;
	private String userId;
	private String deviceId;
	private String operation;
	/**
	 * status and syncTimes start at 0 on a new instance, and callers cannot tell that from an
	 * explicit 0.
	 */
	private int status;
	private String syncInfo;
	private int syncTimes;
	/**
	 * lastSyncTime, createTime and receiveTime are plain strings, so no format or time zone is
	 * checked here.
	 */
	private String lastSyncTime;
	private String createTime;
	private String receiveTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSyncInfo() {
		return syncInfo;
	}

	public void setSyncInfo(String syncInfo) {
		this.syncInfo = syncInfo;
	}

	public int getSyncTimes() {
		return syncTimes;
	}

	public void setSyncTimes(int syncTimes) {
		this.syncTimes = syncTimes;
	}

	public String getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(String lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}
}
