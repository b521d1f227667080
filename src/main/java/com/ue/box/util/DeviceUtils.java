/*
 * Reports device abilities and identifiers: whether calls can be made, ICCID and device id through
 * another helper, and the root paths of removable storage cards.
 */
package com.ue.box.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;

import java.io.File;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备是否能拨打电话
     */
    public static boolean isCallPhoneAvailable(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Without the telephony feature there is no phone to ask, so a device without a radio
        // returns false here.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getICCID(Context context) {
        return com.ue.oa.util.DeviceUtils.getICCID(context);
    }

    public static String getDeviceId(Context context) {
        return com.ue.oa.util.DeviceUtils.getDeviceId(context);
    }

    /**
     * 外置存储卡路径（getExternalFilesDirs的第一项为内置存储，其余为外置存储卡）
     */
    public static JSONArray getExtSDCardPaths(Context context) {
        JSONArray paths = new JSONArray();
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so the loop starts at 1; entries are null for cards that
        // are not mounted and are skipped.
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            // Cuts the app-specific part, e.g. /storage/1A2B-3C4D/Android/data/pkg/files becomes
            // /storage/1A2B-3C4D; if the marker is absent or at position 0 the full path is kept.
            int index = path.indexOf("/Android/data/");
            paths.put(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }
}
