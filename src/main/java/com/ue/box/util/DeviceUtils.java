package com.ue.box.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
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
     * 外置存储卡路径（不含内置存储）
     */
    public static JSONArray getExtSDCardPaths(Context context) {
        JSONArray paths = new JSONArray();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    path = path.substring(0, index);
                }
                if (!path.equals(primary)) {
                    paths.put(path);
                }
            }
        }
        return paths;
    }
}
