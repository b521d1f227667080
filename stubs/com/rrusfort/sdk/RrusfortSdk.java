// Stand-in for the Rrusfort login/push SDK (not available). A plain client of the sign-in service:
// every call asks the server at SERVER_URL over HTTP and reports what it answers.
package com.rrusfort.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RrusfortSdk {

    /** The sign-in service's base address (a setting). */
    public static String SERVER_URL = "";

    private static String token;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFail(int code, String message);
    }

    public static void init(Context context, String serverUrl) {
        if (serverUrl != null && serverUrl.length() > 0) {
            SERVER_URL = serverUrl;
        }
    }

    public static String getToken() {
        return token;
    }

    public static void login(final String userName, final String password, final ResultCallback<String> callback) {
        call("login", "userName=" + enc(userName) + "&password=" + enc(password), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                token = data.optString("data", "");
                callback.onSuccess(token);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    public static void logout(final ResultCallback<String> callback) {
        call("logout", "token=" + enc(token), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                token = null;
                callback.onSuccess(data.optString("data", ""));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }

    public static void getCode(final ResultCallback<String> callback) {
        call("code", "token=" + enc(token), stringData(callback));
    }

    public static void getPushList(final ResultCallback<JSONObject> callback) {
        call("pushList", "token=" + enc(token), callback);
    }

    public static void setCloudLogin(String cloudToken, int type, final ResultCallback<String> callback) {
        call("cloudLogin", "token=" + enc(cloudToken) + "&type=" + type, stringData(callback));
    }

    private static ResultCallback<JSONObject> stringData(final ResultCallback<String> callback) {
        return new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data.optString("data", ""));
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        };
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** POSTs the form to SERVER_URL/path; code 0 in the JSON answer is success. */
    private static void call(final String path, final String form, final ResultCallback<JSONObject> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                JSONObject json = null;
                HttpURLConnection conn = null;
                try {
                    String base = SERVER_URL.endsWith("/") ? SERVER_URL : SERVER_URL + "/";
                    conn = (HttpURLConnection) new URL(base + path).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    int http = conn.getResponseCode();
                    InputStream in = http < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) != -1) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                    }
                    if (http != 200) {
                        code = http;
                        message = "HTTP " + http;
                    } else {
                        json = new JSONObject(buf.toString("UTF-8"));
                        code = json.optInt("code", -1);
                        message = json.optString("message", "");
                    }
                } catch (Exception e) {
                    code = -1;
                    message = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int fCode = code;
                final String fMessage = message;
                final JSONObject fJson = json;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 0) {
                            callback.onSuccess(fJson);
                        } else {
                            callback.onFail(fCode, fMessage);
                        }
                    }
                });
            }
        }).start();
    }
}
