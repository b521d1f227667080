/*
 * On each broadcast it checks the active network through ConnectivityManager and posts a
 * WIFI_STATE EventBusModel to the default EventBus, keeping no state between broadcasts.
 */
package com.ue.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ue.box.EventBusModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Wi-Fi 监听：当前网络是已连接的 Wi-Fi 时发送 WIFI_STATE=show，否则 WIFI_STATE=hide
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not Wi-Fi, so hide is posted.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        // A post is made on every broadcast, even when the state is unchanged, so subscribers can
        // receive the same value repeatedly.
        EventBus.getDefault().post(new EventBusModel("WIFI_STATE", wifi ? "show" : "hide"));
    }
}
