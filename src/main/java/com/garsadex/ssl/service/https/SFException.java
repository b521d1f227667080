package com.garsadex.ssl.service.https;

import java.io.IOException;

/**
 * Failure of an SDK HTTP request. An IOException, so that HttpRequest.close() can throw it as a
 * Closeable. The error code is a CURLCode value (-1 when none is known).
 */
public class SFException extends IOException {

    private final int mErrorCode;

    public SFException(String message) {
        this(message, -1);
    }

    public SFException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
