package com.garsadex.ssl.service.https;

/**
 * Checks the server certificate of a request; true accepts it.
 */
public interface CertificateVerifier {
    boolean verify(SSLSession session);
}
