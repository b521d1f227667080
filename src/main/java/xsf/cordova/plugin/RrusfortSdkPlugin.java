/*
 * Forwards page calls to static methods of a login SDK manager. Each action passes its parameters
 * and a listener whose success result goes straight to callbackContext.success, so the reply
 * arrives whenever the manager calls back. getToken, setCloudLogin and startCountDown read a JSON
 * string from the first argument; the other actions take none.
 */
package xsf.cordova.plugin;

import com.ue.box.cydevio.RrusfortSdkManager;
import com.ue.box.utils.JSONHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class RrusfortSdkPlugin extends CordovaPlugin {
    private int sequence = 1;

    /**
     * @param action          说明是调用的native的那个方法
     * @param args
     * @param callbackContext 回调
     */
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {

        if ("getToken".equals(action)) {

            // args.get(0) is cast to String, so the first argument must be a JSON string, not an
            // object. A missing userName or password becomes "".
            String json = (String) args.get(0);
            JSONObject jsonObject = new JSONObject(json);
            String userName = JSONHelper.getString(jsonObject, "userName", "");
            String password = JSONHelper.getString(jsonObject, "password", "");

            // Only success is implemented in these listeners, so this code sends no reply when the
            // manager fails.
            RrusfortSdkManager.getUserToken(userName, password, new RrusfortSdkManager.RuforSdkLoginListener<String>() {
                @Override
                public void success(String result) {
                    callbackContext.success(result);
                }
            });
        } else if ("onLogout".equals(action)) { // 退出登录

            RrusfortSdkManager.onLogout(new RrusfortSdkManager.RuforSdkLoginListener<String>() {
                @Override
                public void success(String result) {
                    callbackContext.success(result);
                }
            });

        } else if ("getCode".equals(action)) {

            RrusfortSdkManager.getCode(new RrusfortSdkManager.RuforSdkLoginListener<String>() {
                @Override
                public void success(String result) {
                    callbackContext.success(result);
                }
            });

        } else if ("getPushList".equals(action)) { //获取推送列表

            RrusfortSdkManager.getTokenPushList(new RrusfortSdkManager.RuforSdkLoginListener<JSONObject>() {
                @Override
                public void success(JSONObject result) {
                    callbackContext.success(result.toString());  //需要传递数据类型为String
                }
            });

        } else if ("setCloudLogin".equals(action)) {

            String json = (String) args.get(0);
            JSONObject jsonObject = new JSONObject(json);
            String token = JSONHelper.getString(jsonObject, "token", "");
            // A missing "token" becomes "" and a missing "type" becomes 2.
            int type = JSONHelper.getInt(jsonObject, "type", 2);

            RrusfortSdkManager.setCloudLogin(token, type, new RrusfortSdkManager.RuforSdkLoginListener<String>() {
                @Override
                public void success(String result) {
                    callbackContext.success(result);
                }
            });

        } else if ("startCountDown".equals(action)) {

            String json = (String) args.get(0);
            JSONObject jsonObject = new JSONObject(json);
            // A missing "time" becomes 0.
            int time = JSONHelper.getInt(jsonObject, "time", 0);

            RrusfortSdkManager.startCountDown(cordova.getActivity(), time, new RrusfortSdkManager.RuforSdkLoginListener<String>() {
                @Override
                public void success(String result) {
                    // the manager answers every second; the page is answered once, when the count reaches 0
                    if ("0".equals(result)) callbackContext.success(result);
                }
            });
        }

        // Returns true for any action; an unknown action gets no reply.
        return true;
    }


}
