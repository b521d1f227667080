/*
 * Cordova plugins built on this class take one bridge action named execute, whose arguments are a
 * type string and a parameter object passed on to the subclass's abstract execute. At plugin start
 * it prepares a shared progress dialog on the UI thread, which subclasses show or hide by sending
 * message 1 or 0 to mHandler. It also offers JSON getters that fall back to defaults, and
 * shortcuts for building Result replies.
 */
package xsf.cordova.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.Result;

public abstract class BaseCordovaPlugin extends CordovaPlugin {

    public ProgressDialog progressDialog;


    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        initProgress( cordova.getActivity());
    }


    private void initProgress(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built asynchronously on the UI thread, so progressDialog can still
                // be null when early handler messages arrive; the null checks in mHandler cover
                // that.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("请稍后...");
                }
            }
        });

    }


    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both cases post to the activity's UI thread because the dialog must be touched
            // there; message 0 dismisses, 1 shows, and other codes are ignored.
            switch (msg.what) {
                case 0:
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    break;
                case 1:
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }

    };



    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("execute".equals(action)){
            boolean success = true;
            try{
                // Expects args as [type, parameters], for example ["open", {"id":1}]; a missing or
                // wrongly typed element throws and is caught below.
                String type = args.getString(0);

                JSONObject parameters = args.getJSONObject(1);
                execute(type,parameters,callbackContext);
            }
            catch (Exception e){
                // Any exception, including a JSONException from the subclass, turns into false,
                // which Cordova treats the same as an unknown action, as it does any action other
                // than execute.
                success = false;
                e.printStackTrace();
            }
            return success;
        }
       return false;
    }

    public abstract void execute(String type,JSONObject params,CallbackContext callbackContext) throws JSONException;


    public String getString(JSONObject params,String key,String defaultValue){
        // Null params, a missing key or a value of the wrong type all yield defaultValue, so
        // callers cannot tell an absent key from one equal to the default.
        if (params == null)
            return defaultValue;
        try{
            return params.getString(key);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return defaultValue;
    }
    public String getString(JSONObject params,String key){
        return  getString(params,key,null);
    }

    public int getInt(JSONObject params,String key,int defaultValue){
        if (params == null)
            return defaultValue;
        try{
            return params.getInt(key);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public boolean getBoolean(JSONObject params,String key,boolean defaultValue){
        if (params == null)
            return defaultValue;
        try{
            return params.getBoolean(key);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return defaultValue;
    }
    public int getInt(JSONObject params,String key){
        return  getInt(params,key,0);
    }

    public Result success(){
        return Result.me().success();
    }
    public Result success(Object obj){
        return Result.me().success(obj);
    }

    public Result error(){
        return Result.me().error();
    }

    public Result error(Object obj){
        return Result.me().error(obj);
    }

    protected void logTestMessage(String str){
    }
    protected void putJSONObjectData(JSONObject obj,String key,Object value){
        try {
            obj.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
