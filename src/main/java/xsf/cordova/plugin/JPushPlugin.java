/*
 * Binds or clears the push alias for the signed-in user. Both actions read a JSON object from the
 * first argument. "setJPushUserInfo" sets the alias to its userId and stores the id in
 * BoxApplication.USER_ID. "loginOut" deletes the alias and resets the app badge to 0 through two
 * badge helpers.
 */
package xsf.cordova.plugin;

import cn.jpush.android.api.JPushInterface;

import com.ue.asf.util.Log;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.receiver.JPushManager;
import com.ue.box.util.HMSBadgeUtil;
import com.ue.box.utils.JSONHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 推送插件
 */
public class JPushPlugin extends CordovaPlugin {

    /**
     * Passed as the sequence number to both setAlias and deleteAlias.
     */
    public int sequence = 1;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // This is read before the action is checked, so every action needs a first argument.
        JSONObject object = getJsonObject(args.get(0));
        String userId = JSONHelper.getString(object, "userId", "");
        if ("setJPushUserInfo".equals(action)) {
            Log.i("sdasdad", "绑定userId:" + userId + "------sequence:" + sequence);
            // An empty or missing userId leaves both the alias and USER_ID unchanged.
            if (StringHelper.isNotNullAndEmpty(userId)) {
                JPushInterface.setAlias(webView.getContext(), sequence, userId);
                BoxApplication.USER_ID = userId;
            }
        } else if ("loginOut".equals(action)) {
            Log.i("sdasdad", "解绑userId:" + sequence);
            JPushInterface.deleteAlias(webView.getContext(), sequence);// 解绑别名

            HMSBadgeUtil.addBadge(webView.getContext(), 0); //华为应用角标
            JPushManager.setBadgeNumber(webView.getContext(), 0);
        }

        // Returns true for any action; callbackContext is not used, so the page gets no reply.
        return true;
    }

    /**
     * A String argument is parsed and anything else is cast to JSONObject, so an argument of
     * another type fails the cast.
     */
    protected JSONObject getJsonObject(Object obj) throws JSONException {
        JSONObject jsonObject = null;
        if (obj instanceof String) {
            String json = (String) obj;
            jsonObject = new JSONObject(json);
        } else {
            jsonObject = (JSONObject) obj;
        }
        return jsonObject;
    }
}
