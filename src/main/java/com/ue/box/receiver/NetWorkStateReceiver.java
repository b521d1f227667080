package com.ue.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ue.box.config.Config;
import com.ue.box.util.NetAccessUtils;

/**
 * 网络状态监听
 *
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private NetStateCallback netStateCallback;

    public NetWorkStateReceiver(NetStateCallback netStateCallback){
        this.netStateCallback = netStateCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no connection, callback gets false here and then the checkIp result too. It can
        // therefore fire twice per broadcast.
        boolean netState = getNetState(context);
        if(!netState && netStateCallback != null){
            netStateCallback.callback(false);
        }
        boolean available = NetAccessUtils.checkIp(Config.CHECK_IP);
        if (netStateCallback != null) {
            netStateCallback.callback(available);
        }
    }

    private boolean getNetState(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        return (info != null && info.isConnected());
    }

    public interface NetStateCallback{
        void callback(boolean isAvailable);
    }
}
