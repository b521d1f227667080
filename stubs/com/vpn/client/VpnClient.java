// Stand-in for the vendor VPN client libraries behind the Topsec, SPVPN and Hillstone managers (not available).
// A plain client of the VPN gateway: login POSTs the user name and password to http://<host>/login and reports
// what the gateway answers (HTTP 200 = connected); it never reports success without asking.
package com.vpn.client;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VpnClient {
    /** The login was accepted by the gateway. */
    public static final int RESULT_OK = 0;
    /** The gateway could not be reached. */
    public static final int RESULT_UNREACHABLE = -1;

    public interface ResultListener {
        /** Called on the main thread; code is RESULT_OK, RESULT_UNREACHABLE or the HTTP status. */
        void onResult(int code);
    }

    private final String host;

    public VpnClient(String host) {
        this.host = host;
    }

    public void login(final String user, final String password, final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = post(user, password);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(code);
                    }
                });
            }
        }).start();
    }

    private int post(String user, String password) {
        HttpURLConnection conn = null;
        try {
            String base = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
            conn = (HttpURLConnection) new URL(base + "/login").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "username=" + URLEncoder.encode(user == null ? "" : user, "UTF-8")
                    + "&password=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            return status == HttpURLConnection.HTTP_OK ? RESULT_OK : status;
        } catch (Exception e) {
            return RESULT_UNREACHABLE;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
