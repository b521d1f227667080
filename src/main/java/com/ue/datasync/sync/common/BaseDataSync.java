/*
 * Observable base for sync clients: subclasses implement sync(param) and report through
 * notifyObservers, which reaches the registered observers on every call.
 */
package com.ue.datasync.sync.common;

import java.util.Observable;

/**
 * 同步客户端基类：同步结果通过 notifyObservers 交给注册的回调
 */
public abstract class BaseDataSync extends Observable {

	public BaseDataSync() {
	}

	public abstract void sync(Object param);

	@Override
	public void notifyObservers(Object data) {
		// Observable 只在标记为已改变时才通知
		setChanged();
		super.notifyObservers(data);
	}
}
