/*
 * Thin wrappers over TnaClient for login, login status, user info and signing. startTnaLogin and
 * tnaLoginStatus store the application context in a static field that getUserInfo relies on; until
 * one of them has run, getUserInfo returns an empty string. A successful login is announced by
 * posting an EventBusModel with TNA_STATUS_LOGIN_SUCCESS on the default EventBus, and a failed
 * login posts nothing.
 */
package com.ue.box.utils;

import android.content.Context;
import android.os.Bundle;

import com.tna.sdk.TnaClient;
import com.ue.box.EventBusModel;

import org.greenrobot.eventbus.EventBus;

public class TNAUtils {
    private static Context appContext;

    public static String getUserInfo() {
        String userInfo = "";
        if (appContext != null) {
            userInfo = new TnaClient(appContext).getUserInfo();
        }
        return userInfo;

    }

    public static void startTnaLogin(Context context) {
        // Stores the application context instead of the passed context, so the static field does
        // not hold on to an activity.
        appContext = context.getApplicationContext();
        new TnaClient(context).startLogin(new TnaClient.LoginListener() {
            @Override
            public void onLoginResult(boolean success) {
                if (success) {
                    EventBus.getDefault().post(new EventBusModel("TNA_STATUS_LOGIN_SUCCESS"));
                }
            }
        });
    }

    public static boolean tnaLoginStatus(Context context) {
        appContext = context.getApplicationContext();
        return new TnaClient(context).isLogin();
    }

    public static Bundle getTnaSignature(Context context, Bundle originData) {
        return new TnaClient(context).sign(originData);
    }

}
