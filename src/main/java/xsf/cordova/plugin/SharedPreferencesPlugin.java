/*
 * Bridges JavaScript calls to key-value storage in SharedPreferencesUtil: "save" writes every
 * entry of a JSON object, "get" reads one key as a string, and "clear" wipes the store. Each
 * action posts its work to the UI thread and answers through the callback from there, so execute
 * returns before the result is delivered.
 */
package xsf.cordova.plugin;

import android.app.Activity;

import com.ue.asf.util.StringHelper;
import com.ue.box.util.SharedPreferencesUtil;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesPlugin extends CordovaPlugin {
    /**
     * Both fields are reassigned on every execute call; the posted runnables read the method's own
     * callbackContext parameter, which shadows this field.
     */
    CallbackContext callbackContext;
    Activity activity;

    @Override
    public boolean execute(String method, JSONArray data, CallbackContext callbackContext)throws JSONException {
        this.callbackContext = callbackContext;
        this.activity = cordova.getActivity();
        if("save".equals(method)){
            // The first argument is JSON text, not an object, e.g. "{\"a\":1}"; malformed text
            // throws JSONException out of execute before anything is posted.
            final JSONObject parms = new JSONObject(data.getString(0));
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null != parms){
                        try {
                            Iterator<String> parmKeys = parms.keys();
                            while (parmKeys.hasNext()){
                                String key = parmKeys.next();
                                Object value = parms.get(key);
                                // Each value keeps the type JSONObject gives it, such as a String,
                                // a number or a Boolean, so putData receives that type rather than
                                // a string.
                                SharedPreferencesUtil.putData(key, value);
                            }
                            callbackContext.success();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
        }else if("get".equals(method)){
            final String key = data.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(StringHelper.isNotNullAndEmpty(key)){
                        try {
                            // A missing key falls back to the empty string; a stored value that is
                            // not a String fails the cast, and that exception is reported through
                            // error.
                            Object value = SharedPreferencesUtil.getData(key,"");
                            callbackContext.success((String) value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
        }else if("clear".equals(method)){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesUtil.clearData();
                    callbackContext.success();
                }
            });
        }
        return true;
    }
}
