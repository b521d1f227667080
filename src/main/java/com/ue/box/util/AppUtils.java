/*
 * Collects device and app facts for native code and for a Cordova call. getData walks the
 * requested names, resolves each through the switch in getValue and answers with one JSON object,
 * or with an error message on any exception. getPackageInfo is the shared lookup that turns
 * failure into null, which the version fields map to empty or zero.
 */
package com.ue.box.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用与系统信息
 */
public class AppUtils {

    /**
     * 按横竖屏设置启动页窗口背景
     */
    public static void setBackgroundThemeLandPort(Activity activity) {
        int resId = SplashBagUtils.getSplashResId(activity);
        // A resource id of 0 means no splash image was found, so the window background is left
        // unchanged.
        if (resId != 0) {
            activity.getWindow().setBackgroundDrawableResource(resId);
        }
    }

    /** 设备名称 */
    public static String getPhoneName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Missing package info gives an empty string rather than null.
        return info == null ? "" : info.versionName;
    }

    /**
     * 按页面请求的名称列表返回系统信息，如["phoneName","versionName"]
     */
    public static void getData(Activity activity, JSONArray params, CallbackContext callbackContext) {
        try {
            JSONObject result = new JSONObject();
            // A null params array answers with an empty object; getString coerces non-string
            // entries, and a repeated name overwrites the same key.
            for (int i = 0; params != null && i < params.length(); i++) {
                String name = params.getString(i);
                // Unknown names map to an empty string, e.g. ["model","foo"] gives {"model":
                // Build.MODEL, "foo": ""}.
                result.put(name, getValue(activity, name));
            }
            callbackContext.success(result);
        } catch (Exception e) {
            // Any failure discards the values gathered so far and sends only the exception
            // message.
            callbackContext.error(e.getMessage());
        }
    }

    private static Object getValue(Activity activity, String name) {
        // Display metrics and package info are fetched for every name, even when its case does not
        // use them.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        PackageInfo info = getPackageInfo(activity);
        switch (name) {
            case "phoneName":
                return getPhoneName();
            case "brand":
                return Build.BRAND;
            case "model":
                return Build.MODEL;
            case "osVersion":
                return Build.VERSION.RELEASE;
            case "sdkVersion":
                return Build.VERSION.SDK_INT;
            case "packageName":
                return activity.getPackageName();
            case "versionName":
                return info == null ? "" : info.versionName;
            case "versionCode":
                // Reads the int versionCode field, or 0 when package info is missing.
                return info == null ? 0 : info.versionCode;
            case "screenWidth":
                return dm.widthPixels;
            case "screenHeight":
                return dm.heightPixels;
            case "density":
                return dm.density;
            case "orientation":
                return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "landscape" : "portrait";
            default:
                return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only; NameNotFoundException or any other
            // failure gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
