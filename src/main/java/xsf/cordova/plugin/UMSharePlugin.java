/*
 * Accepts a share request as JSON text in the first argument, pulls out its "type", "platform",
 * "title" and "content" strings, and hands them to share on the UI thread.
 */
package xsf.cordova.plugin;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class UMSharePlugin extends CordovaPlugin {

    public static  void initUM(Context context){
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        try{
            String param = args.getString(0);
            JSONObject object = new JSONObject(param);
            // All four keys are required: getString throws for a missing one, so nothing is posted
            // and the exception message goes back through error.
            final String type = object.getString("type");
            final String platformStr = object.getString("platform");
            final String title = object.getString("title");
            final String content = object.getString("content");
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The "content" value is passed into share's url parameter.
                    UMSharePlugin.this.share(type,platformStr,title,content);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
        return true;
    }


    private void share(String type, String platformStr, String title, String url){
    }
}
