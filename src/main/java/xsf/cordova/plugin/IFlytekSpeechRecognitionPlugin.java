/*
 * Runs speech recognition and returns the recognized text to the page. execute stores the web
 * view's context, then speechRecognition reads the UI type and moves to the UI thread. There it
 * asks for the microphone permission and, once granted, starts either the dialog or the direct
 * recognizer of the manager singleton. Each result or error is sent twice: through the Cordova
 * callback and to the page functions getWord or getWordError.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.IFlytek.IFlytekSpeechManager;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.ue.box.util.SystemUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 科大讯飞语音识别插件
 */
public class IFlytekSpeechRecognitionPlugin extends CordovaPlugin {

    /**
     * Reset on every execute call and later cast to Activity, so the web view's context must be an
     * Activity.
     */
    Context mContext;

    /**
     * @param action          说明是调用的native的那个方法
     * @param args
     * @param callbackContext 回调
     */
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        mContext = webView.getContext();
        if ("SpeechRecognition".equals(action)) {
            speechRecognition(args, callbackContext);
        }


        // Returns true for any action, so an unknown action is not reported as invalid and gets no
        // reply.
        return true;
    }


    /**
     * 语音输入
     * UIType:"IFlyUI," "IFlySDK"
     * {[
     * UIType:""
     * ]}
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    private void speechRecognition(CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        String type = "";
        // A missing first argument or "UIType" key is caught and leaves type empty, which selects
        // the direct recognizer.
        try {
            type = args.getJSONObject(0).getString("UIType");
        } catch (Exception E) {
            E.printStackTrace();
        }
        final String finalType = type;
        Activity activity = (Activity) mContext;
        // The permission request and the recognizer start both run on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Permissions permissions = Permissions.build(Manifest.permission.RECORD_AUDIO);
                SoulPermission.getInstance().checkAndRequestPermissions(permissions, new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        IFlytekSpeechManager.SpeechRecognizerListener speechRecognizerListener = new IFlytekSpeechManager.SpeechRecognizerListener() {
                            @Override
                            public void onSpeechRecognizer(String data) {
                                // A Cordova callback is finished by its first result, so if the
                                // listener fires again, only getWord on the page sees the later
                                // text.
                                callbackContext.success(data);
                                // 以 JS 字符串字面量传入, 防止内容中的引号破坏脚本
                                webView.loadUrl("javascript:getWord(" + JSONObject.quote(data) + ")");
                            }

                            @Override
                            public void onError(String message) {
                                callbackContext.error(message);
                                webView.loadUrl("javascript:getWordError(" + JSONObject.quote(message) + ")");
                            }
                        };

                        // Only the exact string "IFlyUI" shows the dialog; "IFlySDK" and anything
                        // else use the direct recognizer.
                        if ("IFlyUI".equals(finalType)) {
                            IFlytekSpeechManager.getInstance().showDialog(speechRecognizerListener);
                        } else {
                            IFlytekSpeechManager.getInstance().speechRecognition(speechRecognizerListener);
                        }
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        // On denial the user sees a toast and the callback gets an error, but
                        // getWordError is not called.
                        SystemUtils.showToast(mContext, "权限获取失败");
                        callbackContext.error("权限获取失败");
                    }
                });
            }
        });

    }

}
