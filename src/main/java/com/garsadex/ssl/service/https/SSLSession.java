package com.garsadex.ssl.service.https;

/**
 * The TLS session handed to a CertificateVerifier: the peer's certificate chain (PEM texts, may be
 * empty) and the negotiated cipher.
 */
public class SSLSession {

    public String[] peerCertificates = new String[0];

    public String cipherSuite = "";

    public SSLSession() {
    }
}
