package com.garsadex.ssl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the status listeners and tells each of them a status change.
 */
public class StatusChangeManager {

    private static final StatusChangeManager INSTANCE = new StatusChangeManager();

    private final CopyOnWriteArrayList<OnStatusChangedListener> mListeners =
            new CopyOnWriteArrayList<OnStatusChangedListener>();

    private StatusChangeManager() {
    }

    public static StatusChangeManager getInstance() {
        return INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeStatusChangedListener(OnStatusChangedListener listener) {
        mListeners.remove(listener);
    }

    public void clearStatusChangedListener() {
        mListeners.clear();
    }

    public void notifyStatusListener(IConstants.VPNStatus status, StatusChangedReason reason) {
        for (OnStatusChangedListener listener : mListeners) {
            listener.onStatusCallback(status, reason);
        }
    }
}
