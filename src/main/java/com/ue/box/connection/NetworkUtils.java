/*
 * Reports whether the active network is connected, using the active NetworkInfo from
 * ConnectivityManager.
 */
package com.ue.box.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetwork(Context context) {
        // A null context, a missing connectivity service or no active network all give false
        // rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Both isConnected and the CONNECTED state must hold for true.
                return info.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }
}
