package com.ue.oa.util;

import com.ue.oa.http.HttpClientEx;

import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Applies the app's TLS settings (a TLS context on the platform's trusted certificates and the
 * app's host name check) to a connection before it connects.
 */
public class HttpsConnectionHelper {

	public static void processHttps(String url, HttpURLConnection connection) throws Exception {
		if (url == null || !url.toLowerCase().startsWith("https") || !(connection instanceof HttpsURLConnection)) {
			return;
		}
		HttpsURLConnection https = (HttpsURLConnection) connection;
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, tmf.getTrustManagers(), new SecureRandom());
		https.setSSLSocketFactory(sc.getSocketFactory());
		https.setHostnameVerifier(HttpClientEx.DEFAULT_HOSTNAME_VERIFIER);
	}
}
