/*
 * Stores boolean flags in a private preferences file of their own, separate from the other
 * preference helpers.
 */
package com.ue.box.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置（如指纹锁开关）
 */
public class LocalSharedPreference {
    private static final String PREFS_NAME = "local_setting";
    private SharedPreferences preferences;

    public LocalSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean setData(String key, boolean value) {
        // commit() writes synchronously and its success result is passed back to the caller.
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getData(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
