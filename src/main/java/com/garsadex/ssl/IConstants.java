package com.garsadex.ssl;

/**
 * Constants of the VPN auth API.
 */
public interface IConstants {

    enum VPNStatus {
        VPNOFFLINE,
        VPNONLINE
    }

    enum SdkMode {
        COMMON,
        BYPASS
    }

    enum DeviceLanguage {
        ENGLISH,
        CHINESE
    }

    enum LogLevel {
        INFO,
        WARN,
        ERROR,
        FATAL
    }

    /** Login mode: web resources only, or with the L3VPN tunnel. */
    enum VPNMode {
        EASYAPP,
        L3VPN
    }
}
