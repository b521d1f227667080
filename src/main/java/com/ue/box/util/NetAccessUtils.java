/*
 * Checks network reachability and reports it to callers, by running the system ping command, by
 * opening HTTP(S) connections to URLs, and by checking whether a named service appears in the
 * running-services list. A single shared scheduled executor polls the app's index URL at a fixed
 * rate and pushes each result to a Cordova callback while the static resumed flag is set. When the
 * index is unreachable it probes an external site and hands both results to a listener on the main
 * thread. The startTimer, stopTimer and onPause/onResume calls all act on that shared static
 * state. checkNetState runs a one-time check before startup and either continues through the
 * callback or shows a blocking dialog.
 */
package com.ue.box.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ue.box.app.ASFApplicationN;
import com.ue.oa.config.Feature;
import com.ue.oa.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class NetAccessUtils {

    /**
     * Runs ping with three echo requests and a ten-second deadline, and blocks the caller until
     * the process exits. Exit status 0 counts as reachable; any other status, or an exception
     * while starting or waiting, gives false.
     */
    public static boolean checkIp(String ip) {
        boolean ret = false;
        int status = -1;
        try {
            String command = "ping -c 3 -w 10 " + ip;
            Runtime runtime = Runtime.getRuntime(); // 获取运行时
            Process process = runtime.exec(command); // 执行
            status = process.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // 状态值0则表示请求成功,否则失败
        if (status == 0) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Same ping as checkIp but with a 100-second deadline, so it can block the caller that long.
     */
    public static final boolean ping(String ipAddress) {
        Log.i("dsfsdfsf", ipAddress);
        String result = null;
        try {
            String s = "ping -c 3 -w 100 ";
            Process p = Runtime.getRuntime().exec(s + ipAddress);

            int status = p.waitFor();
            if (status == 0) {
                // The finally block still runs before the return below, so "success" is logged
                // too.
                result = "success";

                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            // The result text is only used for this log line; the boolean return carries the
            // outcome.
            Log.d("----result---", "result = " + result);
        }
        return false;
    }

    /**
     * Reachable means only that opening the URL's stream did not throw; no response content is
     * read.
     */
    public static boolean pingUrl(String src) {
        boolean result = false;
        try {
            URL url = new URL(src);
            url.openStream();
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            Log.i("sadasdasd", src+"\n网络状态:" + result);
            LogUtil.printLog(src+"\n网络状态:" + result);
        }
        return result;
    }

    /**
     * Returns true once connect() and getInputStream() both succeed within the 5-second connect
     * and read timeouts. Any exception, such as a malformed URL, a timeout or an HTTP error status
     * surfacing from getInputStream, is swallowed and gives false.
     */
    public static boolean getWork(String src) {

        boolean result = false;
        URL url = null;
        try {
            url = new URL(src);
            HttpURLConnection connection = null;
            if (url.openConnection() != null&&url.openConnection() instanceof HttpsURLConnection) {
                connection = (HttpsURLConnection) url
                        .openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            // Every probe carries this fixed authorization header.
            connection.setRequestProperty("authorization", "DreamOA-Android");
            connection.setUseCaches(false);
            connection.setConnectTimeout(5*1000);
            connection.setReadTimeout(5*1000);
            connection.connect();
            connection.getInputStream();
            result = true;

        } catch (Exception e) {

        }
        return result;
    }



    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext,String ServiceName) {
        boolean isRunning = false;
         ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are returned, so a service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The match is on the exact fully qualified class name.
            if (serviceList.get(i).service.getClassName().equals(ServiceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;

    }

    /**
     * The first argument reports whether the index URL answered and the second whether the
     * external site answered. The timer only calls it when the first is false.
     */
    public static interface CallBackNetState {
        //网络状态 第一个是否为内网 第二个外网是否可用
        public void netState(boolean state, boolean baidu);
    }

    /**
     * The one shared poller. startTimer replaces it and stopTimer clears it, so at most one
     * schedule stays active through these methods.
     */
    private static ScheduledThreadPoolExecutor mThreadPoolExecutor;

    public static void startTimer(final CallbackContext callbackContext) {
        startTimer(callbackContext, null);
    }

    public static void startTimer(final CallbackContext callbackContext, final CallBackNetState callBackNetState) {
        if (mThreadPoolExecutor != null) {
            // Any earlier schedule is stopped first, so calling startTimer again restarts polling
            // instead of adding a second poller.
            mThreadPoolExecutor.shutdownNow();
        }
        mThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // The first run waits one full period, then runs every FEATURE_VPN_TIMER_RECONNECT_TIME
        // seconds on the executor's single thread.
        mThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                final boolean indexReachable = getWork(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL);
                LogUtil.printLog("getNetState_index:" + indexReachable);
                Log.i("asdadada", resumed + "");
                if (resumed) {
                    // The page receives the string "true" or "false". Keep-callback leaves the
                    // Cordova callback open, so each tick can deliver another result.
                    PluginResult result = new PluginResult(
                            PluginResult.Status.OK, indexReachable + "");
                    result.setKeepCallback(true);
                    if (callbackContext != null) {
                        callbackContext.sendPluginResult(result);
                    }

                }
                if (!indexReachable) {
                    final boolean baiduReachable = getWork("http://www.baidu.com");
                    LogUtil.printLog("getNetState_bd:" + baiduReachable);
                    // The listener is posted to the main looper so it can touch UI, while the
                    // network probes stay on the executor thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBackNetState != null)
                                callBackNetState.netState(indexReachable, baiduReachable);
                        }
                    });
                }
            }
        }, Feature.FEATURE_VPN_TIMER_RECONNECT_TIME, Feature.FEATURE_VPN_TIMER_RECONNECT_TIME,
                TimeUnit.SECONDS);
    }

    public static void stopTimer() {
        if (mThreadPoolExecutor != null) {
            // shutdownNow also interrupts a probe that is running. Clearing the field lets a later
            // startTimer build a fresh executor.
            mThreadPoolExecutor.shutdownNow();
            mThreadPoolExecutor = null;
        }
    }

    /**
     * Written by onPause/onResume and read by the polling task; while false, ticks still probe and
     * may call the listener but send nothing to the callback.
     */
    private static boolean resumed = true;

    public static void onPause() {
        resumed = false;
    }

    public static void onResume() {
        resumed = true;
    }


    public static void checkNetState(final Activity activity, final Handler.Callback callback) {

        // The network check runs only when the index address does not contain "www/"; otherwise
        // the callback continues at once on the caller's thread.
        if (!(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL).contains("www/")) {

            //ping 外网
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://www.baidu.com";
                    // Both probes call the same URL: the first result chooses the dialog text and
                    // the second decides whether startup continues.
                    final boolean baidu = getWork(url);
                    LogUtil.printLog(url+ "\nstart_netState:" + baidu);
                    final boolean work = getWork(url);
                    LogUtil.printLog(url+ "\nstart_netState:" + work);
                    // The probes run on a background thread and the result is handled on the UI
                    // thread, since dialogs and the callback touch UI.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback receives a null Message; it only signals that startup
                            // may continue.
                            if (work) {
                                callback.handleMessage(null);
                            } else {

                                // The first probe succeeded but the second failed, so the dialog
                                // reports that the internal network cannot reach the server.
                                if (baidu) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("温馨提示");
                                    builder.setMessage("检测出山东通内部网络连接不到服务器，请重新登录山东通后再次尝试！");
                                    // The dialog cannot be cancelled, so the only way out is the
                                    // button, which finishes the activity.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                                    builder.create().show();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("温馨提示");
                                    builder.setCancelable(false);
                                    builder.setMessage("当前网络不可用，请检查网络连接！");


                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                                    builder.create().show();

                                }

                            }


                        }
                    });

                }
            }).start();


        } else {
            callback.handleMessage(null);
        }
    }


}
