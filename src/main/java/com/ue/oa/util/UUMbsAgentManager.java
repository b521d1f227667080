package com.ue.oa.util;

import android.app.Activity;

public class UUMbsAgentManager {
    private ResultCallback mResultCallback;
    /**
     * Callback type taken by init and getToken, carrying a success flag and an error message.
     */
    public interface ResultCallback {
        public void result( boolean success, String errorMessage );
    }

    public static void init(Activity activity, ResultCallback rc) {
    }

    public static void getToken(Activity activity, ResultCallback rc) {
    }

    public static boolean checkInstall(Activity activity) {
        return false;
    }

    public static void destroy() {
    }
}
