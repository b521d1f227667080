/*
 * Opens a URI given by the web page in whichever installed app handles it, by firing an
 * ACTION_VIEW intent from the UI thread.
 */
package xsf.cordova.plugin;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class YOZOPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        try{
            String param = args.getString(0);
            JSONObject object = new JSONObject(param);
            String uri = object.getString("uri");
            open(uri);
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    private void open(final String uri){
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    cordova.getActivity().startActivity(intent);
                }catch (Exception E){
                    E.printStackTrace();
                }
            }
        });
    }
}
