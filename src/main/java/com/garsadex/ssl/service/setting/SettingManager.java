/*
 * Holds process-wide values in one concurrent map reached through the single shared instance, so
 * readers and writers on any thread see the same entries.
 */
package com.garsadex.ssl.service.setting;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Global SDK values, e.g. "global_host": the gateway address ("http://host:port") of the current
 * login.
 */
public class SettingManager {

    private static final SettingManager INSTANCE = new SettingManager();

    private final ConcurrentHashMap<String, Object> mGlobalValues = new ConcurrentHashMap<String, Object>();

    private SettingManager() {
    }

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public Object getGlobalValue(String key) {
        return mGlobalValues.get(key);
    }

    public void setGlobalValue(String key, Object value) {
        // ConcurrentHashMap rejects null values, so null is turned into a removal, and a later
        // getGlobalValue for that key returns null.
        if (value == null) {
            mGlobalValues.remove(key);
        } else {
            mGlobalValues.put(key, value);
        }
    }
}
