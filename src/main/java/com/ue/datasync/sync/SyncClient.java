/*
 * Public entry point that builds an upload client, a download client, a retrieve client and a
 * database-update client around one Context, then runs their syncs on new background threads. Each
 * public sync method first checks the network and, if it is down, only logs when debugging is on.
 * Each worker runs a client only when that client's configured URL is non-empty. setCallback
 * registers one observer on all four clients, so it should be called before any sync starts.
 * Offline sync runs upload before download in a single thread, while retrieve and updateDatabase
 * have no guard, so overlapping calls each start their own thread.
 */
package com.ue.datasync.sync;

import android.content.Context;
import android.util.Log;

import com.ue.asf.util.StringHelper;
import com.ue.datasync.callback.SyncCallback;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.database.DatabaseSyncClient;
import com.ue.datasync.sync.download.DataDownloadClient;
import com.ue.datasync.sync.retrieve.DataRetrieveClient;
import com.ue.datasync.sync.upload.DataUploadClient;
import com.ue.datasync.util.NetworkUtils;

/**
 * 主要是暴露给用户的API
 */
public class SyncClient {

	private static final String TAG = SyncClient.class.getSimpleName();

	private Context context;
	private BaseDataSync uploadClient;
	private BaseDataSync downloadClient;
	private BaseDataSync dataRetrieveClient;
	private BaseDataSync databaseSyncClient;

	/**
	 * 为false，标记当前同步不在使用数据库，可以结束同步。
	 */
	private boolean isUseingDatebase = false;

	public SyncClient(Context context) {
		this.context = context;
		uploadClient = new DataUploadClient(this.context);
		downloadClient = new DataDownloadClient(this.context);
		dataRetrieveClient = new DataRetrieveClient(this.context);
		databaseSyncClient = new DatabaseSyncClient(this.context);
	}

	/**
	 * 处理同步任务完成后返回数据的监听器。
	 * 
	 * @param callback
	 */
	public void setCallback(SyncCallback callback) {
		uploadClient.addObserver(callback);// 上传服务器
		downloadClient.addObserver(callback);// 下载选体
		dataRetrieveClient.addObserver(callback);// 刷新选体
		databaseSyncClient.addObserver(callback);// 增量更新同步任务
	}

	/**
	 * 在后台线程中上传离线数据到服务器，并下载服务器的离线数据。
	 */
	public synchronized void syncOfflineData() {
		// Skips the call while an earlier offline-sync thread is still working; the flag is set
		// here, before that thread starts, and cleared only when that thread ends.
		if (isUseingDatebase) {
			return;
		}
		if (NetworkUtils.checkNetwork(context)) {
			// The flag is set on the calling thread before start(), so a second call arriving
			// before the worker is scheduled still returns early.
			isUseingDatebase = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Upload runs with type 3 and then download with type 2, one after the other
					// in the same thread; either step is skipped on its own if its URL is empty.
					if (isUploadSyncAvailable()) {
						uploadClient.sync(3);
					}
					if (isDownloadSyncAvailable()) {
						downloadClient.sync(2);
					}
					isUseingDatebase = false;
				}
			}).start();
		} else {
			if (Constants.DEBUG) {
				Log.e(TAG, "网络未连接，同步任务未执行。");
			}
		}
	}

	/**
	 * 通知服务器更新数据，根据syncTypeRetrieve参数，服务器端会从数据库提取不同的数据。下次通过 {@link #syncOfflineData()}
	 * 方法同步最新的离线数据。
	 * 
	 * @param syncTypeRetrieve
	 */
	public void retrieve(final int syncTypeRetrieve) {

		// Only the network is checked on the calling thread; the URL check runs inside the worker,
		// so an empty RETRIEVE_URL still starts a thread that then does nothing.
		if (NetworkUtils.checkNetwork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (isRetrieveAvailable()) {
						// The caller's syncTypeRetrieve is passed straight through and chooses
						// which data the server extracts.
						dataRetrieveClient.sync(syncTypeRetrieve);
					}
				}
			}).start();

		} else {
			if (Constants.DEBUG) {
				Log.e(TAG, "网络未连接，数据获取未执行。");
			}
		}
	}

	/**
	 * 在后台线程中同步数据库更新数据。
	 */
	public void updateDatabase() {
		if (NetworkUtils.checkNetwork(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (isDatabaseSyncAvailable()) {
						databaseSyncClient.sync(1);
					}
				}
			}).start();
		} else {
			if (Constants.DEBUG) {
				Log.e(TAG, "网络未连接，数据库同步未执行。");
			}
		}
	}

	/**
	 * Each availability check treats a null or empty URL constant as meaning that feature is
	 * switched off.
	 */
	private boolean isDatabaseSyncAvailable() {
		return !StringHelper.isNullOrEmpty(Constants.DATABASE_UPDATE_URL);
	}

	private boolean isRetrieveAvailable() {
		return !StringHelper.isNullOrEmpty(Constants.RETRIEVE_URL);
	}

	private boolean isUploadSyncAvailable() {
		return !StringHelper.isNullOrEmpty(Constants.UPLOAD_URL);
	}

	private boolean isDownloadSyncAvailable() {
		return !StringHelper.isNullOrEmpty(Constants.DOWNLOAD_URL);
	}

}
