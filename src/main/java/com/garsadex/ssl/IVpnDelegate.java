package com.garsadex.ssl;

/**
 * Receives the results of the VPN core (GarsadexAuth): init, auth steps, logout, relogin and the
 * graphic rand code.
 */
public interface IVpnDelegate {

    /**
     * @param vpnResult 1 init success, -2 init failure, 2 auth step success (authType 17: done,
     *                  100: tunnel up, otherwise the next step wanted), -1 auth failure,
     *                  3 logged out, 4 auth cancelled, 5/-3 L3VPN up/failed
     * @param authType  the auth type the result is about
     */
    void vpnCallback(int vpnResult, int authType);

    /**
     * @param reloginType 0 relogin begins, 1 relogin ends
     * @param result      at the end -1 means success
     */
    void reloginCallback(int reloginType, int result);

    void vpnRndCodeCallback(byte[] data);

    /**
     * Status change with its ReasonCode value; ignored unless overridden.
     */
    default void statusChangedCallback(int changedReason) {
    }
}
