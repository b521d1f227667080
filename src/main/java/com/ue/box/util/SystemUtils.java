/*
 * Static UI and system helpers: short toasts from any thread, string resources, a foreground test,
 * reading application meta-data, and closing every open screen.
 */
package com.ue.box.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ue.box.utils.ActivityManagerUtils;


/**
 * 系统工具
 */
public class SystemUtils {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            // Uses the application context so the toast does not keep an activity alive.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 在主线程中显示提示
     */
    public static void showToastOnUIThread(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // Toasts need a looper thread; off the main thread the call is posted to the main looper
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
        }
    }

    /**
     * Resolves the string on the calling thread, then defers to the text version.
     */
    public static void showToastOnUIThread(Context context, int resId) {
        if (context != null) {
            showToastOnUIThread(context, context.getString(resId));
        }
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 应用是否在前台运行
     */
    public static boolean isFrontRunning(Context context) {
        // Delegates to ApkHelper with this app's own package name.
        return ApkHelper.isForeground(context, context.getPackageName());
    }

    /**
     * 读取application的meta-data
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(name)) {
                Object value = metaData.get(name);
                // Non-string values are turned into text, e.g. an integer 42 gives "42"; a missing
                // key, missing meta-data or any lookup failure yields null.
                return value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 退出应用：关闭所有界面
     */
    public static void exitApplication(Activity activity) {
        // Finishes the activities tracked by the manager first; finishAffinity then also closes
        // the given activity and the ones below it in its task that share its affinity.
        ActivityManagerUtils.getInstance().finishAll();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
