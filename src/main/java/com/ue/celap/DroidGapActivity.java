/*
 * Hosts the app's Cordova web view and wires it to push delivery, VPN and network monitoring, the
 * office-document plugin and device settings prompts. onCreate sets window flags and web view
 * preferences, registers receivers, calls super.init() to build appView, then has box open the
 * start page, after an offline-package import when that feature is on. Push payloads arrive as an
 * intent extra, EventBus events or BoxApplication static fields. They are parked in the static
 * mEventBusModel and sent to the page as JavaScript by MyHandler, either after a page load
 * (loadFinished) or on resume. onDestroy undoes the registrations, timers and pending handler
 * messages, and nulls the static references set in onCreate.
 */
package com.ue.celap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.dreamit.android.callback.CompleteCallback;

import com.IFlytek.IFlytekSpeechManager;
import com.rensatia.fragment.LivingSettingDialog;
import com.rensatia.utils.BadgeUtils;
import com.rensatia.utils.KeepLiveUtils;
import com.rensatia.utils.NotificationUtils;
import com.ue.asf.activity.util.Update;
import com.ue.asf.util.APKHelper;
import com.ue.asf.util.DensityUtils;
import com.ue.asf.util.StringHelper;
import com.ue.box.Box;
import com.ue.box.BoxAgency;
import com.ue.box.EventBusModel;
import com.ue.box.R;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Config;
import com.ue.box.config.Project;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.receiver.JPushManager;
import com.ue.box.receiver.WifiReceiver;
import com.ue.box.util.ApkHelper;
import com.ue.box.util.CheckOPPONotifi;
import com.ue.box.util.HMSBadgeUtil;
import com.ue.box.util.NetAccessUtils;
import com.ue.box.util.OfflineHelper;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.SplashBagUtils;
import com.ue.box.util.StepManager;
import com.ue.box.util.TimeUtils;
import com.ue.box.util.Utils;
import com.ue.box.utils.JSONHelper;
import com.ue.box.utils.ActivityManagerUtils;
import com.ue.box.utils.WifiManagerUtil;
import com.ue.box.view.PromptPop;
import com.ue.box.wps.CloseReceiver;
import com.ue.oa.config.Feature;
import com.ue.oa.user.dao.SettingXmlDAO;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.ResourcesUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import com.ue.celap.CordovaInterfaceImpl;
import com.ue.celap.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.splashscreen.SplashScreen;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.cordova.plugin.WPSPlugin;
import xsf.util.wps.AgentConnReceiver;
import xsf.util.wps.agent.AgentMessageService;
import xsf.util.wps.client.MOfficeClientService;

/**
 * Implements OnCordovaLoadFinishedListener, so once onCreate registers this activity with
 * cordovaInterface, page-load events reach loadFinished.
 */
public class DroidGapActivity extends BaseActivity implements CordovaInterfaceImpl.OnCordovaLoadFinishedListener {
    /**
     * Set in onCreate and cleared in onDestroy. ckeckOppoPermission and getInstance read it, so it
     * is null before creation and after destruction.
     */
    private static DroidGapActivity instance;
    /**
     * 推送事件
     */
    private static EventBusModel mEventBusModel;

    private static final String LOG_TAG = "DroidGapActivity";
    /**
     * 默认Menu项
     */
    public static final int ITEM_HOME_ID = Menu.FIRST;

    public static final int ITEM_ABOUT_ID = Menu.FIRST + 3;

    public static final int ITEM_EXIT_ID = Menu.FIRST + 4;

    /**
     * Static navigation helper built in onCreate with an agency that loads URLs through the base
     * activity. goMain, the menu, reload and onNewIntent use it, and onDestroy sets it back to
     * null.
     */
    public static Box box;
    /**
    * WPS打开文件,关闭时上传的广播
    */
    CloseReceiver closeReceiver;

    /**
     * Receives the agent-connected broadcast registered in registerReceiver(), and is unregistered
     * in onDestroy.
     */
    AgentConnReceiver agentConnReceiver;
    /**
     * wifi广播监听
     */
    WifiReceiver wifiReceiver;
    /**
     * 网络检查时弹出框
     */
    ProgressDialog progressVPN;
    /**
     * netCheckDialog and progressVPN are built once by the VPNReConnect callback and then reused.
     * The callback only shows or dismisses them, so repeated network checks never stack duplicate
     * dialogs.
     */
    AlertDialog netCheckDialog;
    /**
     * wps保存后刷新
     */
    BroadcastReceiver broadcastReceiver;


    //推送
    public static final int MSG_CHECK_OPPO_PERMISSION = 101;
    /**
     * Message codes handled by MyHandler. MSG_SEND_PUSH_DATA and MSG_SEND_HMS_PUSH_DATA push a
     * payload into the page, MSG_REMOVE_SPLASH hides the splash plugin, and
     * MSG_CHECK_OPPO_PERMISSION runs the notification permission prompt.
     */
    public static final int MSG_SEND_PUSH_DATA = 102;
    public static final int MSG_REMOVE_SPLASH = 103;
    public static final int MSG_SEND_HMS_PUSH_DATA = 104;
    public static final int MSG_PAGE_LOADED = 105;


    //webView 加载完成，切出前台时，保留当前展示的URL
    public static String currentUrl = "";

    //VPN登录页返回(请求码110)后加载的登录页地址
    public static String VPN_LOGIN_PAGE_URL = "http://10.13.30.5:8079/DreamMobile/dist/index.html#!/LoginPage";

    /**
     * Set by reload() and consumed by the next loadFinished for a page that is not the error page.
     * That load clears the web view history and resets the flag, so back navigation cannot return
     * to pages from before the reload.
     */
    private static boolean clearHistory = false;

    //加载错误时定时刷新首页
    private Timer timer;

    //加载首页
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds this activity, so
        // any message, including one posted from the error Timer thread, loads the index page on
        // that thread.
        @Override
        public void handleMessage(Message msg) {
            // appView only exists after super.init() in onCreate, so a message handled earlier is
            // ignored.
            if (appView != null) {
                appView.loadUrl(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL);
            }
        }
    };

    //VPN连接失败时进入VPN设置
    private ConnectionListening listening = new ConnectionListening() {
        // A status of 1 counts as connected. Any other value opens the VPN settings screen and
        // reports failure by returning false.
        @Override
        public boolean connection(int status) {
            if (status == 1) {
                return true;
            }
            VPNUtil.startVPNSetting(DroidGapActivity.this);
            return false;
        }
    };

    public void getHome() {
        // Posting a message instead of loading directly lets callers on any thread trigger the
        // index load, which the handler then runs on its own thread.
        handler.sendMessage(Message.obtain());
    }

    public static Activity getInstance() {
        // Returns null outside the window between onCreate and onDestroy.
        return instance;
    }

    /**
     * 沉浸状态栏
     */
    private void setStatusBarTransparent() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(Color.parseColor("#E32416"));
        }
    }

    /**
     * Registers the receivers and starts the two office-client services. onDestroy calls
     * unregisterReceiver() to undo this, and only receivers that were actually created get
     * unregistered there.
     */
    private void registerReceiver() {

        //监听WPS打开的文件关闭时进行上传回调
        IntentFilter intentFilterClose = new IntentFilter();
        intentFilterClose.addAction("cn.norvavio.moffice.file.close");
        // Listens for files opened in the office app being closed, so their upload can run.
        registerReceiver(closeReceiver = new CloseReceiver(), intentFilterClose);

        agentConnReceiver = new AgentConnReceiver();
        //agent连接广播
        IntentFilter intentFilterAgentConn = new IntentFilter();
        intentFilterAgentConn.addAction("cn.norvavio.moffice.agent.connected");
        registerReceiver(agentConnReceiver, intentFilterAgentConn);

        Intent serviceIntent = new Intent(this, AgentMessageService.class);
        Intent clientServiceIntent = new Intent(this, MOfficeClientService.class);
        startService(serviceIntent);
        startService(clientServiceIntent);

        // The Wi-Fi and connectivity receiver exists only with the feature flag on. Otherwise
        // wifiReceiver stays null and unregisterReceiver() skips it.
        if (Feature.FEATURE_WIFI_LISTENER) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            //监听手机网络以及wifi
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);


            wifiReceiver = new WifiReceiver();
            registerReceiver(wifiReceiver, filter);
        }
        String action = "cn.norvavio.moffice.broadcast.AfterSaved";
        // The null check keeps the after-save receiver from being registered twice on this
        // activity.
        if (broadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(action);
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                // Forwards the saved file path to WPSPlugin for upload. This happens only if the
                // base activity's current plugin is a WPSPlugin; otherwise the broadcast is
                // ignored.
                @Override
                public void onReceive(Context context, Intent intent) {
                    //刷新文件内容时会通过广播告知我们
                    String path = intent.getStringExtra("CurrentPath");

                    // 此处为上传操作
                    if (mCordovaPlugin != null && mCordovaPlugin instanceof WPSPlugin) {
                        ((WPSPlugin) mCordovaPlugin).wpsUpload(path);
                    }
                }
            };

            // The local variable shadows the field, so it is stored here explicitly;
            // unregisterReceiver() depends on this field being set.
            DroidGapActivity.this.broadcastReceiver = broadcastReceiver;
            registerReceiver(broadcastReceiver, intentFilter);
        }


    }


    private void unregisterReceiver() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (agentConnReceiver != null) {
            unregisterReceiver(agentConnReceiver);
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * The order of steps matters. myHandler must exist before anything sends messages, preferences
     * are set before super.init(), appView is used only after super.init(), and the load-finished
     * listener is attached before the first page is requested in goMain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //推送数据
        String jPushData = getIntent().getStringExtra("PUSH_DATA");
        // A PUSH_DATA extra means the activity was started from a notification. It is kept as an
        // IS_DEAD event and delivered by loadFinished once a page has loaded.
        if (StringHelper.isNotNullAndEmpty(jPushData)) {
            mEventBusModel = new EventBusModel("IS_DEAD", jPushData);
        }
        // Registration lets the @Subscribe getEvent methods receive events on the main thread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        instance = this;
        ActivityManagerUtils.getInstance().addActivity(this);

        // The handler holds only a weak reference to the activity, so messages still queued after
        // the activity is gone do nothing.
        myHandler = new MyHandler(this);
        //begin
        if (Feature.FEATURE_HIDE_KEYBOARD) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (Feature.FEATURE_HIDE_STATUS_BAR) {
            int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(flag, flag);
        }

        // The preference values are set before super.init() is called.
        ApkHelper.ACTIVITY = this;
        initBoxPreferences();
        registerReceiver();
        setContentView(R.layout.activity_main);
        BoxApplication.TASK_ID = getTaskId();

        //初始化启动屏
        int layoutId = ResourcesUtils.getResourceId(this, "main", "id");

        View rootView = findViewById(layoutId);
        SplashBagUtils.setSplashBag(this, rootView);

        // Creates appView. The cache clear, listener registration and Box agency below all need
        // it.
        super.init();
        if (!Feature.FEATURE_WEBVIEW_NOT_CLEARCACHE) {
            appView.clearCache(true);
        }
        // Without this listener, loadFinished never runs, and parked push data and splash removal
        // would not happen.
        cordovaInterface.setOnCordovaLoadFinishedListener(this);
        initAppView();
        box = new Box(this, new BoxAgency() {
            @Override
            public void look() {

            }

            @Override
            public void loadUrl(String url) {
                // Calls the base activity's loadUrl directly, so Box navigation goes through the
                // normal Cordova load path.
                DroidGapActivity.super.loadUrl(url);
            }


            @Override
            public void remove() {
                appView.clearCache(true);
            }
        });

        // 链接跳转问题处理
        Intent intent = getIntent();
        // The full data URI is stored as SCHEME_URL, or an empty string when the intent has no
        // data. Every launch overwrites the previous value, and commit() writes synchronously.
        if (intent != null) {
            String scheme = intent.getScheme();
            Uri data = intent.getData();
            System.out.println("scheme:" + scheme);
            String resultParams = "";
            if (data != null) {
                String param = data.toString();
                String logname = data.getQueryParameter("logname");
                String userId = data.getQueryParameter("userId");
                System.out.println("scheme data: logname:" + logname + ",userId:" + userId);

                resultParams = param;
            }
            SharedPreferences settings = this.getSharedPreferences(
                    ASFApplicationN.ID, 0);
            SharedPreferences.Editor sharedata = settings.edit();
            sharedata.putString("SCHEME_URL", resultParams);
            sharedata.commit();
        }

        //导入本地数据库跳转主页
        if (Feature.FEATURE_OFFLINE_DATABASE_MODE) {
            // In offline mode, goMain runs only from the import's completion callback, so
            // navigation waits for the local database import to finish.
            offlineGoMain();
        } else {
            goMain();
        }
        ASFApplicationN.IS_FIRST_RUNING = false;

        if (Feature.FEATURE_VPN_SETTING_SHOW) {
            SettingXmlDAO.getInstance(this).setFirstLogin(false);
        }


        //讯飞语音
        if (Feature.FEATURE_IFLYTEK_SPEECH) {
            // 语音识别逻辑
            IFlytekSpeechManager.getInstance().createUtility(this);
        }

        //计步服务
        if (Feature.FEATURE_TODAYSTEPCOUNTER) {
            StepManager.binService(this);
        }

        if (Feature.FEATURE_DATE_DELETE_FILE) {
            TimeUtils.getModifiedTime();
        }
        VPNReConnect();
        // Battery-optimisation prompting runs when socket push is on, unless vendor push is
        // enabled and the device brand matches the one checked here.
        if (Feature.WEBSOCKET_PUSH_ENABLE && !(Feature.FACTORY_PUSH_HW && "huawei".equalsIgnoreCase(android.os.Build.BRAND))) {
            KeepLivingSetting();
        }
        //oppo通知权限检查
        if ("oppo".equalsIgnoreCase(Build.BRAND)) {
            // Sent through the handler instead of called directly, so the prompt runs after
            // onCreate has returned.
            myHandler.sendEmptyMessage(MSG_CHECK_OPPO_PERMISSION);
        }

        if (Feature.FEATURE_CHECK_UPDATE_ASYNC) {
            // Checks for an app update in the background when the async-update feature is on.
            APKHelper.checkUpdate(DroidGapActivity.this, null);
        }

    }


    /**
     * VPN 网络定时是否监测进行
     */
    private void VPNReConnect() {

        // Starts periodic reachability checks only when the feature is on and the start page is
        // loaded over plain http.
        if (Feature.FEATURE_VPN_TIMER_RECONNECT && (ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL).contains("http:")) {

            NetAccessUtils.startTimer(null, new NetAccessUtils.CallBackNetState() {
                @Override
                public void netState(boolean intranet, boolean extranet) {
                    // There are three outcomes. With the intranet unreachable and the internet
                    // reachable, and VPN enabled, a spinner is shown and a forced VPN reconnect
                    // runs. With both unreachable, a dialog whose button finishes the activity is
                    // shown. Any other result, such as both reachable, dismisses whichever dialog
                    // is showing. For example, intranet=false and extranet=true takes the
                    // reconnect branch.
                    if (!intranet && extranet && Feature.FEATURE_VPN) {
                        //VPN未连接,提示VPN正在连接,进行一次VPN的强制登录
                        if (netCheckDialog != null && netCheckDialog.isShowing()) {
                            netCheckDialog.dismiss();
                        }
                        if (progressVPN == null) {
                            progressVPN = new ProgressDialog(DroidGapActivity.this);
                            progressVPN.setMessage("正在进行VPN重连，请稍后...");
                            progressVPN.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressVPN.setCancelable(false);
                        }
                        if (!progressVPN.isShowing()) {
                            progressVPN.show();
                        }

                        BoxApplication.connectionManager.reConnection(DroidGapActivity.this, new ConnectionListening() {
                            @Override
                            public boolean connection(int result) {
                                // The spinner is dismissed whatever the result. The outcome is
                                // only logged, with 1 meaning success.
                                if (progressVPN != null && progressVPN.isShowing()) {
                                    progressVPN.dismiss();
                                }
                                LogUtil.printLog("VPN登录重连状态：" + (result == 1 ? "成功" : "失败"));
                                return false;
                            }
                        });
                    } else if (!intranet && !extranet) {
                        if (netCheckDialog == null) {
                            netCheckDialog = new AlertDialog.Builder(DroidGapActivity.this).setTitle("温馨提示").setMessage("当前网络异常，请检查网络连接,或者尝试重启APP").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    DroidGapActivity.this.finish();
                                }
                            }).create();
                        }
                        if (!netCheckDialog.isShowing()) {
                            netCheckDialog.show();
                        }
                    } else {
                        if (netCheckDialog != null && netCheckDialog.isShowing()) {
                            netCheckDialog.dismiss();
                        }
                        if (progressVPN != null && progressVPN.isShowing()) {
                            progressVPN.dismiss();
                        }
                    }

                }
            });
        }

    }


    /**
     * 导入离线包
     */
    private void offlineGoMain() {
        // OfflineHelper performs the import and calls back when done; goMain is deferred to that
        // callback.
        OfflineHelper.execute(this, new CompleteCallback() {
            @Override
            public void onComplete() {
                goMain();
            }
        });
    }


    /**
     * 进行消息推送时进行主页面跳转
     */
    private void goMain() {
        // The first matching extra wins. URL opens that address directly, LAUNCH_URI opens the
        // index with that URI, and with no extras the plain index page opens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("URL")) {
                String url = extras.getString("URL");
                box.goUrl(url);
                return;
            } else if (extras.containsKey("DATA")) {
                String data = extras.getString("DATA");
                return;
            } else if (extras.containsKey("LAUNCH_URI")) {
                Uri launchUri = extras.getParcelable("LAUNCH_URI");
                box.goIndex(launchUri);
                return;
            }
        }
        box.goIndex();
    }


    @Override
    protected void onResume() {
        // Pending vendor push data is delivered only when both static flags are set. The handler
        // clears them after sending.
        if (BoxApplication.isHMSPush && BoxApplication.isLifePush) {
            myHandler.sendEmptyMessage(MSG_SEND_HMS_PUSH_DATA);//处理HMS推送
        }
        Log.i("sfsdsdasd", "" + mEventBusModel);
        if (mEventBusModel != null) {
            Log.i("sfsdsdasd", "" + mEventBusModel.toString());
        }
        // A push that arrived while the app was running (IS_LIFE) is sent to the page on resume.
        // The flag is cleared first so the same push is not queued again.
        if (BoxApplication.isLifePush && mEventBusModel != null && mEventBusModel.getName().equals("IS_LIFE")) {
            BoxApplication.isLifePush = false;
            myHandler.sendEmptyMessage(MSG_SEND_PUSH_DATA);
        }

        // Resuming the activity resets the launcher badge count to zero and clears shown
        // notifications.
        if (Feature.FEATURE_HMS_PUSH_BADGE_CLEAR) {
            //角标清空处理
            HMSBadgeUtil.addBadge(this, 0);
            JPushManager.setBadgeNumber(this, 0);
        }
        if (Feature.WEBSOCKET_PUSH_ENABLE) {
            BadgeUtils.INSTANCE.clear(this, SplashActivity.class);
            NotificationUtils.INSTANCE.clearNotification(this);
        }

        try {
            // Each cast unboxes the Object from getData, so a missing or differently typed value
            // throws. The catch below absorbs that and the resume continues.
            boolean tnaSucceeded = (boolean) SharedPreferencesUtil.getData("Tnasucceed", false);
            boolean notFirst = (boolean) SharedPreferencesUtil.getData("TnaGoDroidGapActivityNoFirst", false);

            // The first resume only sets the flag. On a later resume where Tnasucceed is true, the
            // app switches to ProtectActivity and finishes this one. For example, resume 1 gives
            // no redirect; resume 2 with Tnasucceed=true redirects.
            if (tnaSucceeded & notFirst) {
                Intent intent = new Intent(this, ProtectActivity.class);
                startActivity(intent);
                finish();
            }

            // Written on every resume, so every resume after the first counts as not-first.
            SharedPreferencesUtil.putData("TnaGoDroidGapActivityNoFirst", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private boolean paused = false;

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Shows a one-button dialog with the given message; the button just cancels it.
     */
    public void alert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Dialog alertDialog = builder.setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface,
                                        int paramInt) {
                        paramDialogInterface.cancel();
                    }

                }).create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item orders 0 and 2 place home before exit in the options menu.
        menu.add(0, ITEM_HOME_ID, 0, "主页");

        menu.add(0, ITEM_EXIT_ID, 2, "退出");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches on item id. Home returns the web view to the index page and exit finishes the
        // activity; other ids fall through to the base class.
        switch (item.getItemId()) {
            case ITEM_HOME_ID:
                box.goIndex();
                return true;
            case ITEM_ABOUT_ID:
                box.goAbout();

                return true;
            case ITEM_EXIT_ID:
                exit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    long exitTimeMillis = 0;

    /**
     * The back key always returns true here, so it never reaches the base class and never triggers
     * web view back navigation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Within this branch, two presses less than 1000 ms apart exit. For example, presses
            // 600 ms apart exit, while presses 1500 ms apart only reset the timestamp and show the
            // toast again.
            if (isExit()) {
                long time = System.currentTimeMillis();
                if (time - exitTimeMillis < 1000) {
                    exit();
                } else {
                    exitTimeMillis = time;
                    Toast.makeText(this, "再按一下退出...", Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isExit() {
        return false;
    }

    private void exit() {

        finish();
    }

    private MyHandler myHandler;

    /**
     * Checks the weak reference before each message, so messages left over after the activity has
     * been collected are dropped.
     */
    private class MyHandler extends Handler {
        private WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CHECK_OPPO_PERMISSION:
                        //oppo通知权限检查
                        ckeckOppoPermission();
                        break;
                    case MSG_SEND_PUSH_DATA:

                        //将推送数据传给页面
                        String extrasString = "";
                        // The parked event is taken and cleared in one step, so a payload reaches
                        // the page at most once even if this message is sent again.
                        if (mEventBusModel != null) {
                            extrasString = mEventBusModel.getValue();
                            mEventBusModel = null;
                        }
                        Log.i("sfsdsdasd", "extrasString:" + extrasString);
                        if (StringHelper.isNotNullAndEmpty(extrasString)) {
                            // JSONObject.quote wraps and escapes the payload as a JavaScript
                            // string literal, so quotes or newlines in it cannot break the
                            // injected call.
                            appView.loadUrl("javascript:setJpushTitle(" + JSONObject.quote(extrasString) + ")");
                        }
                        break;
                    case MSG_REMOVE_SPLASH:
                        // Splash removal works only when the base activity's current plugin is the
                        // SplashScreen plugin. Otherwise the message does nothing.
                        if (mCordovaPlugin != null && mCordovaPlugin instanceof SplashScreen) {

                            SplashScreen splashScreen = (SplashScreen) mCordovaPlugin;
                            splashScreen.removeSplashScreen(false);
                        }
                        break;
                    case MSG_SEND_HMS_PUSH_DATA:
                        // 华为推送消息传递给APP调用
                        Log.i("sfsdsdasd-PushData", "" + BoxApplication.HMSPushData);
                        // Payload text that fails to parse is not sent to the page. The static
                        // fields are still reset, so the bad payload is not retried on the next
                        // resume or page load.
                        if (StringHelper.isNotNullAndEmpty(BoxApplication.HMSPushData)) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(BoxApplication.HMSPushData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject != null) {
                                appView.loadUrl("javascript:setJpushTitle(" + JSONObject.quote(jsonObject.toString()) + ")");
                            }
                            BoxApplication.HMSPushData = "";
                            BoxApplication.isHMSPush = false;
                            BoxApplication.isLifePush = false;
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Teardown runs in this order: leave the activity registry, release the VPN connection,
        // stop EventBus and broadcast delivery, cancel the error timer, and drop queued handler
        // messages. Only then are the static references cleared, so no delayed message or callback
        // can reach a destroyed activity.
        ActivityManagerUtils.getInstance().removeActivity(this);
        super.onDestroy();

        if (Constants.VPN_ENABLE || Feature.FEATURE_VPN) {
            BoxApplication.connectionManager.destroy(this);
        }
        EventBus.getDefault().unregister(this);
        //反注册广播
        unregisterReceiver();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Feature.FEATURE_IFLYTEK_SPEECH) {
            IFlytekSpeechManager.getInstance().destroy();
        }

        if (myHandler != null) {
            // A null token removes every pending message and callback, including the delayed push
            // and splash messages queued in loadFinished.
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        // Stops the periodic network check started in VPNReConnect.
        NetAccessUtils.stopTimer();

        box = null;
        ApkHelper.ACTIVITY = null;
        instance = null;
    }


    /**
     * Writes Cordova preferences for the splash image, the web view engine and the error page. For
     * the PROJECT_ZHEJ_DX build, it also rewrites the static INDEX_URL when the VPN is connected
     * or the intent carries FILTER_WIFI=true.
     */
    private void initBoxPreferences() {
        if (Feature.SPLASH_IMAGE_JPG) {
            preferences.set("splashscreen", BoxApplication.LOADING_IMAGE);
        }

        if (!Feature.FEATURE_X5_WEBVIEW) {
            // Without the X5 feature, the stock system web view engine is forced by class name.
            preferences.set("webView", SystemWebViewEngine.class.getCanonicalName());
        }

        preferences.set("FadeSplashScreen", BoxApplication.FADE_SPLASH_SCREEN);

        if (Project.PROJECT_BEIJING_ZY_DX || Feature.FEATURE_INSTALLSLIENT_APP) {
            // The errorUrl preference is set under the same condition that onMessage uses to start
            // its retry timer.
            preferences.set("errorUrl", "file:///android_asset/www/error_transition.html");
        }

        boolean isAutoLoginParameter = false;
        if (getIntent() != null) {
            isAutoLoginParameter = getIntent().getBooleanExtra("FILTER_WIFI", false);
        }
        //检测到vpn正常连接时注入index参数
        if (Project.PROJECT_ZHEJ_DX) {
            boolean isConnectedVpn = Utils.isConnectedVpn(this);
            if (isConnectedVpn || isAutoLoginParameter) {
                if (StringHelper.isNotNullAndEmpty(Constants.VPN_USER)) {
                    // With a VPN user, the URL becomes TEMP_INDEX_URL + INDEX_PARAMETER +
                    // VPN_USER. Without one, it falls back to TEMP_INDEX_URL alone.
                    ASFApplicationN.INDEX_URL = BoxApplication.TEMP_INDEX_URL + Config.INDEX_PARAMETER + Constants.VPN_USER;
                } else {
                    ASFApplicationN.INDEX_URL = BoxApplication.TEMP_INDEX_URL;
                }
            }
        }

    }

    /**
     * 配置初始化
     */
    private void initAppView() {
        // The X5 check runs only when the X5_LOAD feature is on.
        if (Feature.X5_LOAD) {
            loadX5();
        }
    }

    private void loadX5() {
        // The prompt appears only when the system web view is in use. It cannot be cancelled, and
        // its button loads a fixed page into appView.
        if (appView != null && CordovaWebViewImpl.IsSystemWebView) {

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("系统消息").setMessage("浏览器内核未优化成功,为了您的使用体验,请点击'安装线上内核'")
                    .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appView.loadUrl("http://debugtbs.qq.com");
                        }
                    }).create();
            dialog.show();
        }
    }


    @Override
    public Object onMessage(String id, Object data) {
        Log.e(TAG, id + "   " + data);

        if (Project.PROJECT_BEIJING_ZY_DX || Feature.FEATURE_INSTALLSLIENT_APP) {
            if ("onReceivedError".equals(id)) {

                JSONObject obj = (JSONObject) data;
                try {
                    String errorUrl = obj.getString("url");//系统错误

                    String errorUrlProject = preferences.getString("errorUrl", null); //工程中新引入错误url
                    // The null check on timer keeps one timer at a time. Its first run comes after
                    // Config.TIME_DATA_REFRESH_INDEX ms and then repeats at the same interval, and
                    // each run posts to handler, which reloads the index.
                    if (errorUrlProject != null && !errorUrl.equals(errorUrlProject)) {
                        try {
                            if (timer == null) {
                                timer = new Timer();
                                TimerTask task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        handler.sendMessage(Message.obtain());
                                    }
                                };

                                timer.schedule(task, Config.TIME_DATA_REFRESH_INDEX, Config.TIME_DATA_REFRESH_INDEX);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if ("splashscreen".equals(id)) {
                try {

                    if (data instanceof String) {
                        // A hidden splash means a page has come up, so the retry timer is
                        // cancelled and cleared for the next error.
                        if ("hide".equals(data)) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMessage(id, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        paused = false;
        if(requestCode == 101){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // canRequestPackageInstalls exists only from API 26, so on older devices a 101
                // result does nothing here.
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    Update.startInstallPermissionSettingActivity(this);
                }else{
                    File apkFile = new File(Update.mApkPath);
                    if(apkFile.exists()){
                        Update.installApk(this,apkFile);
                    }
                }

            }
        }else if(requestCode == 110){
            // The splash is shown through both the plugin manager and the web view before the
            // login page loads.
            appView.getPluginManager().postMessage("splashscreen", "show");
            appView.postMessage("splashscreen","show");
            appView.loadUrlIntoView(VPN_LOGIN_PAGE_URL,false);
        }else if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
        } else if(BoxApplication.connectionManager!=null){
            BoxApplication.connectionManager.onActivityResult(requestCode, resultCode, intent);
        }
        if(OpenWebPlugin!=null){
            OpenWebPlugin.onActivityResult(requestCode,resultCode,intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }



    /**
     * Static so it can be triggered through the handler. It reads the shared instance, builds a
     * prompt whose right button opens notification settings, and shows it on the UI thread only
     * when notifications are disabled.
     */
    public static void ckeckOppoPermission() {
        if (DroidGapActivity.instance != null) {
            boolean notificationEnabled = CheckOPPONotifi.isNotificationEnabled(DroidGapActivity.instance);
            PromptPop promptPop = new PromptPop(DroidGapActivity.instance, "确定", "去设置");
            promptPop.setOnClickListener(new PromptPop.OnClickListener() {
                @Override
                public void leftClick() {
                    promptPop.dismiss();
                }

                @Override
                public void rightClick() {
                    CheckOPPONotifi.toNotificationSetting(DroidGapActivity.instance);
                    promptPop.dismiss();
                }
            });
            if (!notificationEnabled) {
                DroidGapActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View decorView = DroidGapActivity.instance.getWindow().getDecorView();
                        promptPop.show(decorView);
                    }
                });
            }
        }
    }

    @Override
    public void loadFinished(String url) {
        if (!url.contains("error.html")) {
            if (clearHistory) {
                if (appView != null) {
                    appView.clearHistory();
                }
                clearHistory = false;
            }
            currentUrl = url;
        }else if(mCordovaPlugin!=null && mCordovaPlugin instanceof SplashScreen){
            SplashScreen splashScreen = (SplashScreen)mCordovaPlugin;
            splashScreen.removeSplashScreen(false);
        }
        if (Feature.FEATURE_SPLASHSCREEN_HIDE) {
            myHandler.sendEmptyMessageDelayed(MSG_REMOVE_SPLASH, Feature.FEATURE_SPLASHSCREEN_HIDE_TIME);
        }
        LogUtil.printLog("DroidGapActivity 加载完成url:" + url);
        // this.url is updated only after a cold-start push is dispatched. Later loads of the same
        // URL therefore do not resend it, while a different URL can dispatch a newly parked
        // payload.
        if (StringHelper.isNullOrEmpty(url) || !url.equals(this.url)) {
            // Only a notification-launch (IS_DEAD) payload is sent from here. Pushes received
            // while running are left to onResume.
            if (!BoxApplication.isLifePush && mEventBusModel != null && mEventBusModel.getName().equals("IS_DEAD")) {
                Log.d("DroidGapActivity", "url:" + url);
                myHandler.sendEmptyMessageDelayed(MSG_SEND_PUSH_DATA, 500);

                this.url = url;
            } else if (BoxApplication.isHMSPush && !BoxApplication.isLifePush) {
                myHandler.sendEmptyMessageDelayed(MSG_SEND_HMS_PUSH_DATA, 500);
            }
        }
        myHandler.sendEmptyMessage(MSG_PAGE_LOADED);
        if(appView!=null){
            if(appView.getView()!=null){
                appView.getView().requestFocus();
            }
        }
    }

    @Override
    public void loadPageFinish(String url) {
        // Routes the base class's page-finish event through the same handling as loadFinished.
        loadFinished(url);
    }

    /**
     * Reloads the last recorded page, or the index URL if no page has loaded yet. It sets
     * clearHistory, so the reloaded page becomes the first history entry.
     */
    public void reload() {
        clearHistory = true;
        if (StringHelper.isNullOrEmpty(currentUrl)) {
            currentUrl = box.getIndexUrl();
        }
        appView.loadUrl(currentUrl);
    }

    /**
     * Last URL for which a cold-start push was dispatched; loadFinished compares new loads against
     * it.
     */
    private String url = "";

    /**
     * eventbus 用于推送到消息获取url
     *
     * @param barEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(EventBusModel barEvent) {
        if (barEvent.getName().equals("IS_DEAD") | barEvent.getName().equals("IS_LIFE")) {
            if (StringHelper.isNotNullAndEmpty(barEvent.getValue())) {
                mEventBusModel = barEvent;
            }
        } else {
            if (barEvent.getName().equals("TOKEN") && StringHelper.isNotNullAndEmpty(BoxApplication.USER_ID)) {
                if(!TextUtils.isEmpty(barEvent.getValue())){
                    JSONObject obj = new JSONObject();
                    JSONHelper.put(obj,"brand", android.os.Build.BRAND);
                    JSONHelper.put(obj,"token", barEvent.getValue());
                    JSONHelper.put(obj,"userId", BoxApplication.USER_ID);
                    appView.loadUrl("javascript:getHavePhoneNews(" + JSONObject.quote(obj.toString()) + ")");
                }
            } else if (barEvent.getName().equals("WIFI_STATE")) {
                WifiManagerUtil.showWifiDialog(this, barEvent.getValue());
            } else if (barEvent.getName().equals("VPN_LOGIN")) {
                BoxApplication.connectionManager.connection(this, listening);
            } else if (barEvent.getName().equals("reload")) {
                reload();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Converts the new screen width from dp to px and stores it for other components. For
        // example, 360 dp at a density factor of 3 is stored as 1080.
        int dp = newConfig.screenWidthDp;
        int px = DensityUtils.dip2px(this, dp);
        SharedPreferencesUtil.putData("CurrentscreenWidth", px);
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(String s) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(JSONObject jsonObject) {

        // Any object whose text contains "result" anywhere, as a key or as a value, is ignored.
        // The rest are handled only when the current plugin is WPSPlugin.
        if (jsonObject != null && !jsonObject.toString().contains("result")) {
            String activityName = JSONHelper.getString(jsonObject, "name", "");
            String filePath = JSONHelper.getString(jsonObject, "path", "");

            if(mCordovaPlugin!=null && mCordovaPlugin instanceof WPSPlugin){
                // The send, back, closeAct and stamp names are passed to the plugin unchanged.
                // loadJS calls the page's closeSign and shutdown stops the plugin. Any other name
                // with a non-empty path triggers an upload of that file.
                if(activityName.equals("send") || activityName.equals("back") ||activityName.equals("closeAct") || activityName.equals("stamp")){
                    ((WPSPlugin)mCordovaPlugin).send(activityName);
                }else if(activityName.equals("loadJS")){
                    appView.loadUrl("javascript:closeSign()");
                }else if(activityName.equals("shutdown")){
                    ((WPSPlugin)mCordovaPlugin).shutdown();
                }else if(StringHelper.isNotNullAndEmpty(filePath)){
                    ((WPSPlugin)mCordovaPlugin).upload(filePath,null,activityName);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent == null)
            return;

        String jPushData = getIntent().getStringExtra("PUSH_DATA");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        //外部跳转
        if (extras.containsKey("LAUNCH_URI")) {
            Uri launchUri = extras.getParcelable("LAUNCH_URI");
            box.goIndex(launchUri);
            return;
        }

    }






    /**
     * 弹出保活设置窗口
     */
    private void KeepLivingSetting() {
        // Apps already exempt from battery optimisation skip the dialog. Otherwise a
        // non-cancelable settings dialog is shown through the fragment manager.
        if (KeepLiveUtils.INSTANCE.isIgnoringBatteryOptimizations(this)) {
            return;
        }
        LivingSettingDialog dialog = new LivingSettingDialog();
        dialog.setCancelable(false );
        dialog.show(getSupportFragmentManager(), "LivingSettingDialog");
    }

}
