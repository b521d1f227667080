/*
 * Groups the DataRow items of one task under its task id and an operation string. The list starts
 * empty and the getter returns it live, so callers add rows through getDataRowList().
 */
package com.ue.datasync.entity.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个下载任务（或一张表）的数据行
 */
public class DataRows {

	private String taskId;
	private String operation;
	private List<DataRow> dataRowList = new ArrayList<DataRow>();

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public List<DataRow> getDataRowList() {
		return dataRowList;
	}
}
