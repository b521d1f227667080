package com.garsadex.ssl.service.auth;

import android.os.Bundle;

/**
 * One web auth request to the gateway. A subclass posts its fields to its endpoint below the
 * gateway URL and returns the reply text, or null with getAuthErrorCode() telling why.
 */
public abstract class Authentication {

    /** Auth type of the request (e.g. 16 session, 18 password change, 2048 ticket). */
    protected final int mAuthType;

    /** CURLCode value of the last failure, 0 if none. */
    protected int mErrorCode = 0;

    protected Authentication(int authType) {
        mAuthType = authType;
    }

    public int getAuthType() {
        return mAuthType;
    }

    /**
     * Text appended to every endpoint URL; the gateway needs no extra parameters, so none.
     */
    protected String getUrlSuffix() {
        return "";
    }

    /**
     * Sends the request to the gateway at url ("http://host:port") with the values of loginBundle.
     *
     * @return the reply text, or null on a failure
     */
    protected abstract String doRequestAuth(String url, Bundle loginBundle);

    protected int getAuthErrorCode() {
        return mErrorCode;
    }
}
