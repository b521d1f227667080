package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;

/**
 * Result of a VPN login started through GarsadexAuthManager.
 */
public interface LoginResultListener {

    void onLoginSuccess();

    void onLoginFailed(ErrorCode errorCode, String errorMsg);

    /**
     * The server wants another auth step of this type; message carries its details or null.
     */
    void onLoginProcess(int nextAuthType, BaseMessage message);
}
