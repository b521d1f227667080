// Stand-in for the L3VPN service manager of the Garsadex SSL VPN SDK (not available; the real one drives
// the tunnel's VpnService). It keeps the runtime values the auth layer hands it (e.g. "Vpn.orignal.host").
package com.garsadex.ssl.l3vpn.service;

import java.util.concurrent.ConcurrentHashMap;

public class SvpnServiceManager {

    private static final SvpnServiceManager INSTANCE = new SvpnServiceManager();

    private final ConcurrentHashMap<String, String> mRunTimeInfo = new ConcurrentHashMap<String, String>();

    private SvpnServiceManager() {
    }

    public static SvpnServiceManager getInstance() {
        return INSTANCE;
    }

    public void setRunTimeInfo(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mRunTimeInfo.remove(key);
        } else {
            mRunTimeInfo.put(key, value);
        }
    }
}
