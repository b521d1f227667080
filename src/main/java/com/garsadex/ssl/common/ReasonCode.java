package com.garsadex.ssl.common;

/**
 * Why the VPN status changed, as reported through IVpnDelegate.statusChangedCallback(int).
 */
public enum ReasonCode {
    STATUS_LOGIN_SUCCESS(0),
    STATUS_USER_LOGOUT(1),
    STATUS_VPNINFO_ERROR(2),
    STATUS_OTHER(-1);

    private final int mValue;

    ReasonCode(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * The reason with this value; unknown values give STATUS_OTHER.
     */
    public static ReasonCode valueOf(int value) {
        for (ReasonCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        return STATUS_OTHER;
    }
}
