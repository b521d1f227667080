package com.ue.box.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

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
        // therefore fire twice per broadcast. The ping blocks for up to 10 seconds, so it runs on
        // its own thread and its result is posted back to the main thread.
        boolean netState = getNetState(context);
        if(!netState && netStateCallback != null){
            netStateCallback.callback(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean available = NetAccessUtils.checkIp(Config.CHECK_IP);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (netStateCallback != null) {
                            netStateCallback.callback(available);
                        }
                    }
                });
            }
        }).start();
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
