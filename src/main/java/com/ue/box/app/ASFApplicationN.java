/*
 * Holds process-wide configuration and session values in static fields. onCreate fills them from
 * the package name, manifest metadata, a private SharedPreferences file named by ID, and the
 * Device helper. Static helpers build the work, temp, download and database directories from
 * SD_PATH, DATA_PATH, PACKAGE_NAME and PROJECT_KEY. parseURL replaces bracketed placeholders with
 * these bases. Because everything is static, code that reads the fields before onCreate sees the
 * declared defaults.
 */
package com.ue.box.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ue.asf.util.Device;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

import java.io.File;

public class ASFApplicationN extends Application {
    public static String ID = "box";
    public static String LOG_SERVER = null;

    @Deprecated
    public static String NAME = "box";
    public static String PACKAGE_NAME = "cn.dreamit.box.jiangsu_nd_office";
    public static String PROJECT_KEY = "";
    public static String PASSWORD_KEY = "111111";
    public static String DEVICE_ID = "";
    public static String USER_NAME = "0";
    public static String TOKEN = "";
    public static String USER_ID;
    public static int BACK_CODE = 0;

    public static String LOADING_IMAGE = "splash";
    public static final String ASSET_PATH = "file:///android_asset/";
    public static double VERSION_2 = 0.0;
    public static float DATA_VERSION = 0f;

    /**
     * Both paths are computed once, when the class loads, through FileHelper, not through
     * getSDPath below.
     */
    public static final String SD_PATH = FileHelper.getSDPath();
    public static final String DATA_PATH = FileHelper.getDataDirectory();

    public static String MESSAGE_HOST = "203.0.113.78";
    public static int MESSAGE_PORT = 5222;
    public static String HOST = "127.0.0.1";
    public static int PORT = 6622;

    public static boolean IS_INVALID = false;
    public static boolean IS_LOOK = false;
    public static String LOGIN_NAME;

    public static int LOGO_RESID = 0;
    public static boolean IS_REMIND = true;//是否提醒
    public static boolean IS_NIGHT_REMIND = false;//夜间时间是否提醒
    public static int REMIND_SOUND_ID = 1; //提醒声音id 1为默认声音
    public static boolean IS_VIBRATE_REMIND = true; //提醒是否震动
    public static int NIGHT_BEGIN_HOUR = 7; //夜间开始时间
    public static int NIGHT_END_HOUR = 22; //夜间结束时间
    public static long TIME_OFFSET = 0;
    public static Context self;
    //是否是首次运行，为了记录第一次运行以及升级之后的状态
    public static boolean IS_FIRST_RUNING = false;

    public static String INDEX_URL;
    public static String WELCOME_URL;
    public static String SERVER_BASE_URL;
    public static String WWW_BASE;
    public static String UPDATA_BASE_URL;
    public static String NEW_MESSAGE_URL;
    public static String ACTIVITY_URL;

    public ASFApplicationN() {
        // self is set in the constructor, so a Context is available even before onCreate runs.
        self = this;
    }

    private SharedPreferences settings = null;

    /**
     * 刷新运行环境
     */
    @Override
    public void onCreate() {
        PACKAGE_NAME = getPackageName();
        PROJECT_KEY = SystemUtils.getMetaData(this, "project_key");

        // Each value below replaces its static default only when its key exists in this file; a
        // missing key keeps, for example, USER_NAME as "0".
        settings = getSharedPreferences(ID, MODE_PRIVATE);
        if (settings.contains("LOG_SERVER")) {
            LOG_SERVER = settings.getString("LOG_SERVER", null);
        }

        super.onCreate();
        if (settings.contains("USER_ID")) {
            USER_ID = settings.getString("USER_ID", null);
        }
        if (settings.contains("USER_NAME")) {
            USER_NAME = settings.getString("USER_NAME", null);
        }
        if (settings.contains("PASSWORD_KEY")) {
            PASSWORD_KEY = settings.getString("PASSWORD_KEY", null);
        }
        if (settings.contains("LOGIN_NAME")) {
            LOGIN_NAME = settings.getString("LOGIN_NAME", null);
        }
        DATA_VERSION = settings.getFloat("dataVersion", 0);
        Device device = new Device(this);
        DEVICE_ID = device.getUuid();
        VERSION_2 = device.getVersion();
        // The comparison is done in float because the version is stored as a float. Example: a
        // fresh install reads the stored 0 against device version 2.1, sets IS_FIRST_RUNING and
        // saves 2.1. The next start with the same version leaves the flag at its default of false.
        float savedVersion = settings.getFloat("VERSION", 0);
        if (savedVersion != (float) VERSION_2) {
            ASFApplicationN.IS_FIRST_RUNING = true;
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat("VERSION", (float) VERSION_2);
            editor.apply();
        }
    }

    public static double getVersion() {
        return VERSION_2;
    }

    /**
     * With FEATURE_PACKAGE_NAME_DIR on, the package name from BoxApplication is added as a further
     * directory level under data/box/, so each package gets its own work folder.
     */
    public static String getWorkDir() {
        if (Feature.FEATURE_PACKAGE_NAME_DIR) {
            return SD_PATH + "data/box/" + BoxApplication.PACKAGE_NAME + "/";
        } else {
            return SD_PATH + "data/box/";
        }
    }

    public static String getExternalWorkDir() {
        return getWorkDir();
    }

    public static String getDataBaseDir() {
        // PROJECT_KEY stays "" until onCreate reads the metadata, so a call made earlier gives a
        // path with an empty segment before databases/.
        return DATA_PATH + "data/" + PACKAGE_NAME + "/" + PROJECT_KEY + "/databases/";
    }

    public static String getTempDir() {
        return getWorkDir() + "temp/";
    }

    public static String getDownloadFileDirPath() {
        return getWorkDir() + "temp/file/";
    }


    /**
     * A null url is returned as null. A placeholder whose base is null stays in the text as
     * written. Example: "[ASSET_PATH]a.html" becomes ASSET_PATH followed by a.html.
     */
    public static String parseURL(String url) {
        if (url != null) {
            url = url.replace("[ASSET_PATH]", ASSET_PATH);
            if (SD_PATH != null)
                url = url.replace("[SD_PATH]", SD_PATH);
            if (SERVER_BASE_URL != null)
                url = url.replace("[SERVER_BASE_URL]", SERVER_BASE_URL);
            if (WWW_BASE != null)
                url = url.replace("[WWW_BASE]", WWW_BASE);
        }

        return url;
    }

    /**
     * Unlike the cached SD_PATH, this asks Environment on every call, and returns null when there
     * is no directory or its path is empty.
     */
    public static String getSDPath() {
        File file = Environment.getExternalStorageDirectory();
        if (file != null && StringHelper.isNotNullAndEmpty(file.getPath())) {
            return file.getPath();
        }
        return null;
    }

}
