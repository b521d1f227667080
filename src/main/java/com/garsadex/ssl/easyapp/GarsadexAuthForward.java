package com.garsadex.ssl.easyapp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Ticket values of an easyapp (mode 1) login, as the gateway sent them.
 */
public class GarsadexAuthForward {

    private static final GarsadexAuthForward INSTANCE = new GarsadexAuthForward();

    private final ConcurrentHashMap<String, String> mTicketInfo = new ConcurrentHashMap<String, String>();

    private GarsadexAuthForward() {
    }

    public static GarsadexAuthForward getInstance() {
        return INSTANCE;
    }

    public String getTicketInfo(String key) {
        return mTicketInfo.get(key);
    }

    public void setTicketInfo(String key, String value) {
        if (value == null) {
            mTicketInfo.remove(key);
        } else {
            mTicketInfo.put(key, value);
        }
    }
}
