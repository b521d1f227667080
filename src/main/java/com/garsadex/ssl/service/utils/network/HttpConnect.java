/*
 * Sends one blocking HTTP request through HttpURLConnection and turns the failures it catches into
 * an SFException carrying a CURLCode value. requestStringWithURL builds the form string with
 * encode, then appends it to the URL or writes it as the body. It checks the status and reads the
 * reply with read, and it disconnects the connection on every path out of the try block. Instances
 * hold no state, so one object can serve any number of calls.
 */
package com.garsadex.ssl.service.utils.network;

import com.garsadex.ssl.service.https.CURLCode;
import com.garsadex.ssl.service.https.SFException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Plain request to the gateway: the parameters form-encoded (in the body for POST, in the query
 * otherwise), the reply body returned as text.
 */
public class HttpConnect {

    /**
     * Used for both the connect and the read timeout, so a stalled connect waits up to 30 s, and
     * so can each stalled read.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    public HttpConnect() {
    }

    /**
     * @param cipherSuite cipher suite of the vendor's own TLS stack; https goes through the platform's TLS here
     * @param gmVersion   national-cipher TLS version; 0 for standard TLS (the only one supported here)
     * @throws SFException with the CURLCode value of the failure
     */
    public String requestStringWithURL(String url, Map<String, String> params, String method,
                                       String cipherSuite, long gmVersion) throws SFException {
        // Checked before anything is opened, so a nonzero version fails without any network
        // traffic.
        if (gmVersion != 0) {
            throw new SFException("GM TLS version not supported: " + gmVersion,
                    CURLCode.CURLE_SSL_CIPHER.intValue());
        }
        boolean post = "POST".equalsIgnoreCase(method);
        String form = encode(params);
        String target = url;
        if (!post && form.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + form;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and reads the status line; any status outside 200
            // to 299, such as 304 or 404, becomes CURLE_HTTP_RETURNED_ERROR.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new SFException("HTTP response code " + code,
                        CURLCode.CURLE_HTTP_RETURNED_ERROR.intValue());
            }
            return read(conn.getInputStream());
        } catch (SFException e) {
            throw e;
        } catch (MalformedURLException e) {
            throw new SFException(e.getMessage(), CURLCode.CURLE_URL_MALFORMAT.intValue());
        } catch (UnknownHostException e) {
            throw new SFException(e.getMessage(), CURLCode.CURLE_COULDNT_RESOLVE_HOST.intValue());
        } catch (SocketTimeoutException e) {
            throw new SFException(e.getMessage(), CURLCode.CURLE_OPERATION_TIMEDOUT.intValue());
        } catch (Exception e) {
            throw new SFException(String.valueOf(e.getMessage()), CURLCode.CURLE_COULDNT_CONNECT.intValue());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by '&', with each side URL-encoded as UTF-8. For example,
     * {a="x y", b=null} gives a=x+y&b=. A null map gives "", and the pair order follows the map's
     * iteration order.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Reads to end of stream in 4 KB chunks and decodes the collected bytes as UTF-8 only at the
     * end, so a multi-byte character split across chunks still decodes correctly. The stream is
     * closed even when a read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
