package com.garsadex.ssl.service.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garsadex.ssl.service.line.LineResult;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the current network and caches, per network type, the gateway line last selected for a
 * URL, so that a reconnect on the same network can reuse it.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private volatile Context mContext;

    private final ConcurrentHashMap<Integer, CacheEntry> mCache = new ConcurrentHashMap<Integer, CacheEntry>();

    private static class CacheEntry {
        final String inputUrl;
        final LineResult lineResult;

        CacheEntry(String inputUrl, LineResult lineResult) {
            this.inputUrl = inputUrl;
            this.lineResult = lineResult;
        }
    }

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the monitor the context it reads the connectivity state through.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The active network, or null when there is none (or before init).
     */
    public NetworkBean buildNetworkInformation() {
        Context context = mContext;
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return new NetworkBean(info.getType());
    }

    /**
     * True unless a line for this URL is cached for the current network.
     */
    public boolean isNeedSelectLine(String url) {
        NetworkBean bean = buildNetworkInformation();
        if (bean == null) {
            return true;
        }
        CacheEntry entry = mCache.get(bean.networkType);
        return entry == null || !TextUtils.equals(entry.inputUrl, url);
    }

    /**
     * [0] the cached line, [1] its address; null when nothing is cached for the type.
     */
    public String[] getCacheSelectLineWithAddress(int networkType) {
        CacheEntry entry = mCache.get(networkType);
        if (entry == null) {
            return null;
        }
        return new String[]{entry.lineResult.getSelectedUrl(), entry.lineResult.getIpAddress()};
    }

    /**
     * The candidate lines cached for the type; empty when nothing is cached.
     */
    public String[] getCacheCandidates(int networkType) {
        CacheEntry entry = mCache.get(networkType);
        if (entry == null || entry.lineResult.getCandidates() == null) {
            return new String[0];
        }
        return entry.lineResult.getCandidates();
    }

    public String getCacheSelectLine(int networkType) {
        CacheEntry entry = mCache.get(networkType);
        return entry == null ? null : entry.lineResult.getSelectedUrl();
    }

    public void updateCacheNetworkInfo(String inputUrl, LineResult lineResult, NetworkBean networkBean) {
        if (lineResult == null || networkBean == null) {
            return;
        }
        mCache.put(networkBean.networkType, new CacheEntry(inputUrl, lineResult));
    }
}
