/*
 * Dispatches login-related Cordova actions. Some are answered at once from stored values; others
 * launch an external signing app, a CA login screen or a mobile agent and answer later. The
 * callback and activity are kept in static fields, and the host Activity must forward its
 * onActivityResult here so that request code 147 or 148 completes the stored callback. onDestory
 * clears the activity and tears down the agent.
 */
package xsf.util;

import android.app.Activity;
import android.content.Intent;

import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.JSONHelper;
import com.ue.oa.baoshan.BaoshanCaLoginActivity;
import com.ue.oa.baoshan.WebUtil;
import com.ue.oa.config.Feature;
import com.ue.oa.util.UUMbsAgentManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeLoginUtil {

    /**
     * onActivityResult uses these to tell the signing-app result from the CA login screen result,
     * so they must not clash with other request codes the host activity uses.
     */
    public static final int SIGN_REQUEST_CODE = 147;
    public static final int BSCALOGIN_REQUEST_CODE = 148;

    /**
     * These hold the latest execute call's values; a later execute overwrites them, so only the
     * most recent pending result can be delivered.
     */
    private static CallbackContext mCallbackContext;
    private static Activity mActivity;


    /**
     * @param activity 当前界面
     * @param action   安全方式
     * @param args     参数
     * @param cb       回调
     */
    public static void execute(final Activity activity, String action, JSONArray args, final CallbackContext cb) throws JSONException {
        // Stored for every action, even those answered at once, because onActivityResult has no
        // other way to reach the callback.
        mCallbackContext = cb;
        mActivity = activity;
        // An action that matches no branch falls through, and the callback is never answered.
        if (action.equals("UUMbsLogin")) {
            // Agent initialisation is posted to the UI thread; the callback is answered later from
            // the agent's result.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uumbsLogin(activity, cb);
                }
            });
        } else if (action.equals("UuSafeLogin")) {
            // 易登号
            cb.success(BoxApplication.LOGIN_NAME);
        } else if (action.equals("UuSafeLoginMode")) {
            // 易登号身份鉴别方式
            cb.success(Feature.FEATURE_STHJB_LOGIN + "");
        } else if (action.equals("ssoAuthLogin")) {
            cb.success(BoxApplication.TOKEN);
        } else if ("anHuiLogin".equals(action)) {
            // args[0] must be a JSON string, for example {"username":"u1","sign_mode":1}; a
            // non-string element throws ClassCastException.
            String data = (String) args.get(0);
            JSONObject json = new JSONObject(data);
            String signData = JSONHelper.getString(json, "username");
            int signMode = JSONHelper.getInt(json, "sign_mode");
            // An implicit intent for an external certificate app; if no app handles it,
            // startActivityForResult throws ActivityNotFoundException to the caller.
            Intent intent = new Intent("cn.com.infosec.mobilecert.sign");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("sign_data", signData);
            intent.putExtra("sign_mode", signMode);
            activity.startActivityForResult(intent, SIGN_REQUEST_CODE);
        } else if ("bsCaLogin".equals(action)) {
            String certId = (String) SharedPreferencesUtil.getData("baoshan_cert", "");
            // With a saved certificate id, the certificate login runs directly; without one, the
            // user goes through BaoshanCaLoginActivity and the result returns through request code
            // 148.
            if (StringHelper.isNotNullAndEmpty(certId)) {
                WebUtil webUtil = new WebUtil(activity, new WebUtil.LoginResultCallback() {
                    @Override
                    public void loginResult(boolean isSuccess) {
                        JSONObject jsonObject = new JSONObject();
                        JSONHelper.put(jsonObject, "result", isSuccess);
                        // Success and failure both go through cb.success as a string such as
                        // {"result":false}; cb.error is not used on this path.
                        cb.success(jsonObject.toString());
                    }
                });
                webUtil.certLogin();
            } else {
                Intent intent = new Intent(activity, BaoshanCaLoginActivity.class);
                activity.startActivityForResult(intent, BSCALOGIN_REQUEST_CODE);
            }
        }
    }

    private static void uumbsLogin(final Activity activity, final CallbackContext cb) {
        UUMbsAgentManager.init(activity, new UUMbsAgentManager.ResultCallback() {
            @Override
            public void result(boolean isSuccess, String data) {
                JSONObject json = new JSONObject();
                JSONHelper.put(json, "result", isSuccess);
                // The JS side tells the outcomes apart by "result", for example
                // {"result":false,"message":"mbs登录失败,code=12"}.
                if (isSuccess) {
                    JSONHelper.put(json, "token", data);
                    JSONHelper.put(json, "message", "token获取成功");
                } else {
                    JSONHelper.put(json, "message", "mbs登录失败,code=" + data);
                }
                cb.success(json.toString());
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //Activity的onActivityResult函数中，获取返回结果
        if (requestCode == SIGN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //包含签名结果和用户用户
                String signText = intent.getStringExtra("signText");
                String userName = intent.getStringExtra("userName");
                // Both extras must be non-empty; a RESULT_OK with either one missing still counts
                // as a failed login.
                if (StringHelper.isNullOrEmpty(signText) || StringHelper.isNullOrEmpty(userName)) {
                    SystemUtils.showToastOnUIThread(mActivity, "登录失败");
                    mCallbackContext.error("登录失败");
                } else {
                    SystemUtils.showToastOnUIThread(mActivity, "登录成功");
                    mCallbackContext.success(userName);
                }
            } else {
                // Any non-OK result from the signing app, including the user backing out, is
                // reported as a cancel.
                mCallbackContext.error("取消登录");
            }
        } else if (requestCode == BSCALOGIN_REQUEST_CODE) {
            // A result other than RESULT_OK means the screen was left without a login.
            if (resultCode == Activity.RESULT_OK) {
                // A missing RESULT extra reads as false, so the callback receives
                // {"result":false}.
                boolean result = intent.getBooleanExtra("RESULT", false);
                JSONObject jsonObject = new JSONObject();
                JSONHelper.put(jsonObject, "result", result);
                mCallbackContext.success(jsonObject.toString());
            } else {
                mCallbackContext.error("取消登录");
            }
        }
    }

    public static void onDestory() {
        // Only the activity is cleared; mCallbackContext stays set until the next execute.
        mActivity = null;
        UUMbsAgentManager.destroy();
    }

}
