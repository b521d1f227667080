/*
 * Sets up offline data sync and runs it on a timer. init writes the sync URLs and the stored
 * database version into shared static fields and builds the SyncClient. retrieve, updateDatabase
 * and syncOfflineData do nothing until init has run. start schedules SyncService through
 * AlarmManager, and stop or destroy ends the service and the alarm.
 */
package com.ue.datasync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.datasync.dao.SyncSettingDAO;
import com.ue.datasync.sync.SyncClient;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.SampleSyncCallback;
import com.ue.datasync.sync.common.SyncService;

import java.io.File;

/**
 * 数据同步管理模块
 * <p>数据同步：SyncClient.syncOfflineData()</p>
 * <p>更新数据库：SyncClient.updateDatabase()</p>
 */
public class DataSyncManager {
	
	private SyncClient syncClient;
	private AlarmManager am;
	private PendingIntent alarmSender;
    private Context context;

    public DataSyncManager(Context context) {
        this.context = context;
    }
    
    public void init(){
		// Default upload and download query strings, stored as-is in Constants.
		String uploadUrl = "appBaseAction=1&syncAction=upload";
		String downloadUrl = "appBaseAction=1&syncAction=download";
    	
    	init(uploadUrl, downloadUrl);
    }
    
    public void init(String uploadUrl, String downloadUrl){    	
		Constants.DEBUG = true;
		Constants.TEST = false;
		if (Constants.TEST) {
			ASFApplicationN.USER_ID = "11111";
			Constants.TIME_SYNC_INTERVAL = 10000L;
		}
		
		// These are static fields, so every later SyncClient sees the values from the last init
		// call.
		Constants.UPLOAD_URL = uploadUrl;
		Constants.DOWNLOAD_URL = downloadUrl;
		
		SyncSettingDAO syncDao = new SyncSettingDAO(context);
		// Comes from shared preferences through SyncSettingDAO and is 0 when no version was ever
		// saved.
		BoxApplication.databaseVersion = syncDao.getDatabaseVersion();
		
		File file = new File(ASFApplicationN.getWorkDir());
		// Creates the work directory and any missing parents; nothing is done if it already
		// exists.
		file.mkdirs();
    	
    	syncClient = new SyncClient(context);
    	SampleSyncCallback callback = new SampleSyncCallback();
    	syncClient.setCallback(callback);
    }
    
    /** 停止定时任务 **/
    public void destroy() {
    	stop();
    }
    
    public void retrieve() {
		if (syncClient != null) {
			// Passes the fixed argument 4 to SyncClient.retrieve.
			syncClient.retrieve(4);
		}
	}

	public void updateDatabase() {
		if (syncClient != null) {
			syncClient.updateDatabase();
		}
	}
    
    public void syncOfflineData(){
		if (syncClient != null) {
			syncClient.syncOfflineData();
		}
    }
    
    /** 开启定时上传任务 **/
    public void start() {

		Intent intent = new Intent(context, SyncService.class);
		// 启动定时任务，每隔一段时间执行一次同步数据的任务
		// RTC_WAKEUP:闹钟在睡眠状态下会唤醒系统并执行提示功能。如果希望闹钟即使是在休眠状态也能正常执行，那么就可以采用此项。
		// ELAPSED_REALTIME:在指定的延时后发送广播。系统启动后开始计时。
		// ELAPSED_REALTIME_WAKEUP:唤醒休眠的手机，在指定的延时后发送广播。系统启动后开始计时。
		// RTC:在指定时刻发送广播，但不唤醒休眠设备。此项在计算剩余时间时使用的是时钟绝对时间。
		alarmSender = PendingIntent.getService(context, 0, intent, 0);
		// The first run is due at once, then every Constants.TIME_SYNC_INTERVAL milliseconds of
		// elapsed time, waking the device if needed.
		long firstime = SystemClock.elapsedRealtime();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // 使用alarm服务.
		// Any alarm for the same PendingIntent is cancelled first, so calling start twice leaves
		// one schedule.
		am.cancel(alarmSender);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, Constants.TIME_SYNC_INTERVAL, alarmSender);
	}

	/** 停止定时上传任务 **/
	public void stop() {

		Intent intent = new Intent(context, SyncService.class);
		context.stopService(intent);

		// am is set only by start on this instance; before that, stop just stops the service.
		if (am != null) {
			am.cancel(alarmSender);
		}
	}
}
