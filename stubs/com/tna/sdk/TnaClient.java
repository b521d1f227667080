// Stand-in for the TNA sign-in SDK (the client of the separate TNA sign-in app): only what TNAUtils
// needs. Login happens in the TNA app: startLogin opens it (action ACTION_LOGIN) and the app answers
// with the broadcast ACTION_LOGIN_RESULT carrying EXTRA_TOKEN and EXTRA_USER_INFO (no token = failed).
// The session token is kept in preferences; signatures are HMAC-SHA256 (hex) of each value keyed by it.
package com.tna.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TnaClient {
    public static final String ACTION_LOGIN = "com.tna.sdk.action.LOGIN";
    public static final String ACTION_LOGIN_RESULT = "com.tna.sdk.action.LOGIN_RESULT";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_INFO = "userInfo";
    private static final String PREFS = "tna_client";

    public interface LoginListener {
        void onLoginResult(boolean success);
    }

    private final Context context;

    public TnaClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(prefs().getString(EXTRA_TOKEN, null));
    }

    public String getUserInfo() {
        return prefs().getString(EXTRA_USER_INFO, "");
    }

    /**
     * Opens the TNA app's login; the listener gets its answer once.
     */
    public void startLogin(final LoginListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                String token = intent.getStringExtra(EXTRA_TOKEN);
                boolean success = !TextUtils.isEmpty(token);
                if (success) {
                    prefs().edit().putString(EXTRA_TOKEN, token)
                            .putString(EXTRA_USER_INFO, intent.getStringExtra(EXTRA_USER_INFO)).apply();
                }
                if (listener != null) {
                    listener.onLoginResult(success);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ACTION_LOGIN_RESULT));
        Intent login = new Intent(ACTION_LOGIN);
        login.putExtra("package", context.getPackageName());
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(login);
        } catch (Exception e) {
            context.unregisterReceiver(receiver);
            if (listener != null) {
                listener.onLoginResult(false);
            }
        }
    }

    public void logout() {
        prefs().edit().clear().apply();
    }

    /**
     * @return for each key of data, the signature of its value; empty when not logged in
     */
    public Bundle sign(Bundle data) {
        Bundle result = new Bundle();
        String token = prefs().getString(EXTRA_TOKEN, null);
        if (TextUtils.isEmpty(token) || data == null) {
            return result;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            for (String key : data.keySet()) {
                Object value = data.get(key);
                byte[] sig = mac.doFinal(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : sig) {
                    hex.append(String.format("%02x", b));
                }
                result.putString(key, hex.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
