/*
 * Sets up the app process at startup: in the main process only, onCreate runs a fixed sequence
 * that loads the project's properties, expands path placeholders in WWW_BASE, starts data sync,
 * web views and one VPN manager, and, by feature flags, crash reporting, X5, sharing, stop timing
 * and websocket push. The results land in public static fields such as boxApplication,
 * connectionManager, syncManager and WWW_BASE_ORIGINAL, which other code reads after startup.
 * attachBaseContext runs first and records the start time that onCreate prints at its end. The
 * activity lifecycle callbacks and the websocket listener keep running afterward, driving restart
 * timing and push notifications.
 */
package com.ue.box.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qw.soul.permission.SoulPermission;
import com.rensatia.utils.BadgeUtils;
import com.rensatia.utils.NotificationUtils;
import com.rensatia.websocket.WebSocketMessageListener;
import com.rensatia.websocket.WebSocketUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.activity.SplashActivity;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.GarsadexVPNManager;
import com.ue.box.connection.spvpn.SPVPNManager;
import com.ue.box.connection.topsec.TopsecVPNManager;
import com.ue.box.mmkv.MmkvUtil;
import com.ue.box.module.suwell.util.SuwellWrapper;
import com.ue.box.receiver.JPushManager;
import com.ue.box.cydevio.RrusfortSdkManager;
import com.ue.box.util.AppUtils;
import com.ue.box.util.BoxHelper;
import com.ue.box.util.Configuration;
import com.ue.box.util.HMSPushUtil;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.StepManager;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.ActivityManagerUtils;
import com.ue.box.utils.PushUtils;
import com.ue.box.xcrash.XcrashUtil;
import com.ue.datasync.DataSyncManager;
import com.ue.oa.config.Feature;
import com.ue.oa.module.connection.hillstone.HillstoneVPNManager;
import com.ue.oa.util.AppHelper;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.PropertyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xsf.cordova.plugin.BaiduLocationPlugin;
import xsf.cordova.plugin.UMSharePlugin;
import xsf.util.RebootUtils;

public class BoxApplication extends ASFApplicationN {

    /**
     * Set in attachBaseContext, which runs before onCreate, so the printed startup time covers
     * both.
     */
    private long mStart;
    /**
     * Started activities minus stopped ones; zero or less means no activity of the app is visible.
     * It is only updated when stop timing is enabled.
     */
    private int activityCount;
    public static BoxApplication boxApplication;
    public static IConnectionManager connectionManager;
    public static DataSyncManager syncManager;
    public static AlertDialog wifiAlert;

    public final static String OA_TOKEN = "";

    public static float databaseVersion;
    public static String ORGANIZE_ID;
    public static String WWW_BASE_ORIGINAL = "";
    public static String USER_ICON_URL = "";
    public static String PUSH_MESSAGE_URL = "";
    public static String TEMP_INDEX_URL = "";
    public static int TASK_ID = 0;

    public static boolean FADE_SPLASH_SCREEN = false;

    public static boolean isFrist = true;
    public static boolean isLifePush = false;
    public static boolean isHMSPush = false;
    public static String HMSPushData = "";

    public final static String BI_SHAREPREFERENCES = "bi_sharepreferences";
    public static String mToken = "";

    public static boolean VPNCONSTATUS = false;
    public static boolean isLogin = false;

    /**
     * Returns null in secondary processes, and in the main process before onCreate has run, since
     * boxApplication is only assigned after the process check.
     */
    public static Context getAppContext() {
        return boxApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 仅在主进程中初始化
        String processName = getProcessName(this);
        // Every process runs onCreate, but only the main process (or one whose name is not found)
        // gets past here. In other processes the static fields stay unset and getAppContext
        // returns null.
        if (processName != null && !processName.equals(getPackageName())) {
            return;
        }
        boxApplication = this;
        self = this;
        LOGO_RESID = R.drawable.logo;
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        SoulPermission.init(this);
        //初始化mmvk
        MmkvUtil.INSTANCE.initMMKV(this);

        JPushManager.initPush(this);
        rootMkdirs();
        initSharedPreferences();
        TASK_ID = 0;
        // Set before initConfig; getWorkDir builds the package-specific work directory from it.
        PACKAGE_NAME = getPackageName();
        initConfig();
        if (Feature.BUGLY_ENABLE) {
            CrashReport.initCrashReport(getApplicationContext());
        }
        // Must run before anything reads WWW_BASE, because it replaces the placeholders in that
        // static field in place.
        initPostConfig();
        syncManager = new DataSyncManager(this);
        syncManager.init();
        if (Feature.FEATURE_X5_WEBVIEW) {
            initX5();
        }
        BaiduLocationPlugin.initSdk(this);
        AppHelper.commonInit(getApplicationContext());
        if (Feature.UMSHARE_ENABLE) {
            UMSharePlugin.initUM(getApplicationContext());
        }
        RrusfortSdkManager.init(this);
        StepManager.initStep(this);
        SuwellWrapper.register(this);
        initConnection(); // VPN 连接
        if (Feature.FEATURE_STOP_TIMING) {
            // Registered only when stop timing is on; otherwise activityCount stays unused.
            addActivityListener();
        }
        WebViewManager.INSTANCE.prepare(this);
        if (Feature.WEBSOCKET_PUSH_ENABLE) {
            initWebsocketPush();
        }
        XcrashUtil.INSTANCE.init(this);
        long end = System.currentTimeMillis();
        // Elapsed milliseconds from attachBaseContext to the end of main-process setup.
        System.out.println("BoxApplication-Time:" + (end - mStart));
    }

    private void initX5() {
        //设置在非WiFi网络下可以下载X5内核:
        QbSdk.setDownloadWithoutWifi(true);

        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // Both TBS settings are passed before initX5Environment so they are in place when the core
        // loads; the callback only logs the outcome of the load.
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i("QbSdk", "X5初始化结束");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("QbSdk", "X5初始化结果：" + isX5);
            }
        };
        QbSdk.initX5Environment(this, cb);
    }

    private void initSharedPreferences() {
        // Called only to create the shared instance for the bi_sharepreferences file; the returned
        // instance is not kept.
        SharedPreferencesUtil.getInstance(this, BI_SHAREPREFERENCES);
    }

    private void rootMkdirs() {
        // Creates the external work directory and any missing parents; the mkdirs result is only
        // logged, so a failure does not stop startup.
        File file = new File(ASFApplicationN.getExternalWorkDir());
        Log.i("sadadad", file.getPath() + "");
        Log.i("sadadad", file.exists() + "");
        if (!file.exists()) {
            boolean created = file.mkdirs();
            Log.i("sadadad", created + "");
        }
    }

    private void initPostConfig() {
        WWW_BASE_ORIGINAL = ASFApplicationN.WWW_BASE;
        ASFApplicationN.WWW_BASE = ASFApplicationN.WWW_BASE
                .replace("[WORK_PATH]", ASFApplicationN.getWorkDir())
                .replace("[EXTERNAL_WORK_PATH]", ASFApplicationN.getExternalWorkDir())
                .replace("[ASSET_PATH]", "file:///android_asset/")
                .replace("[PACKAGE_EXTERNAL_WORK_PATH]", BoxHelper.getPackagePath(this));
        TEMP_INDEX_URL = ASFApplicationN.INDEX_URL;
        if (Feature.SPLASH_IMAGE_JPG) {
            LOADING_IMAGE = "splash_jpg";
        }
    }

    /**
     * VPN 连接
     */
    protected void initConnection() {
        // Exactly one manager is created, with the checks made in the order Hillstone, Topsec,
        // SPVPN.
        if (VPNUtil.isHillstone()) {
            connectionManager = new HillstoneVPNManager();
        } else if (VPNUtil.isTopsec()) {
            connectionManager = new TopsecVPNManager();
        } else if (VPNUtil.isSPVPN()) {
            connectionManager = new SPVPNManager();
        } else {
            // Garsadex is the fallback, so connectionManager is always set after onCreate in the
            // main process.
            connectionManager = new GarsadexVPNManager();
        }
        connectionManager.init(this);

    }

    public void initConfig() {
        // Picks the config source. A box config file in the work directory wins and shows a toast;
        // otherwise, if the manifest meta-data project_key is set, say "demo", the asset
        // config_demo.properties is loaded; with neither, propertyString stays empty.
        String PROJECT_KEY = SystemUtils.getMetaData(this, "project_key");
        String localConfig = "config_" + PROJECT_KEY + ".properties";
        String propertyString = "";
        String configPath = ASFApplicationN.getWorkDir() + Configuration.APP_CONFIG_FILE;
        File configFile = new File(configPath);
        if (configFile != null && configFile.exists()) {
            Toast.makeText(this, "正在使用box.config配置文件", Toast.LENGTH_LONG).show();
            propertyString = PropertyUtil.initProperties(getApplicationContext(), configFile);
        } else if (StringHelper.isNotNullAndEmpty(PROJECT_KEY)) {
            propertyString = PropertyUtil.initAssetProperties(getApplicationContext(), localConfig);
        }
        // Ensures the work directory exists before the debug copy is written under it.
        rootMkdirs();
        String envConfigFile = ASFApplicationN.getWorkDir() + localConfig;
        if (Feature.DEBUG) {
            // In debug builds the loaded text is copied to config_<key>.properties in the work
            // directory; a null key concatenates as "null", giving config_null.properties.
            PropertyUtil.write(envConfigFile, propertyString);
        }
        // propertyString is reused from here on: the loaded properties are dropped, and only a
        // summary of version, device, app version, project key and X5 version is logged.
        propertyString = "ASFApplicationN.VERSION=" + ASFApplicationN.VERSION_2 + "\n";
        propertyString += "deviceName:" + AppUtils.getPhoneName() + "\n";
        propertyString += "app_version_name:" + AppUtils.getVersionName(this) + "\n";
        propertyString += "project_key=" + PROJECT_KEY + "\n";
        propertyString += "x5-version=" + QbSdk.getTbsVersion(this);
        LogUtil.printLog(propertyString);
    }

    public static String getWorkDir() {
        // Static, so it hides rather than overrides; calls written as
        // ASFApplicationN.getWorkDir(), as in initConfig, still go to ASFApplicationN's version.
        // PACKAGE_NAME must already be set for the package-specific path.
        if (Feature.FEATURE_PACKAGE_NAME_DIR) {
            return SD_PATH + "data/box/" + PACKAGE_NAME + "/";
        } else {
            return SD_PATH + "data/oa/";
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mStart = System.currentTimeMillis();

        // Runs before onCreate's process check, so HMS push is initialised in every process of the
        // app.
        HMSPushUtil.initHmsPush(base);

    }

    private void addActivityListener() {
        activityCount = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // When the count drops to zero the app has gone to the background; onStop is only
                // called while ActivityManagerUtils still reports at least one activity.
                activityCount--;
                if (Feature.FEATURE_STOP_TIMING && activityCount <= 0) {
                    if (ActivityManagerUtils.getInstance().getActivitySize() > 0) {
                        RebootUtils.getInstance().onStop(getAppContext());

                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                if (Feature.FEATURE_STOP_TIMING) {
                    // onStart is called on every activity start, not only when the app returns
                    // from the background.
                    RebootUtils.getInstance().onStart(getAppContext());

                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Uses ActivityManagerUtils' count rather than activityCount, so onDestroy fires
                // once that list reports no activities.
                int size = ActivityManagerUtils.getInstance().getActivitySize();
                if (size <= 0) {
                    RebootUtils.getInstance().onDestroy();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }

    private String getProcessName(Context cxt) {
        if (cxt == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the entry whose pid matches this process. Null comes back when the list is null or
        // has no match, and onCreate then treats the process as the main one.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }

    private void initWebsocketPush() {
        //角标
        BadgeUtils.INSTANCE.init(this);
        // On Huawei devices with FACTORY_PUSH_HW the vendor push path is used and no websocket is
        // opened; every other device gets the websocket listener.
        if (Feature.FACTORY_PUSH_HW && "huawei".equalsIgnoreCase(Build.BRAND)) {
            PushUtils.INSTANCE.init(this);
        } else {
            //websocket
            WebSocketUtils.INSTANCE.init();
            WebSocketUtils.INSTANCE.setWebSocketClientListener(new WebSocketMessageListener() {
                @Override
                public void onMessage(String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // Messages must be JSON with a string content field. {"content":"Hi"}
                        // raises the badge by one and shows a notification with the text Hi that
                        // opens SplashActivity. Non-JSON input or a missing content field throws
                        // JSONException, which leaves message empty so the message is dropped.
                        message = jsonObject.getString("content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    BadgeUtils.INSTANCE.addMessageNum(BoxApplication.this, SplashActivity.class);
                    NotificationUtils.INSTANCE.showPushNotification(BoxApplication.this, R.drawable.logo, R.drawable.logo,
                            NotificationUtils.INSTANCE.getAppName(BoxApplication.this),
                            message, SplashActivity.class);
                }
            });
        }
    }
}
