package com.ue.box.utils;

import android.content.Context;
import android.os.Bundle;

public class TNAUtils {

    public static String getUserInfo() {
        String userInfo = "";
        return userInfo;

    }

    public static void startTnaLogin(Context context) {
    }

    public static boolean tnaLoginStatus(Context context) {
        return false;
    }

    public static Bundle getTnaSignature(Context context, Bundle originData) {
        return new Bundle();
    }

}
