/*
 * Wraps the RrusfortSdk calls for login, logout, code, push list and cloud login so that each
 * outcome reaches the page through the single success method of RuforSdkLoginListener. The string
 * calls share stringCallback, which passes data on success and the message on failure; the push
 * list turns a failure into a JSON object. A UI-thread countdown reports through the same listener
 * type and keeps one timer in a static field.
 */
package com.ue.box.cydevio;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.rrusfort.sdk.RrusfortSdk;

import org.json.JSONObject;

/**
 * 登录/推送SDK封装：结果（成功数据或失败信息）都通过success回调给页面
 */
public class RrusfortSdkManager {

    public interface RuforSdkLoginListener<T> {
        void success(T result);
    }

    /**
     * Holds the running countdown so a new startCountDown can cancel it before replacing it; only
     * one runs at a time.
     */
    private static CountDownTimer countDownTimer;

    /**
     * 服务地址取自RrusfortSdk.SERVER_URL（可由配置文件设置）
     */
    public static void init(Context context) {
        RrusfortSdk.init(context, null);
    }

    public static void getUserToken(String userName, String password, final RuforSdkLoginListener<String> listener) {
        RrusfortSdk.login(userName, password, stringCallback(listener));
    }

    public static void onLogout(final RuforSdkLoginListener<String> listener) {
        RrusfortSdk.logout(stringCallback(listener));
    }

    public static void getCode(final RuforSdkLoginListener<String> listener) {
        RrusfortSdk.getCode(stringCallback(listener));
    }

    public static void getTokenPushList(final RuforSdkLoginListener<JSONObject> listener) {
        RrusfortSdk.getPushList(new RrusfortSdk.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.success(data);
            }

            @Override
            public void onFail(int code, String message) {
                JSONObject error = new JSONObject();
                try {
                    error.put("code", code);
                    error.put("message", message);
                } catch (Exception ignored) {
                }
                // Failures also arrive through success, so callers tell them apart by the code and
                // message keys.
                listener.success(error);
            }
        });
    }

    public static void setCloudLogin(String token, int type, final RuforSdkLoginListener<String> listener) {
        RrusfortSdk.setCloudLogin(token, type, stringCallback(listener));
    }

    /**
     * 倒计时：每秒回调剩余秒数，结束时回调"0"
     */
    public static void startCountDown(Activity activity, final int seconds, final RuforSdkLoginListener<String> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built and started on the UI thread so its ticks arrive there; seconds * 1000L
                // multiplies in long.
                countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up to whole seconds, e.g. 9995 ms left gives (9995 + 999) / 1000
                        // = 10.
                        listener.success(String.valueOf((millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                        listener.success("0");
                    }
                };
                countDownTimer.start();
            }
        });
    }

    private static RrusfortSdk.ResultCallback<String> stringCallback(final RuforSdkLoginListener<String> listener) {
        return new RrusfortSdk.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                listener.success(data);
            }

            @Override
            public void onFail(int code, String message) {
                // The error code is dropped and only the message is passed on, in the same slot as
                // success data.
                listener.success(message);
            }
        };
    }
}
