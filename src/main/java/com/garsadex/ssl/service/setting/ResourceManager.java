package com.garsadex.ssl.service.setting;

/**
 * The resources the gateway grants the logged-in user; kept from the login reply.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private volatile boolean mL3vpnRc = false;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the user has L3VPN (tunnel) resources, so login ends when the tunnel is up.
     */
    public boolean containL3vpnRc() {
        return mL3vpnRc;
    }

    public void setL3vpnRc(boolean l3vpnRc) {
        mL3vpnRc = l3vpnRc;
    }
}
