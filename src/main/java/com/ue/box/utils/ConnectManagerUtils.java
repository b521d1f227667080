/*
 * Binds the whole process to a network of a chosen transport (Wi-Fi, cellular or Ethernet), or
 * clears such a binding. setRequestNetwork maps the TYPE value to a transport constant. It first
 * checks through checkNetConnected that a matching network is connected, then asks
 * ConnectivityManager for one with internet capability and binds the process once the network
 * becomes available. Results reach the caller through OnSettingCallback: synchronously when
 * clearing the binding or when the pre-check fails, and later from the system network callback
 * otherwise.
 */
package com.ue.box.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public class ConnectManagerUtils {

    public static void setRequestNetwork(final Context context, TYPE type, final OnSettingCallback onSettingCallback) {
        // Stays 0 only on the NULL branch, which returns before the request is built.
        int typeNum = 0;
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (type == TYPE.TYPE_WIFI) {
            typeNum = NetworkCapabilities.TRANSPORT_WIFI;
        } else if (type == TYPE.TYPE_MOBILE) {
            typeNum = NetworkCapabilities.TRANSPORT_CELLULAR;
        } else if (type == TYPE.TYPE_ETHERNET) {
            typeNum = NetworkCapabilities.TRANSPORT_ETHERNET;
        } else {
            // The NULL type clears any process binding, so traffic follows the system default
            // network again. API 23 and later use bindProcessToNetwork, and older releases use the
            // static setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
            onSettingCallback.onSuccess();
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(typeNum).build();
        // Runs after the request is built but before it is registered. When no connected network
        // of the type exists, onFail is reported and no request is made.
        if (!checkNetConnected(manager, type)) {
            onSettingCallback.onFail("连接不可用");
            return;
        }
        manager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                onSettingCallback.onSuccess();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                onSettingCallback.onFail("连接不可用");
            }
        });
    }

    /**
     * Returns the isConnected state of the first network whose legacy type matches, or false when
     * none matches. For example, asking for TYPE_MOBILE while Wi-Fi and cellular are both up skips
     * the Wi-Fi entry and returns the cellular state.
     */
    public static boolean checkNetConnected(ConnectivityManager manager, TYPE type) {
        Network[] allNetworks = manager.getAllNetworks();
        for (Network network : allNetworks) {
            NetworkInfo networkInfo = manager.getNetworkInfo(network);
            if (ConnectivityManager.TYPE_WIFI == networkInfo.getType() && type == TYPE.TYPE_WIFI) {
                return networkInfo.isConnected();
            } else if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType() && type == TYPE.TYPE_MOBILE) {
                return networkInfo.isConnected();
            } else if (ConnectivityManager.TYPE_ETHERNET == networkInfo.getType() && type == TYPE.TYPE_ETHERNET) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    public enum TYPE {
        /**
         * NULL selects the unbinding branch in setRequestNetwork rather than a transport.
         */
        TYPE_WIFI, TYPE_MOBILE, TYPE_ETHERNET, NULL
    }

    public interface OnSettingCallback {

        void onSuccess();

        void onFail(String msg);
    }

}
