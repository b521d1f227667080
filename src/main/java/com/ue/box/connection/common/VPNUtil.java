/*
 * Keeps the app's VPN settings in step between the settings store, VPNConstants and the garsadex
 * Constants class, and opens the VPN screens. initVPNConfig loads the saved VPNEntity into one
 * class or the other, depending on a feature flag. getHost, isVPNEnable and the vendor checks read
 * the garsadex Constants, so they see stored values only after initVPNConfig or copyToConstants
 * has run. The other methods start the settings, wait, login and Cordova activities, some on a
 * separate looper thread. setting shows the connection-failure dialog, which can retry through
 * BoxApplication.connectionManager.
 */
package com.ue.box.connection.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ue.asf.util.FileHelper;
import com.ue.asf.util.Log;
import com.ue.asf.util.StringHelper;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Project;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.VPNSettingPasswordCertActivity;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.VPNDAO;
import com.ue.box.connection.garsadex.VPNEntity;
import com.ue.box.connection.garsadex.VPNSettingActivity;
import com.ue.box.connection.garsadex.VPNWaitActivity;
import com.ue.box.connection.ui.UnicomVPNWaitActivity;
import com.ue.box.util.SystemUtils;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.util.LogUtil;

import java.io.File;

/**
 * VPN 工具类
 */
public class VPNUtil {

    private static final String TAG = "VPN";

    /**
     * Passed to startActivityForResult in startUnicomVPNWaitActivity, so the calling activity's
     * onActivityResult can tell this result apart by the value 100.
     */
    public static final int REQUESTCODE_VPN = 100; // VPN等待界面请求码

    /**
     * 获取VPN host
     */
    public static String getHost() {
        // This reads the garsadex Constants host, not VPNConstants.VPN_HOST, unless VPN_MODE is
        // exactly "APN".
        String host = Constants.VPN_HOST;
        // For example, with VPN_MODE "apn" the test fails because equals is case-sensitive, and
        // the garsadex host is returned.
        if (VPNConstants.VPN_MODE.equals("APN")) {
            host = VPNConstants.VPN_HOST_APN;
        }
        return host;
    }

    /**
     * VPN配制是否开启
     */
    public static boolean isVPNEnable() {
        return Constants.VPN_ENABLE;
    }

    /**
     * The Garsadex login and isVPNEnable read the garsadex Constants, so the values kept in
     * VPNConstants are copied there.
     */
    public static void copyToConstants() {
        // Copies four of the values (enabled flag, user, password and PIN) but not the auth type;
        // initVPNConfig sets that separately right after calling this.
        Constants.VPN_ENABLE = VPNConstants.VPN_ENABLE;
        Constants.VPN_USER = VPNConstants.VPN_USER;
        Constants.VPN_PASSWORD = VPNConstants.VPN_PASSWORD;
        Constants.VPN_PIN = VPNConstants.VPN_PIN;
    }

    /**
     * 天融信
     */
    public static boolean isTopsec() {
        // Calling equals on the literal means a null vendor gives false rather than an exception;
        // the match is exact and case-sensitive.
        return "TOPSEC".equals(Constants.VPN_VENDOR);
    }

    /**
     * 山石
     */
    public static boolean isHillstone() {
        return "HILLSTONE".equals(Constants.VPN_VENDOR);
    }

    /**
     * Westone
     */
    public static boolean isWestone() {
        return "WESTONE".equals(Constants.VPN_VENDOR);
    }

    /**
     * 移动SPVPN
     */
    public static boolean isSPVPN() {
        return "SPVPN".equals(Constants.VPN_VENDOR);
    }

    /**
     * 初始化VPN参数配置
     */
    public static void initVPNConfig(Context context) {
        // With a null context the method returns without changing any field, so both constant
        // classes keep their previous values.
        if(context != null) {
            VPNDAO dao = new VPNDAO(context);
            VPNEntity entity = dao.getVpnEntity();
            // The feature flag picks which class keeps the enabled flag, auth type, user, password
            // and PIN; the login reads them from Constants. The certificate path and auth index
            // below always go to VPNConstants.
            if (Feature.FEATURE_VPN_CONSTANTS) {
                VPNConstants.VPN_ENABLE = entity.isVPNEnable();
                VPNConstants.VPN_AUTH_TYPE = entity.getVPNType();
                VPNConstants.VPN_USER = entity.getUserName();
                VPNConstants.VPN_PASSWORD = entity.getPassword();
                VPNConstants.VPN_PIN = entity.getPin();
                copyToConstants();
                // Needed because copyToConstants leaves the auth type alone, and the login reads
                // it from Constants.
                Constants.VPN_AUTH_TYPE = VPNConstants.VPN_AUTH_TYPE;
            } else {
                Constants.VPN_ENABLE = entity.isVPNEnable();
                Constants.VPN_AUTH_TYPE = entity.getVPNType();
                Constants.VPN_USER = entity.getUserName();
                Constants.VPN_PASSWORD = entity.getPassword();
                Constants.VPN_PIN = entity.getPin();
            }
            // With the flag on, the entity's stored path is used as is. Otherwise a fixed path is
            // built from the vendor: Topsec gets the p12 file under /mnt/sdcard/, and any other
            // vendor gets the pfx file under FileHelper.getSDPath().
            if (VPNConstants.FEATURE_AUTO_VPN_CERT_PATH) {
                VPNConstants.VPN_CERT_PATH = entity.getVPNCertRealPath();
            } else {
                // isTopsec reads Constants.VPN_VENDOR, which this method never sets, so the vendor
                // must already be set before this runs.
                if (isTopsec()) {
                    VPNConstants.VPN_CERT_PATH = "/mnt/sdcard/" + VPNConstants.VPN_CERT_RELATIVE_PATH_TOPSEC;
                } else {
                    VPNConstants.VPN_CERT_PATH = FileHelper.getSDPath() + VPNConstants.VPN_CERT_RELATIVE_PATH;
                }
            }

            VPNConstants.VPN_AUTH_INDEX = entity.getVPNAuthIndex();
        }
    }

    /**
     * 开启CordovaActivity
     * @param context  Context
     */
    public static void startCordovaActivity(final Context context) {
        if (context != null) {
            // The activity is started from a new thread. Looper.prepare gives that thread a looper
            // so framework calls needing one can run there, and Looper.loop then keeps it
            // processing messages.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    try {
                        Intent intent = new Intent(context, DroidGapActivity.class);
                        intent.putExtra("FILTER_WIFI", true);
                        context.startActivity(intent);
                        // Only an Activity context can be finished, so the screen that launched
                        // this is closed after the Cordova activity starts.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }catch (Exception e) {
                        Log.e(e);
                    }
                    Looper.loop();
                }
            });
            thread.start();
        } else {
            Log.i(TAG,"startVPNSetting() fail. context is null");
        }
    }

    /**
     * 启动VPN设置ACTIVITY
     *
     * @param context
     *            上下文
     */
    public static void startVPNSetting(Context context) {
        Intent intent = new Intent(context, VPNSettingActivity.class);
        // NEW_TASK lets a non-Activity context such as the application start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动VPN设置ACTIVITY
     */
    public static void startVPNSetting(Context context, boolean startThread) {
        VPNDAO dao = new VPNDAO(context);
        VPNEntity entity = dao.getVpnEntity();
        // Reads the stored VPNEntity and hands its mode to the three-argument form.
        startVPNSetting(context, startThread, entity.getVPNMode());
    }

    /**
     * 启动VPN设置ACTIVITY
     *
     * @param context
     *            上下文
     * @param startThread
     *            是否启动新线程，true：启动，false：不启动
     */
    public static void startVPNSetting(final Context context, boolean startThread, String vpnMode) {
        if (context != null) {
            if (startThread) {
                // Like the other branch, opens VPNSettingPasswordCertActivity when
                // FEATURE_VPN_PASSWORD_CERTIFICATE is on, else the generic VPNSettingActivity.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        Looper.prepare();
                        try {
                            // NEW_TASK is added here because the start is made from a worker
                            // thread, where context may not be an Activity.
                            Intent intent = new Intent(context, VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE
                                    ? VPNSettingPasswordCertActivity.class : VPNSettingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        Looper.loop();
                    }
                });
                thread.start();
            } else {
                Class<?> clazz = VPNSettingActivity.class; // 通用
                if (VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE) {
                    clazz = VPNSettingPasswordCertActivity.class;
                }
                // No NEW_TASK flag is added on this path, so context is expected to be an
                // Activity.
                Intent intent = new Intent(context, clazz);
                context.startActivity(intent);
            }
        } else {
            android.util.Log.i(TAG,"startVPNSetting() fail. context is null");
        }
    }

    /**
     * 结束等待画面
     */
    public static void finishWaitActivity() {
        // VPNWaitActivity.getInstance returns the activity's own shared reference; if the wait
        // screen has not been created or is already gone, this only logs.
        VPNWaitActivity vpnWaitActivity = VPNWaitActivity.getInstance();
        if(vpnWaitActivity != null) {
            vpnWaitActivity.finish();
        } else {
            android.util.Log.e(TAG,"finishWaitActivity(): VPNWaitActivity.getActivity() is null");
        }
    }


    /**
     * 启动VPN等待ACTIVITY，如果LOGIN ACTIVITY未启动，则先启动LOGIN ACTIVITY
     * @param context  上下文
     */
    public static void startVPNWaitActivity(Context context) {

        // The splash/login screen is started first when it has no live instance. Both starts use
        // NEW_TASK, so the wait screen is launched after it and appears above it.
        if (SplashActivity.getInstance() == null) {
            startLogin(context);
        }

        if(context != null) {
            Intent intent = new Intent(context, VPNWaitActivity.class);
            // context可能不是Activity，需要添加FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * 如果SplashActivity未启动，则启动登录页面
     *
     * @param context
     */
    public static void startVPNSplash(Context context) {

        // Same check as in startVPNWaitActivity, but no wait screen is opened afterwards.
        if (SplashActivity.getInstance() == null) {
            startLogin(context);
        }

    }

    /**
     * 启动联通VPN等待ACTIVITY
     *
     * @param activity 上下文 可以由Activity进行回调 需要使用startActivityForResult
     */
    public static void startUnicomVPNWaitActivity(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, UnicomVPNWaitActivity.class);
            // Unlike startVPNWaitActivity this needs a real Activity, because only an Activity can
            // receive the result through onActivityResult.
            activity.startActivityForResult(intent, REQUESTCODE_VPN);
        }
    }


    /**
     * 启动登陆页面
     * @param context  Context
     */
    public static void startLogin(Context context) {
        if(context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Toast 封装
     * @param context Context
     * @param tag Log
     * @param str Toast内容
     */
    public static void displayToast(Context context, String tag, String str) {
        // A toast is shown only when on the main looper and SystemUtils.isFrontRunning reports the
        // app in front. Off the main thread or in the background the message is only logged, and
        // the VPN log line below is written in every case, even for null input.
        if (context != null && str != null) {
            Looper currentLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null && mainLooper == currentLooper) {
                if (SystemUtils.isFrontRunning(context)) {
                    // The application context is used so the toast does not hold a reference to a
                    // short-lived activity.
                    Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    android.util.Log.i(tag, "displayToast on main looper:" + str + ", front running.");
                } else {
                    android.util.Log.i(tag, "displayToast on main looper:" + str + ", background running.");
                }
            } else {
                android.util.Log.i(tag, "displayToast  not on main looper:" + str);
            }
        }
        LogUtil.printVPNLog("[VPN-DisplayToast]str=" + str +",context=" + context);
    }

    /**
     * 移动光标到最后
     * @param editText  EditText
     */
    public static void moveCursorToEnd(EditText editText) {
        String str = editText.getText().toString();
        int len = 0;
        // For a null or empty text the cursor goes to 0; otherwise, for example, "abc" puts it at
        // 3, after the last character.
        if (StringHelper.isNotNullAndEmpty(str)) {
            len = str.length();
        }
        editText.setSelection(len);
    }

    /**
     * 关闭VPN等待计时
     * 需要在VPN操作结束时进行
     */
    public static void finishVPNWaitTimer(Context context) {
        if(context != null) {
            // An implicit broadcast with the VPN_ACTION_WAIT_TIMER action; any receiver registered
            // for that action stops its wait timer. The method should be called once the VPN
            // operation has ended.
            Intent intent = new Intent(VPNConstants.VPN_ACTION_WAIT_TIMER);
            context.sendBroadcast(intent);
            String message = "[VPN-finishVPNWaitTimer] send broadcast " + VPNConstants.VPN_ACTION_WAIT_TIMER;
            LogUtil.printVPNLog(message);
        }
    }

    public static String getVpnCertPath() {
        // 扫描证书目录
        try {
            // Scans the data directory under the SD path and returns the first file, in listFiles
            // order, whose extension is pfx (p12 for Topsec).
            String path = FileHelper.getSDPath() + "data";
            File mfile = new File(path);
            File[] files = mfile.listFiles();
            // If the directory cannot be listed, files is null; the resulting exception is caught
            // below and the fixed fallback path is returned.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String suffix = "pfx";
                if (isTopsec()) {
                    suffix = "p12";
                }
                if (checkIsCertFile(file.getPath(), suffix)) {
                    return file.getPath();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when nothing matched. Topsec gets the bare relative path, while other vendors
        // get the pfx path prefixed with the SD path.
        if (isTopsec()) {
            return VPNConstants.VPN_CERT_RELATIVE_PATH_TOPSEC;
        }
        return FileHelper.getSDPath() + VPNConstants.VPN_CERT_RELATIVE_PATH;
    }

    private static boolean checkIsCertFile(String fName, String suffix) {
        boolean isCert = false;
        // Takes the text after the last dot, lowercased. For example, "/x/data/Cert.PFX" gives
        // "pfx" and matches. A name with no dot gives lastIndexOf -1, so the whole lowercased path
        // is compared.
        String extension = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        if (extension.equals(suffix)) {
            isCert = true;
        } else {
            isCert = false;
        }
        return isCert;
    }

    /**
     * Time of the last back press that showed the exit hint. It is static, so it is shared by
     * every dialog this class builds.
     */
    private static long TIME_PRESS_BACK = 0;

    public static void setting(final Context context, final ConnectionListening listening) {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("提示");
            alert.setMessage("VPN连接失败，请选择操作");
            // The settings button exists only for this project. It reopens the VPN settings on a
            // worker thread through startVPNSetting(context, true).
            if (Project.PROJECT_HEBEI_TJJ) {
                alert.setPositiveButton("设置VPN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        startVPNSetting(context, true);
                    }
                });
            }
            String vpnContinueStr = "继续连接";
            if (Project.PROJECT_ZHEJ_DX) {
                vpnContinueStr = "外网登录";
            }
            // The negative button always exists and asks the connection manager to reconnect with
            // the same listener; only its label changes for the PROJECT_ZHEJ_DX build.
            alert.setNegativeButton(vpnContinueStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    BoxApplication.connectionManager.reConnection(context, listening);
                }
            });

            if (Project.PROJECT_ZHEJ_DX) {
                // The neutral button for this project skips the VPN and opens the Cordova activity
                // instead.
                alert.setNeutralButton("内网登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        VPNUtil.startCordovaActivity(context);
                    }
                });
            }
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  //监控/拦截/屏蔽返回键
                        // Two presses within 2000 ms exit the app. For example, a first press at
                        // t=10000 with TIME_PRESS_BACK 0 gives 10000 > 2000, so the hint shows and
                        // the time is stored. A second press at t=11500 gives 1500, so the dialog
                        // is dismissed and the app exits.
                        long sinceLastPress = System.currentTimeMillis() - TIME_PRESS_BACK;
                        boolean showExitHint = sinceLastPress > 2000;
                        if (showExitHint) {
                            Toast.makeText(context.getApplicationContext(), "再按一次退出",
                                    Toast.LENGTH_SHORT).show();
                            TIME_PRESS_BACK = System.currentTimeMillis();
                        } else {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                            Activity vpnWaitActivity = VPNWaitActivity.getInstance();
                            // Exits through the wait activity's instance, which can be null if the
                            // wait screen is not alive.
                            SystemUtils.exitApplication(vpnWaitActivity);

                        }
                    }
                    // Returning true consumes every key event, not only back, so the dialog is
                    // never closed by a key.
                    return true;
                }
            });
            // Not cancelable, so a touch outside the dialog cannot close it either; one of the
            // buttons or the double back press is required.
            alert.setCancelable(false);
            alert.show();
        } catch (Exception e) {
            // A failure to build or show the dialog, for example with a context that cannot show
            // windows, is only printed, and no choice is offered.
            e.printStackTrace();
        }
    }
}
