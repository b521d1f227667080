/*
 * Static helpers around the JPush SDK: start-up, handling an activity opened from a notification,
 * badge resets, a fallback alias and a notification channel. initPush initializes the SDK and,
 * unless isMiUi reports true, sets up the channel. handleOpenClick copies a message id from the
 * opening activity's extras into the passed intent and into BoxApplication's static push fields,
 * resets both badge counters and reports the open to JPush. No state is held here; the state it
 * sets lives in BoxApplication.
 */
package com.ue.box.receiver;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ue.box.app.BoxApplication;
import com.ue.box.util.HMSBadgeUtil;
import com.ue.box.util.StringUtils;
import com.ue.box.utils.JSONHelper;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.util.LogUtil;

import java.util.Set;

import org.json.JSONObject;

/**
 * 推送的实现类.
 *
 */
public class JPushManager {
    private static final String TAG = "JPushManager";
    /* 代表推送sdk的平台 */
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_MSGID = "msg_id";

    public static void initPush(Context context) {
        JPushInterface.init(context);
        // On devices where isMiUi is true, no channel is created; elsewhere initChannel still
        // returns early below API 26.
        if (!isMiUi()) {
            initChannel(context);
        }
        JPushInterface.setDebugMode(true);
    }

    /**
     * Reads extras from act's own intent, not from the intent argument, which only receives the
     * "PUSH_DATA" extra and is returned; when act's intent has no extras, intent comes back
     * untouched and none of the fields below are set.
     */
    public static Intent handleOpenClick(Activity act, Intent intent) {
        String data = "";
        String msgId = "";
        // The URI data is only logged, not forwarded.
        if (null != act.getIntent().getData()) {
            data = act.getIntent().getData().toString();
            Log.w(TAG, "msg content is " + data);
        }

        Bundle bundle = act.getIntent().getExtras();
        if (bundle == null) return intent;
        JSONObject extras = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // Any key containing "msgid" (case-sensitive) matches; if several do, the last one in
            // iteration order wins for both msgId and the JSON entry, and the cast requires a
            // String value.
            if (key.contains("msgid")) {
                msgId = (String) bundle.get(key);
                JSONHelper.put(extras, KEY_MSGID, msgId);
            }
            Log.w(TAG, key + " extras is " + bundle.get(key));
        }

        intent.putExtra("PUSH_DATA", msgId);
        // isLifePush is true only when DroidGapActivity.getInstance() already returns an instance
        // at this point.
        if (DroidGapActivity.getInstance() == null) {
            BoxApplication.isLifePush = false;
        } else {
            BoxApplication.isLifePush = true;
        }
        BoxApplication.isHMSPush = true;
        // Both badge counters are reset to zero when a notification is opened.
        HMSBadgeUtil.addBadge(act, 0);
        setBadgeNumber(act, 0);
        // extras holds at most the msg_id entry, so with no matching key this stores "{}".
        BoxApplication.HMSPushData = extras.toString();
        JPushInterface.reportNotificationOpened(act, msgId);

        return intent;
    }

    /**
     * 获取第三方推送sdk名称
     *
     * @param pushSDKId
     * @return
     */
    private static String getPushSDKName(byte pushSDKId) {
        // Maps a byte id to a lowercase SDK name; 0, 7 and any id not listed all give "jpush".
        String pushSDKName = "jpush";
        switch (pushSDKId) {
            case 0:
                pushSDKName = "jpush";
                break;
            case 2:
                pushSDKName = "huawei";
                break;
            case 8:
                pushSDKName = "fcm";
                break;
            case 3:
                pushSDKName = "meizu";
                break;
            case 4:
                pushSDKName = "oppo";
                break;
            case 5:
                pushSDKName = "vivo";
                break;
            case 1:
                pushSDKName = "xiaomi";
                break;
            case 6:
                pushSDKName = "asus";
                break;
            default:
                pushSDKName = "jpush";
                break;
        }

        return pushSDKName;
    }

    /**
     * 默认设置别名
     * @param context
     */
    public static void setDefaultAlias(Context context) {
        // An alias is set only when no registration id is available; once an id exists this only
        // logs it. The integer argument is the sequence number JPush returns with its callback.
        String regId = JPushInterface.getRegistrationID(context);
        LogUtil.printLog("Registration Id:" + regId);
        Log.i(TAG, "Registration Id:" + regId);
        if (StringUtils.isNullOrEmpty(regId)) {
            JPushInterface.setAlias(context, 1, "123456");
        }
    }

    /**
     * 设置角标数
     * @param context
     * @param count
     */
    public static void setBadgeNumber(Context context, int count) {
        JPushInterface.setBadgeNumber(context, count);
    }


    /**
     *  解决android8.0通知展示问题
     *
     * @param context
     *
     */
    private static void initChannel(Context context) {
        // Notification channels and groups exist only from API 26, so older versions return here.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        // create android channel
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // Runs on every initPush; creating a group or channel again with the same id does not
            // add a duplicate.
            NotificationChannelGroup group = new NotificationChannelGroup("MyGroupId",
                    "自定义通知组");
            mNotificationManager.createNotificationChannelGroup(group);
            String channelId = "jiguang";
            String channelName = "自定义通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setGroup("MyGroupId");
            //开启指示灯，如果设备有的话。
            notificationChannel.enableLights(true);
            //开启震动
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(
                    Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE
                                    + "://"
                                    + context.getPackageName()
                                    + "/raw/notify"),
                    null);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

    }

    /**
     * <p>
     * 是否MIUI系统
     */
    private static boolean isMiUi() {
        String manufacturer = android.os.Build.MANUFACTURER;
        Log.i("manufacturer", manufacturer + "");
        boolean isMiui = false;
        // isNotBlank runs first, so a blank manufacturer gives false; the match itself is exact
        // and case-sensitive.
        if (StringUtils.isNotBlank(manufacturer) && manufacturer.equals("Xiaomi")) {
            isMiui = true;
        }
        return isMiui;
    }
}
