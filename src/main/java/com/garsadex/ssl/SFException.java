package com.garsadex.ssl;

/**
 * Misuse of the VPN auth API (a listener missing, the core not initialised).
 */
public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
