/*
 * Orders database version items by ascending version so upgrades run oldest first; a null on
 * either side counts as equal to anything.
 */
package com.ue.datasync.sync.database;

import com.ue.datasync.entity.DatabaseVersionItem;

import java.util.Comparator;

/**
 * 数据库版本，进行排序
 *
 */
public class DatabaseVersionComparator implements Comparator<DatabaseVersionItem>{

	@Override
	public int compare(DatabaseVersionItem d1, DatabaseVersionItem d2) {
		if (d1 == null || d2 == null)
			return 0;
		if (d1.getVersion() > d2.getVersion())
			return 1;
		else if (d1.getVersion() == d2.getVersion())
			return 0;
		else
			return -1;
	}

}
