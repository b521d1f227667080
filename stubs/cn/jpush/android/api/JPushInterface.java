// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): only the members the
// app calls. There is no push server here: registration gives a local id and announces it with the
// client's REGISTRATION broadcast; alias, badge and the last opened message are kept in preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String PREFS = "jpush_client";
    private static boolean debugMode = false;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        String regId = sp.getString("registration_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", regId).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        if (debugMode) {
            Log.d("JPushInterface", "setAlias " + sequence + ":" + alias);
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        if (debugMode) {
            Log.d("JPushInterface", "deleteAlias " + sequence);
        }
    }

    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    public static void setBadgeNumber(Context context, int num) {
        prefs(context).edit().putInt("badge", num).apply();
    }

    public static int getBadgeNumber(Context context) {
        return prefs(context).getInt("badge", 0);
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        prefs(context).edit().putString("opened_msg_id", msgId).apply();
    }
}
