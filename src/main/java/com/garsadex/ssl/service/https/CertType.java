package com.garsadex.ssl.service.https;

/**
 * Kind of client certificate given to HttpRequest.setCert.
 */
public enum CertType {
    CERT_TYPE_BUS(0),
    CERT_TYPE_SIGN(1),
    CERT_TYPE_ENC(2);

    private final int mValue;

    CertType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }
}
