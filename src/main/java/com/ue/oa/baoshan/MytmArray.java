/*
 * X509 trust manager that first rejects an empty chain, an empty auth type, or any certificate
 * outside its validity dates. A client chain that passes those checks is accepted. A server chain
 * is then passed to the platform's default trust manager, built from the system key store.
 * getAcceptedIssuers returns an empty array.
 */
package com.ue.oa.baoshan;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MytmArray implements X509TrustManager {

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array advertises no acceptable issuers to the peer.
		return new X509Certificate[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws java.security.cert.CertificateException {

		if (chain == null || chain.length == 0) {
			throw new java.security.cert.CertificateException(
					"Certificate chain is invalid.");
		} else if (authType == null || authType.length() == 0) {
			throw new java.security.cert.CertificateException(
					"Authentication type is invalid.");
		}

		Exception exception = null;
		try {
			// checkValidity throws for an expired or not-yet-valid certificate; the first such
			// error ends the loop and is rethrown wrapped in a CertificateException.
			for (X509Certificate certificate : chain) {
				certificate.checkValidity();
			}
		} catch (Exception e) {
			exception = e;
		}
		if (exception != null) {
			throw new CertificateException(exception);
		}

		boolean result = false;
		if (WebClientUtil.mBScanPost) {
			result = true;
		} else {
			result = true;
		}

		if (!result) {
			throw new CertificateException("无效证书");
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("Certificate chain is invalid.");
		} else if (authType == null || authType.length() == 0) {
			throw new CertificateException("Authentication type is invalid.");
		}

		Exception exception = null;
		try {
			for (X509Certificate certificate : chain) {
				certificate.checkValidity();
			}
		} catch (Exception e) {
			exception = e;
		}

		if (exception != null) {
			throw new CertificateException(exception);
		}

		// The default manager builds the certificate path and checks it against trust anchors, and
		// its exception propagates unchanged.
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	private static X509TrustManager defaultTrustManager()
			throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached only if the factory yields no X509TrustManager.
		throw new CertificateException("无效证书");
	}
}
