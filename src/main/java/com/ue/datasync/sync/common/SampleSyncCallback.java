/*
 * Example observer that prints each SyncResult with a label chosen by its type and detaches from a
 * sync client once that client reports success.
 */
package com.ue.datasync.sync.common;

import com.ue.datasync.callback.SyncCallback;
import com.ue.datasync.entity.SyncResult;

import java.util.Observable;

public class SampleSyncCallback implements SyncCallback {

	@Override
	public void onSynced(SyncResult result) {
		if (result == null) {
			return;
		}
		int type = result.getType();
		String message = result.getMessage();
		boolean state = result.isSuccess();
		// Types 1 and 2 get a label. Type 4 and all other types keep the message as it is.
		if (type == 1) {
			message = "数据库同步:" + message;
		} else if (type == 2) {
			message = "数据下载:" + message;
		} else if (type == 4) {
			message = "" + message;
		}
		System.out.println("callback: " + state + " - " + message);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof SyncResult) {
			SyncResult result = (SyncResult) data;
			onSynced(result);
			if (result.isSuccess()) {
				// Only the observable that reported success drops this observer; a callback shared
				// across several clients stays registered on the others, and a failure keeps it
				// registered.
				observable.deleteObserver(this);
			}
		}
	}
}
