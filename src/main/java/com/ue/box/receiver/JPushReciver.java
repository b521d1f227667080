/*
 * Receives JPush broadcasts, logs the fields of each action, and for custom messages and opened
 * notifications routes the payload into the app. openNotification resets badges, then decides with
 * isAppRunning. If the app is running, it brings DroidGapActivity forward with the data and posts
 * an IS_LIFE event at once. Otherwise it starts the app's launch intent and posts IS_DEAD one
 * second later through mHandler. The receiver is registered with EventBus only for these posts and
 * unregisters after each one.
 */
package com.ue.box.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ue.box.EventBusModel;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.HMSBadgeUtil;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.util.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推送通知广播
 *
 */
public class JPushReciver extends BroadcastReceiver {
    private static final String TAG = "JPushReciver";

    /**
     * Extra key for the payload in the started activity's intent; JPushManager.handleOpenClick
     * writes an extra under the same string.
     */
    public static final String PUSH_DATA = "PUSH_DATA";
    /**
     * Tags given as EventBusModel's first argument: IS_LIFE when the app was already running,
     * IS_DEAD when it had to be launched.
     */
    public static final String IS_LIFE = "IS_LIFE";
    public static final String IS_DEAD = "IS_DEAD";
    private Context mContext;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the receiver.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    // Message 0 comes only from the dead-app path of openNotification, with the
                    // payload string in obj.
                    EventBus.getDefault().post(new EventBusModel(IS_DEAD,
                            data));
                    // Ends the registration made in openNotification's dead-app path, after the
                    // delayed post has gone out.
                    EventBus.getDefault().unregister(JPushReciver.this);
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // bundle is dereferenced in every branch except CONNECTION and the fallback, so those
        // actions must arrive with extras.
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        mContext = context;
        // Actions are compared as literal strings; any other action only reaches the final log
        // line.
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====接收Registration Id:" + regId);
            Log.d(TAG, "JPush用户注册成功");
            LogUtil.printLog("Registration Id:" + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String title = bundle.getString("cn.jpush.android.TITLE");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_MESSAGE_RECEIVED:" + title);
            String messsage = bundle.getString("cn.jpush.android.MESSAGE");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_MESSAGE_RECEIVED:" + messsage);
            String extraJson = bundle.getString("cn.jpush.android.EXTRA");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_MESSAGE_RECEIVED:" + extraJson);
            String msgId = bundle.getString("cn.jpush.android.MSG_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_MESSAGE_RECEIVED:" + msgId);
            Log.d(TAG, "接受到推送下来的自定义消息");
            // Custom messages pass their MESSAGE text to openNotification, so receiving one opens
            // the app just as tapping a notification does.
            openNotification(context, messsage);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + title);
            String message = bundle.getString("cn.jpush.android.ALERT");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + message);
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + extras);
            // getInt yields 0 when the id extra is absent.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + notifactionId);
            String html_str = bundle.getString("cn.jpush.android.HTML_PATH");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + html_str);
            String resource = bundle.getString("cn.jpush.android.HTML_RES");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + resource);
            String msgId = bundle.getString("cn.jpush.android.MSG_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + msgId);
            String bigText = bundle.getString("cn.jpush.android.BIG_TEXT");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + bigText);
            String bigPicPath = bundle.getString("cn.jpush.android.BIG_PIC_PATH");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + bigPicPath);
            String inbox = bundle.getString("cn.jpush.android.INBOX");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + inbox);
            String priority = bundle.getString("cn.jpush.android.NOTI_PRIORITY");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + priority);
            String category = bundle.getString("cn.jpush.android.NOTI_CATEGORY");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_RECEIVED:" + category);
            // An arriving notification is only logged; nothing is opened until the user taps it.
            Log.d(TAG, "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_OPENED:" + title);
            String content = bundle.getString("cn.jpush.android.ALERT");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_OPENED:" + content);
            String extraJson = bundle.getString("cn.jpush.android.EXTRA");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_OPENED:" + extraJson);
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_OPENED:" + notifactionId);
            String msgId = bundle.getString("cn.jpush.android.MSG_ID");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====ACTION_NOTIFICATION_OPENED:" + msgId);
            // Opened notifications forward their EXTRA JSON string rather than the alert text.
            openNotification(context, extraJson);
            Log.d(TAG, "用户点击打开了通知");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
            String callbackMessage = bundle.getString("cn.jpush.android.EXTRA");
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====用户收到到RICH PUSH CALLBACK:" + callbackMessage);
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            // Reads the flag from the intent directly, defaulting to false when it is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====连接状态:" + connected);
        } else {
            Log.e("自定义标签", "类名==MyReceiver方法名==onReceive=====未处理的Intent:" + action);
        }
    }

    private void openNotification(Context context, String data) {
        // Registered only on the two paths below, which unregister it again. EventBus rejects a
        // class with no @Subscribe method, so getEvent must stay for this call to succeed.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because EventBus throws when an object that is already registered is
            // registered again.
            EventBus.getDefault().register(this);
        }
        // Badges are reset on both paths before the app is brought up.
        HMSBadgeUtil.addBadge(context, 0);
        JPushManager.setBadgeNumber(context, 0);
        if (isAppRunning(context, context.getPackageName())) {// 应用的进程存活.
            BoxApplication.isLifePush = true;
            Log.i("NotificationReceiver", "the app process is alive");
            //app进程存活时
            Intent mainIntent = new Intent(context, DroidGapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PUSH_DATA, data);
            mainIntent.putExtras(bundle);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one from
            // here.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
            // Posted right after startActivity and followed at once by unregister, so this path
            // leaves no registration behind.
            EventBus.getDefault().post(new EventBusModel(IS_LIFE,
                    data));
            EventBus.getDefault().unregister(this);
        } else {// 应用的进程死掉.
            BoxApplication.isLifePush = false;
            Log.i("NotificationReceiver", "the app process is dead");
            //app进程死掉时，通过携带参数启动MainActivity
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The payload travels as an extra on the launcher intent, under the same PUSH_DATA key
            // as the running-app path.
            launchIntent.putExtra(PUSH_DATA, data);
            context.startActivity(launchIntent);
            Message message = new Message();
            message.obj = data;
            message.what = 0;
            // The IS_DEAD post waits 1000 ms on mHandler, which then also unregisters this
            // receiver.
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Returns true when any of up to 100 running tasks has packageName as the package of its top
     * or base activity. From API 21 the platform returns only the caller's own tasks here.
     */
    public static boolean isAppRunning(final Context context, String packageName) {
        boolean isAppRunning = false;
        final int MAX_NUM = 100;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // MAX_NUM caps how many tasks are checked; a match further down the list is not seen.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(MAX_NUM);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfoList) {
            if (info.topActivity.getPackageName().equals(packageName)
                    || info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                Log.d(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }
        return isAppRunning;
    }
    /**
     * Empty subscriber kept so that register(this) in openNotification is accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(EventBusModel barEvent) {
    }
}
