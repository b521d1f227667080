// Stand-in for the easyapp auth entry of the Garsadex SSL VPN SDK (not available). It shares the session
// of the core stand-in GarsadexAuth: logout asks the same gateway (POST /logout, HTTP 200 -> vpnCallback(3, 0)
// to the delegate), quit ends the SDK after the queued requests.
package com.garsadex.ssl.easyapp;

import com.garsadex.ssl.GarsadexAuth;

public class GarsadexNbAuth {

    private static final GarsadexNbAuth INSTANCE = new GarsadexNbAuth();

    private GarsadexNbAuth() {
    }

    public static GarsadexNbAuth getInstance_2() {
        return INSTANCE;
    }

    public void vpnLogout() {
        GarsadexAuth.getInstance().vpnLogout();
    }

    public void vpnQuit() {
        GarsadexAuth.getInstance().vpnQuit();
    }
}
