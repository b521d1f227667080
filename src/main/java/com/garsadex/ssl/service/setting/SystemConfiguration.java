package com.garsadex.ssl.service.setting;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuration the gateway sends at login: ticket values (auth.ticket.key, auth.ticketEnable.key),
 * the TLS cipher suite and the GM (national cipher) version used by the auth requests.
 */
public class SystemConfiguration {

    private static final SystemConfiguration INSTANCE = new SystemConfiguration();

    private final ConcurrentHashMap<String, String> mTicketInfo = new ConcurrentHashMap<String, String>();
    private volatile String mAuthCipher = "";
    private volatile long mGMMode = 0;

    private SystemConfiguration() {
    }

    public static SystemConfiguration getInstance() {
        return INSTANCE;
    }

    /** The ticket value under key, or null. */
    public String getTicketInfo(String key) {
        return mTicketInfo.get(key);
    }

    /** Sets (or with null removes) a ticket value. */
    public void setTicketInfo(String key, String value) {
        if (value == null) {
            mTicketInfo.remove(key);
        } else {
            mTicketInfo.put(key, value);
        }
    }

    public String getAuthCipher() {
        return mAuthCipher;
    }

    public void setAuthCipher(String cipher) {
        mAuthCipher = cipher == null ? "" : cipher;
    }

    public long getGMMode() {
        return mGMMode;
    }

    public void setGMMode(long mode) {
        mGMMode = mode;
    }
}
