/*
 * Holds a live, initially empty list of DataRows that callers fill through getDataRows().
 */
package com.ue.datasync.entity.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次同步解析出的全部数据
 */
public class DataRowsSet {

	private List<DataRows> dataRows = new ArrayList<DataRows>();

	public List<DataRows> getDataRows() {
		return dataRows;
	}
}
