/*
 * Service that builds one SyncClient with a result callback when it is created, then asks it to
 * sync offline data on every start command.
 */
package com.ue.datasync.sync.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ue.datasync.sync.SyncClient;

/**
 * 定时同步服务：由 DataSyncManager.start() 设置的闹钟启动，每次启动上传并下载离线数据
 */
public class SyncService extends Service {

	private SyncClient syncClient;

	@Override
	public void onCreate() {
		super.onCreate();
		syncClient = new SyncClient(this);
		syncClient.setCallback(new SampleSyncCallback());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		syncClient.syncOfflineData();
		// Not sticky, so if the service is killed it waits for the next start instead of being
		// recreated.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
