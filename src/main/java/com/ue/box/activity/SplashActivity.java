/*
 * Runs the app's launch screen: an optional fingerprint gate, runtime permission requests, then
 * setup of work directories and the database, followed by one connection path (SIM VPN page, VPN
 * login through BoxApplication.connectionManager, a credential API login, or none) that ends in
 * update(). Outcomes come back through the ConnectionListening field, the credential callback and
 * EventBus events, and each one leads either to update() or to a failure dialog. go() picks a
 * single sign-on variant, and start() opens DroidGapActivity with push data and the launch URI.
 * The static instance, the progress dialog and a finish broadcast receiver are shared across these
 * steps and released in onDestroy.
 */
package com.ue.box.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.ue.asf.activity.BaseSplashActivity;
import com.ue.asf.activity.util.Update;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.EventBusModel;
import com.ue.box.R;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Config;
import com.ue.box.config.Project;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.box.connection.garsadex.GarsadexVPNManager;
import com.ue.box.receiver.JPushManager;
import com.ue.box.util.AppUtils;
import com.ue.box.util.DeviceUtils;
import com.ue.box.util.LocalSharedPreference;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.SsoUtils;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.ActivityManagerUtils;
import com.ue.box.utils.FingerprintLockUtil;
import com.ue.box.utils.JSONHelper;
import com.ue.box.utils.PermissionUtils;
import com.ue.box.utils.SSOLoginUtil;
import com.ue.box.utils.WifiManagerUtil;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.http.HttpUtilEx;
import com.ue.oa.util.AssetsUtiles;
import com.ue.oa.util.LogUtil;
import com.ue.oa2020.sanfor.CtpassManagerActivity;
import com.ralvalor.credential.UaCredentialApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SplashActivity extends BaseSplashActivity {
    /**
     * Read in onCreate with a default of false. When it is true on API 23+, next() runs only from
     * FingerprintLockUtil's callback.
     */
    public static final String HAS_FINGER_LOCK = "HAS_FINGER_LOCK";//判断是否开启了指纹锁屏
    /**
     * An activity result with this code re-runs initData, but only on Android 11 (API 30) or
     * later.
     */
    private static final int REQUEST_CODE_R = 30;
    /**
     * Set in onCreate and cleared in onDestroy. initVPNLoading also uses it as the dialog's
     * context, so the dialog can only be built after onCreate.
     */
    private static Activity instance;
    private FinshReceiver mFinshReceiver;
    /**
     * Data URI of the launching intent, captured in onCreate. start() forwards it as the
     * LAUNCH_URI extra when it is not null.
     */
    private android.net.Uri uri;
    private boolean mFinger;
    /**
     * Holds the last event getEvent received, whatever its name. When it is set, start() sends its
     * value as the IS_DEAD extras instead of the intent's EXTRAS string.
     */
    private EventBusModel mEventBusModel;
    private ProgressDialog mProgressDialog;
    /**
     * A result of 1 means connected: the spinner is closed and update() continues the launch. Any
     * other result closes the spinner and, unless either project flag is set, reopens the manual
     * VPN setting with this same listener, so a retry reports back here. The method returns true
     * only on success.
     */
    private ConnectionListening listening = new ConnectionListening() {
        @Override
        public boolean connection(int result) {
            if (result == 1) {
                dismissDialog();
                SplashActivity.this.update();
                return true;
            } else {
                dismissDialog();
                //自动登录连接，登陆不成功时尝试手动登陆
                if (!Project.PROJECT_HEBEI_TJJ & !VPNConstants.FEATURE_VPN_SIM_CTPASS) {
                    VPNUtil.setting(SplashActivity.this, listening);
                }
                return false;
            }
        }
    };
    private LocalSharedPreference mLocalSharedPreference;
    /**
     * Handed to SSOLoginUtil.EmmLogin. Whatever message arrives, handling it launches the main
     * page and returns false.
     */
    Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            start();
            return false;
        }
    };
    /**
     * Set at the very top of onCreate. start() prints the milliseconds elapsed since then.
     */
    private long mStart;

    public SplashActivity() {
        // Gives BaseSplashActivity the splash layout and the raw database resource.
        super(R.layout.activity_flash, R.raw.database);
    }

    public static Activity getInstance() {
        return instance;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the printed launch time includes the base class's setup.
        mStart = System.currentTimeMillis();
        // The land/port background is applied before the base class's own onCreate work.
        // onConfigurationChanged applies it again after rotation.
        if (Feature.START_LAND_PORT_SPLASH) {
            AppUtils.setBackgroundThemeLandPort(this);
        }
        super.onCreate(savedInstanceState);
        ActivityManagerUtils.getInstance().addActivity(this);
        // Registration lasts until onDestroy, where getEvent is unregistered.
        EventBus.getDefault().register(this);
        // If reading the data fails, the trace is printed and uri stays null, so start() adds no
        // LAUNCH_URI.
        try {
            uri = this.getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stores the width in pixels. onConfigurationChanged later overwrites it with the
        // converted new width.
        SharedPreferencesUtil.putData("CurrentscreenWidth", ((int) DensityUtils.getWidth(this)));
        instance = this;
        AssetsUtiles.copyAssetsFontsToSd(this);
        mLocalSharedPreference = new LocalSharedPreference(this);
        mFinger = mLocalSharedPreference.getData(HAS_FINGER_LOCK, false);
        if (mFinger) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new FingerprintLockUtil(this, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        next();
                        return false;
                    }
                });
            } else {
                next();
            }
        } else {
            next();
        }
    }

    /**
     * Runs after the optional fingerprint gate, and again when a
     * PermissionUtils.REQUEST_CODE_PERMISSION result arrives, so the check repeats after returning
     * from settings. Below API 23, or when PERMISSION_USED_REQUEST is set, it goes straight to
     * initData. For example, with only HEILONGJIANG_RAMQ set, the request is CAMERA, RECORD_AUDIO,
     * WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE.
     */
    private void next() {
        //获取电话状态权限
        DeviceUtils.isCallPhoneAvailable(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Feature.PERMISSION_USED_REQUEST) {
            List<String> list = new ArrayList<>();
            if (Project.PROJECT_SH_QHJYS) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Project.HEILONGJIANG_RAMQ) {
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.READ_PHONE_STATE);
            // Presized array so toArray fills it in list order.
            String[] permissionList = new String[list.size()];
            Permissions permissions = Permissions.build(list.toArray(permissionList));
            SoulPermission.getInstance().checkAndRequestPermissions(
                    permissions, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            initData();
                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            // The alert path leaves the splash open so the user can grant and come
                            // back through onActivityResult. The toast path ends the launch.
                            if (Feature.ALERT_PERMISSION_DENIED) {
                                PermissionUtils.INSTANCE.showPermissionAlert(SplashActivity.this, refusedPermissions, true);
                            } else {
                                SystemUtils.showToast(SplashActivity.this, "权限获取失败");
                                finish();
                            }

                        }

                    });
        } else {

            initData();


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenWidthDp is in dp, so it is converted to pixels to match the unit stored in
        // onCreate.
        SharedPreferencesUtil.putData("CurrentscreenWidth", DensityUtils.dip2px(this, newConfig.screenWidthDp));
        if (Feature.START_LAND_PORT_SPLASH) {
            AppUtils.setBackgroundThemeLandPort(this);
        }

    }

    /**
     * Reached from a full permission grant, from the branch that skips the request, or from a
     * REQUEST_CODE_R result. Each call registers a fresh finish receiver.
     */
    private void initData() {
        //环境切换提示功能
        this.configFileToast();
        //初始化登录 失败 退出广播
        this.initFinshReceiver();
    }

    /**
     * Base-class hook. It prepares directories, optionally clears the temp file cache, copies the
     * database unless offline mode is on, and asks syncManager to update it. Then exactly one
     * connection branch runs, ending in update(), a VPN setting page, the spinner plus an
     * asynchronous login, or a hand-off to CtpassManagerActivity.
     */
    @Override
    protected void init() {
        mkdirs();
        if (Feature.START_CLEAR_FILE) {
            this.clearFileDir();
        }
        // 数据库拷贝
        if (!Feature.FEATURE_OFFLINE_DATABASE_MODE) {
            this.copyDataBase();
        }
        if (BoxApplication.syncManager != null) {
            BoxApplication.syncManager.updateDatabase();
        } else {
            System.out.println("SplashActivity.init() syncManager is null");
        }

        // ctpass或者jnss VPN认证登录
        if (VPNConstants.FEATURE_VPN_SIM_CHINAMOBILE_NEW) {
            // When BoxApplication already reports the VPN as connected, the launch continues.
            // Otherwise the Ctpass screen takes over and the splash closes.
            if (BoxApplication.VPNCONSTATUS) {
                update();
            } else {
                Intent intent = new Intent(this, CtpassManagerActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (Feature.FEATURE_VPN && !GarsadexVPNAuth.VPN_CONECTION) {
            VPNUtil.initVPNConfig(this);
            if (Feature.FEATURE_VPN_SHOW_SETTING) {
                VPNUtil.startVPNSetting(this, true);
            }
            else if (VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM) {
                //联通项目，每次登陆进入VPN设置页面
                VPNUtil.startVPNSetting(this, true);
            } else if (Constants.VPN_AUTH_TYPE == 1) {
                // Auth type 1 with no stored password cannot connect automatically, so this block
                // returns before the spinner and connection call below. With a stored password, it
                // falls through to connect and the result goes to listening.
                if (StringHelper.isNullOrEmpty(Constants.VPN_PASSWORD)) {
                    if (Project.PROJECT_ZHEJ_DX) {
                        VPNUtil.setting(this, listening);
                    } else {
                        // 给予VPN认证监听器
                        if (listening != null && BoxApplication.connectionManager instanceof GarsadexVPNManager) {
                            ((GarsadexVPNManager) BoxApplication.connectionManager).getVPNAuth().addObserver(listening);
                        }
                        // 非免认证登陆
                        if (!Constants.FEATURE_AUTO_LOGIN_SETTING) {
                            VPNUtil.startVPNSetting(this, true);
                        }
                        // 配置免登陆
                        else {
                            update();
                        }
                    }
                    return;
                }
                showDialog();
                BoxApplication.connectionManager.connection(this, listening);
            }
            else {
                showDialog();
                BoxApplication.connectionManager.connection(this, listening);
            }
        } else if (Feature.XDJA_CREDENTIAL) {
            // The spinner stays up until the credential flow dismisses it. The result comes back
            // as an XDJA_CREDENTIAL_* event.
            showDialog();
            reqCredential();
        } else {
            update();
        }

    }

    /**
     * 信大捷安获取授权
     */
    private void reqCredential() {
        // Builds the credential client from Config identifiers. A callback code other than 0 posts
        // XDJA_CREDENTIAL_FAIL with the API message. Code 0 stores both credentials in Config and
        // then logs in to the business server. getEvent turns SUCCESS into update() and FAIL into
        // the blocking dialog.
        UaCredentialApi uaCredentialApi = new UaCredentialApi.Builder(this)
                .setVersion("1")
                .setAppId(Config.XDJA_APP_ID)
                .setOrgId(Config.XDJA_ORG_ID)
                .setNetworkAreaCode(Config.XDJA_NETWORK_AREA_CODE)
                .build();
        uaCredentialApi.reqCredential(new UaCredentialApi.CredentialReqCallBack() {
            @Override
            public void onCredentialCallBack(int code, String msg, String userCredential, final String appCredential) {
                if (code != 0) {
                    dismissDialog();
                    EventBus.getDefault().post(new EventBusModel("XDJA_CREDENTIAL_FAIL", msg));
                } else {
                    LogUtil.printLog("获取票据成功");
                    Config.XDJA_APP_CREDENTIAL = appCredential;
                    Config.XDJA_USER_CREDENTIAL = userCredential;

                    // The HTTP post runs on a separate thread rather than on the callback's
                    // thread. Results return through EventBus, whose MAIN-mode subscriber gets
                    // them on the UI thread.
                    Executors.newFixedThreadPool(1).execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jb = new JSONObject();
                            JSONHelper.put(jb, "appCredential", Config.XDJA_APP_CREDENTIAL);
                            JSONHelper.put(jb, "userCredential", Config.XDJA_USER_CREDENTIAL);
                            //POST
                            String busLoginResult = HttpUtilEx.doPost(getApplicationContext(), true, Config.XDJA_BUS_LOGIN_URL, jb.toString());
                            LogUtil.printLog("busLogin== " + busLoginResult);
                            dismissDialog();
                            // A null or empty response is reported as a network failure, not a
                            // parse error.
                            if (StringHelper.isNotNullAndEmpty(busLoginResult)) {
                                try {
                                    JSONObject object = new JSONObject(busLoginResult);
                                    String code = JSONHelper.getString(object, "code", "");
                                    String message = JSONHelper.getString(object, "message", "");
                                    String redirectUrl = JSONHelper.getString(object, "redirectUrl", "");
                                    // The server message is shown whether the code is 200 or not.
                                    SystemUtils.showToastOnUIThread(getApplicationContext(), message);

                                    // For example, {"code":"200","redirectUrl":"R"} sets WWW_BASE
                                    // to R, empties INDEX_URL and posts success. Any other code
                                    // posts failure with the server's message.
                                    if (code.equals("200")) {
                                        if (StringHelper.isNotNullAndEmpty(redirectUrl)) {
                                            ASFApplicationN.WWW_BASE = redirectUrl;
                                            ASFApplicationN.INDEX_URL = "";
                                        }
                                        EventBus.getDefault().post(new EventBusModel("XDJA_CREDENTIAL_SUCCESS", "信大捷安授权成功"));
                                    } else {
                                        EventBus.getDefault().post(new EventBusModel("XDJA_CREDENTIAL_FAIL", message));
                                    }
                                } catch (Exception e) {
                                    // Malformed JSON becomes a failure event carrying the
                                    // exception message.
                                    EventBus.getDefault().post(new EventBusModel("XDJA_CREDENTIAL_FAIL", e.getMessage()));
                                    e.printStackTrace();
                                }
                            } else {
                                EventBus.getDefault().post(new EventBusModel("XDJA_CREDENTIAL_FAIL", "网络连接错误，请检查网络后重新登录！"));
                            }

                        }
                    });

                }
            }
        });
    }


    /**
     * Cannot be cancelled, so the only way out is OK, which closes the splash. A credential
     * failure therefore ends the launch.
     */
    private void setDialogReqCredential(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("授权失败，请联系管理员");
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * 启动主页面
     */
    public void start() {
        if (Feature.DEBUG) {
            System.out.println("[SplashActivity] start DroidGapActivity");
        }
        Intent intent = new Intent(this, DroidGapActivity.class);
        String extras = getIntent().getStringExtra("EXTRAS");
        if (mEventBusModel != null) {
            extras = mEventBusModel.getValue();
        }
        //自定义消息
        intent = JPushManager.handleOpenClick(SplashActivity.this, intent);
        if (uri != null) {
            intent.putExtra("LAUNCH_URI", uri);
        }
        startActivity(intent);
        // Posted after startActivity. This activity is still registered, so getEvent also receives
        // it on the main thread and only records it.
        EventBus.getDefault().post(new EventBusModel("IS_DEAD", extras));
        finish();
        // Elapsed time from the start of onCreate to this point.
        long end = System.currentTimeMillis();
        System.out.println("SplashActivity-Time:" + (end - mStart));
    }

    /**
     * Base-class hook. For STHJB, start() runs only if ZZYLogin returns true; otherwise the splash
     * stays. For EMM SSO, start() waits for mCallback. The EEDS and ITS variants try to store a
     * token and always call start() afterwards, even if that fails.
     */
    @Override
    protected void go() {
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (Feature.FEATURE_STHJB_LOGIN) {
            if (SSOLoginUtil.ZZYLogin(this)) {
                start();
            }
        } else if (Feature.FEATURE_SSO_LOGIN) {
            SSOLoginUtil.EmmLogin(this, mCallback);
        } else if (Feature.EEDS_DSQ_LOGIN) {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                // getQueryParameter returns null when the URI has no token parameter, so mToken
                // can become null here.
                BoxApplication.mToken = uri.getQueryParameter("token");
                LogUtil.printLog("FEATURE_SSO_LOGIN:token获取失败！");
            } else {
                LogUtil.printLog("FEATURE_SSO_LOGIN:参数获取失败！data=null！");
            }
            start();
        } else if (Feature.FEATURE_ITS_LOGIN) {
            String auth_code = null;
            try {
                SsoUtils ssoUtils = new SsoUtils();
                SsoUtils.SsoData ssoData = ssoUtils.getSsoData(this);
                // A null result and an exception both leave TOKEN unchanged and show a toast.
                if (ssoData != null) {
                    if (StringHelper.isNotNullAndEmpty(ssoData.ssoToken)) {
                        BoxApplication.TOKEN = ssoData.ssoToken;
                    } else {
                        SystemUtils.showToast(this, ssoData.errmsg + "errcode:" + ssoData.errcode);
                    }
                } else {
                    SystemUtils.showToast(this, "ssoData:" + auth_code);
                }
            } catch (Exception e1) {
                SystemUtils.showToast(this, "auth_code:" + auth_code);
                e1.printStackTrace();
            }
            start();
        } else {
            this.start();
        }
    }

    /**
     * Creates the internal work dir, the external work dir, a www folder under each, and the temp
     * dir.
     */
    private void mkdirs() {
        FileHelper.mkdirs(new String[]{ASFApplicationN.getWorkDir(), ASFApplicationN.getWorkDir() + "www"});
        FileHelper.mkdirs(new String[]{ASFApplicationN.getExternalWorkDir(), ASFApplicationN.getExternalWorkDir() + "www"});
        FileHelper.mkdirs(new String[]{ASFApplicationN.getTempDir()});
    }

    /**
     * When Config.INTENT_ACTION_FINISH is broadcast, the receiver closes the splash.
     */
    private void initFinshReceiver() {
        mFinshReceiver = new FinshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.INTENT_ACTION_FINISH);
        registerReceiver(mFinshReceiver, filter);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing transition has no animation.
        this.overridePendingTransition(0, 0);
    }

    /**
     * The receiver may never have been registered if initData did not run, hence the null check.
     * Clearing instance stops getInstance from returning a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ActivityManagerUtils.getInstance().removeActivity(this);
        super.onDestroy();
        LogUtil.printLog("SplashActivity onDestroy:1");
        if (mFinshReceiver != null) {
            this.unregisterReceiver(mFinshReceiver);
        }
        if (BoxApplication.connectionManager != null) {
            BoxApplication.connectionManager.finishActivity();
        }
        instance = null;
        EventBus.getDefault().unregister(this);
        LogUtil.printLog("SplashActivity onDestroy:2");
    }

    /**
     * Every event is stored in mEventBusModel before dispatch, including names not handled here.
     * VPN_LOGIN starts a connection whose outcome goes through listening. The two success names
     * continue with update(), and XDJA_CREDENTIAL_FAIL opens the blocking dialog with the event
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(EventBusModel barEvent) {
        mEventBusModel = barEvent;
        if (barEvent.getName().equals("WIFI_STATE")) {
            WifiManagerUtil.showWifiDialog(this, barEvent.getValue());
        } else if (barEvent.getName().equals("VPN_LOGIN")) {
            showDialog();
            BoxApplication.connectionManager.connection(this, listening);
        } else if (barEvent.getName().equals("TNA_STATUS_LOGIN_SUCCESS")) {
            update();
        } else if (barEvent.getName().equals("XDJA_CREDENTIAL_SUCCESS")) {
            update();
        } else if (barEvent.getName().equals("XDJA_CREDENTIAL_FAIL")) {
            setDialogReqCredential(barEvent.getValue());
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Code 101 checks the install-unknown-apps permission on API 26+. Without it, the settings
        // page opens again. With it, the pending APK is installed if its path is set and the file
        // exists.
        if (requestCode == 101) {
            //判断是否具有安装未知来源应用的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {//没有权限
                    Update.startInstallPermissionSettingActivity(this);
                } else {
                    if (StringHelper.isNotNullAndEmpty(Update.mApkPath)) {
                        File apkFile = new File(Update.mApkPath);
                        if (apkFile.exists()) {
                            Update.installApk(this, apkFile);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_R) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                initData();
            }
        } else if (requestCode == PermissionUtils.REQUEST_CODE_PERMISSION) {
            next();
        } else {
            // Any unmatched request code goes to the connection manager, and super is still called
            // for every code.
            if (BoxApplication.connectionManager != null) {
                BoxApplication.connectionManager.onActivityResult(
                        requestCode, resultCode, result);
            }
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * The dialog is built once and then reused by each showDialog. It cannot be cancelled, so only
     * dismissDialog closes it.
     */
    private void initVPNLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(instance);
            mProgressDialog.setMessage("正在登录VPN,请稍后...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
        }
    }

    private void showDialog() {
        initVPNLoading();
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden, so every outcome
        // path can call it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 清理文件缓存
     */
    private void clearFileDir() {

        // Targets the "file" folder under the temp dir. If that folder is missing, nothing
        // happens.
        File dir = new File(ASFApplicationN.getTempDir() + "file");
        if (!dir.exists()) {
            return;
        }
        this.clearFileDir(dir);
    }

    /**
     * Deletes depth first: a subdirectory is emptied before its own delete, because File.delete
     * fails on a non-empty directory. For example, file/a/b.txt removes b.txt, then a. The
     * directory passed in is kept.
     */
    public void clearFileDir(File dir) {
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                this.clearFileDir(f);
            }
            f.delete();
        }
    }


    /**
     * finish广播接受者
     */
    public class FinshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SplashActivity.this.finish();

        }
    }

}
