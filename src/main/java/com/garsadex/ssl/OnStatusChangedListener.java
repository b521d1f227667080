package com.garsadex.ssl;

/**
 * Told when the VPN goes online or offline.
 */
public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus status, StatusChangedReason reason);
}
