package com.garsadex.ssl.service.netmonitor;

/**
 * The network the device is on: its ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...).
 */
public class NetworkBean {

    public int networkType;

    public NetworkBean(int networkType) {
        this.networkType = networkType;
    }
}
