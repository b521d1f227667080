// Stand-in for the L3VPN auth entry of the Garsadex SSL VPN SDK (not available). Its login parameters are
// those of the core stand-in GarsadexAuth, which the next login or relogin sends to the gateway.
package com.garsadex.ssl.easyl3vpn;

import com.garsadex.ssl.GarsadexAuth;

public class GarsadexL3vpnAuth {

    private static final GarsadexL3vpnAuth INSTANCE = new GarsadexL3vpnAuth();

    private GarsadexL3vpnAuth() {
    }

    public static GarsadexL3vpnAuth getInstance() {
        return INSTANCE;
    }

    public void setLoginParam(String key, String value) {
        GarsadexAuth.getInstance().setLoginParam(key, value);
    }
}
