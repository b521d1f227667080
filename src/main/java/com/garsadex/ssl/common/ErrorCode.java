package com.garsadex.ssl.common;

/**
 * Error kind passed with LoginResultListener.onLoginFailed; the message tells the detail.
 */
public enum ErrorCode {
    OTHER
}
