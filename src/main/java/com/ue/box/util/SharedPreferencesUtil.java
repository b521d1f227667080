/*
 * Reads and writes app-wide preferences through static methods that all share one static
 * SharedPreferences object. getInstance switches that object to another file for every later call;
 * until a file is chosen, the first access opens the default file through the application
 * instance. putData picks the typed setter from the value's runtime type, and getData picks the
 * getter from the default value's type.
 */
package com.ue.box.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.box.app.ASFApplicationN;

/**
 * 应用范围的SharedPreferences存取，值的类型由默认值决定
 */
public class SharedPreferencesUtil {
    private static final String DEFAULT_NAME = "bi_sharepreferences";
    private static SharedPreferencesUtil instance;
    /**
     * Static and replaced by each getInstance call, so the last chosen file applies to all
     * callers.
     */
    private static SharedPreferences preferences;

    private SharedPreferencesUtil(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 选择当前使用的存储文件
     */
    public static SharedPreferencesUtil getInstance(Context context, String name) {
        // Builds a new instance on each call rather than reusing the previous one.
        instance = new SharedPreferencesUtil(context, name);
        return instance;
    }

    private static SharedPreferences getPreferences() {
        // Falls back to the default file only when no file has been chosen yet and the application
        // object exists.
        if (preferences == null && ASFApplicationN.self != null) {
            getInstance(ASFApplicationN.self, DEFAULT_NAME);
        }
        return preferences;
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // Synchronous write, so the value is on disk when this returns.
        editor.commit();
    }

    public static Object getData(String key, Object defValue) {
        SharedPreferences sp = getPreferences();
        try {
            if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof String) {
                return sp.getString(key, (String) defValue);
            }
        } catch (ClassCastException e) {
            // stored under another type: a String default still gets a String
            Object stored = sp.getAll().get(key);
            // Example: 5 stored as an int and read with default "0" makes getString throw, and
            // this returns "5"; with an Integer default and a stored String, the stored String
            // itself is returned.
            return defValue instanceof String ? String.valueOf(stored) : stored;
        }
        // Reached for a null default or a type without a typed getter; returns whatever is stored,
        // or the default when the key is absent.
        Object value = sp.getAll().get(key);
        return value == null ? defValue : value;
    }

    public static void clearData() {
        // Empties whichever file is currently selected, not necessarily the default one.
        getPreferences().edit().clear().commit();
    }
}
