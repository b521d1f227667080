/*
 * Performs single sign-on by two routes. EmmLogin stores the activity and callback in static
 * fields and runs ssoAuthTask on TaskPoolExecutor. The task's doing step asks a content provider
 * for login data, and its update step parses that data, storing sso_token in BoxApplication.TOKEN
 * and invoking the callback, or showing the error as a toast. ZZYLogin instead reads a user name
 * from UuSafeLoginManager into BoxApplication.LOGIN_NAME and finishes the activity when none is
 * found. Because the fields are static, each EmmLogin call replaces the activity and callback seen
 * by a task already running.
 */
package com.ue.box.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler.Callback;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.SystemUtils;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.UuSafeLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOLoginUtil {
    private static Activity sActivity;
    private static Callback mCallback;
    public static final String CALL_METHOD_GET_SSO_DATA = "get_sso_data";
    public static final String SSO_AUTH_DATA = "sso_auth_data";
    /**
     * A single TaskItem instance serves every EmmLogin call. Its bundle field carries the
     * provider's answer from doing to update.
     */
    private static TaskItem ssoAuthTask = new TaskItem() {
        Bundle bundle = null;

        @Override
        public void doing() {
            ContentResolver contentResolver = sActivity.getContentResolver();
            String authority = "content://com.mobile.emm.portal";
            Uri CONTENT_URI = Uri.parse(authority);
            // Calls the provider method get_sso_data, passing this app's package name as the
            // argument. The returned Bundle may be null, which update reports as a toast.
            bundle = contentResolver.call(CONTENT_URI, CALL_METHOD_GET_SSO_DATA, BoxApplication.PACKAGE_NAME, null);
            LogUtil.printLog("sso_login_result:" + bundle);
            // The result object is left null because update reads the bundle field instead.
            setResult(null);
        }

        @Override
        public void update(Result result) {
            if (bundle != null) {
                // The bundle holds JSON text under sso_auth_data; missing or empty text is
                // reported rather than parsed.
                String sso_auth_data = bundle.getString(SSO_AUTH_DATA);
                if (StringHelper.isNotNullAndEmpty(sso_auth_data)) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(sso_auth_data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SystemUtils.showToastOnUIThread(sActivity, "解析数据出错");
                        return;
                    }
                    // The token defaults to empty so a missing key counts as failure. err_msg
                    // defaults to the literal "err_msg", so the failure toast is never blank.
                    String sso_token = JSONHelper.getString(object, "sso_token", "");
                    String err_msg = JSONHelper.getString(object, "err_msg", "err_msg");
                    if (StringHelper.isNotNullAndEmpty(sso_token)) {
                        BoxApplication.TOKEN = sso_token;
                        if (mCallback != null) {
                            mCallback.handleMessage(null);
                        }
                    } else {
                        SystemUtils.showToastOnUIThread(sActivity, "" + err_msg);
                    }
                } else {
                    SystemUtils.showToastOnUIThread(sActivity, "sso_auth_data为空，请联系系统管理员");
                }
            } else {
                SystemUtils.showToastOnUIThread(sActivity, "获取bundle为空，请联系系统管理员");

            }
        }
    };

    public static void EmmLogin(Activity activity, Callback callback) {
        sActivity = activity;
        mCallback = callback;
        TaskPoolExecutor.getInstance().execute(ssoAuthTask);
    }

    /**
     * Returns true after storing the name. On false the activity has already been finished, so the
     * caller should stop its own flow.
     */
    public static boolean ZZYLogin(Activity activity) {
        UuSafeLoginManager uuSafeLoginManager = UuSafeLoginManager.getInstance();
        String name = uuSafeLoginManager.getName(activity);
        if (StringHelper.isNotNullAndEmpty(name)) {
            BoxApplication.LOGIN_NAME = name;
            return true;
        }
        SystemUtils.showToastOnUIThread(activity, "单点登录获取失败");
        activity.finish();
        return false;
    }
}
