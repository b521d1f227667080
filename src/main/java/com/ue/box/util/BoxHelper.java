/*
 * Builds storage paths, each ending in '/', and tests strings for CJK ideographs; the work
 * directory comes from the application class, not from the context passed in.
 */
package com.ue.box.util;

import android.content.Context;
import android.os.Environment;

import com.ue.box.app.ASFApplicationN;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 路径等辅助方法，返回的路径以'/'结尾
 */
public class BoxHelper {
    /**
     * Covers the basic CJK Unified Ideographs range; find() below succeeds on a single such
     * character anywhere in the string.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** 外部存储根目录 */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /** www所在的工作目录 */
    public static String getActualWorkPath(Context context) {
        return ASFApplicationN.getWorkDir();
    }

    /** 应用在外部存储中的包目录（Android/data/包名/） */
    public static String getPackagePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // The external files directory is null when shared storage is unavailable; the fallback
        // builds the same Android/data/<package>/ path from the storage root.
        if (dir == null) {
            return getSDPath() + "Android/data/" + context.getPackageName() + "/";
        }
        // Parent of .../Android/data/<package>/files, which gives the package directory.
        return dir.getParentFile().getPath() + "/";
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
