/*
 * Result callback that, as an Observer, can be added to a BaseDataSync.
 */
package com.ue.datasync.callback;

import com.ue.datasync.entity.SyncResult;

import java.util.Observer;

/**
 * 同步结果回调，以观察者身份注册到各同步客户端
 */
public interface SyncCallback extends Observer {
	void onSynced(SyncResult result);
}
