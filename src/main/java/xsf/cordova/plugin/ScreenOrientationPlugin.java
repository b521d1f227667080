/*
 * Lets the web page fix the host activity's screen orientation through the "setting" action,
 * mapping the codes 0, 1 and 2 onto Android orientation constants before applying them.
 */
package xsf.cordova.plugin;

import android.content.pm.ActivityInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenOrientationPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if("setting".equals(action)){
            try {
                // The first argument must be a JSON object carrying an integer "orientation", e.g.
                // {"orientation":1}; a missing key or a value of the wrong type throws and lands
                // in the catch below.
                JSONObject v = args.getJSONObject(0);
                int orientation = v.getInt("orientation");
                // other values are passed through unchanged
                switch (orientation){
                    case 0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//竖屏显示
                        break;
                    case 1:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;//横屏显示
                        break;
                    case 2:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;//传感器自动根据用户动作旋转
                        break;
                }
                cordova.getActivity().setRequestedOrientation(orientation);
                return true;
            }catch (Exception e){
                e.printStackTrace();
                // Returning false, here or for an unrecognized action, makes Cordova answer with
                // its invalid-action error rather than with a message from this plugin.
                return false;
            }
        }else{
            return false;
        }
    }
}
