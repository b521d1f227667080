/*
 * Stores the last sync time and the local database version in a private shared preferences file
 * named by ASFApplicationN.ID. Writes use commit, so they are saved before the setter returns.
 */
package com.ue.datasync.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.box.app.ASFApplicationN;

/**
 * 同步记录
 * @ClassName: SyncSettingDAO 
 */
public class SyncSettingDAO{
	private static final String LAST_SYNC_TIME = "LAST_SYNC_TIME";
	private static final String DATABASE_VERSION = "DATABASE_VERSION";
	private SharedPreferences preferences;
	
	public SyncSettingDAO(Context context) {
		preferences = context.getSharedPreferences(ASFApplicationN.ID, Context.MODE_PRIVATE);
	}

	public String getLastSyncTime() {
		// "0" is returned until a sync time has been saved.
		return preferences.getString(LAST_SYNC_TIME, "0");
	}
	
	public void setLastSyncTime(String lastSyncTime) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(LAST_SYNC_TIME, lastSyncTime);
		edit.commit();
	}
	
	public float getDatabaseVersion() {
		// Returns 0 until setDatabaseVersion has been called.
		return preferences.getFloat(DATABASE_VERSION, 0);
	}
	
	public void setDatabaseVersion(float databaseVersion) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat(DATABASE_VERSION, databaseVersion);
		edit.commit();
	}
	
}
