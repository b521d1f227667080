/*
 * Opens one specific installed app for the user, or sends them to a download page. The action is
 * not checked: the first argument must be a JSON string with "url" and "keyvalue". On the UI
 * thread, if the package is installed, its launch intent starts with the account and type as
 * extras. Otherwise the url is opened with a VIEW intent.
 */
package xsf.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 网校
 */
public class NetSchoolPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {


        // Parse failures such as a missing key are caught and reported through error; when the
        // work goes ahead, no reply is sent.
        try {
            String param = args.getString(0);
            JSONObject object = new JSONObject(param);
            final String downUrl = object.getString("url");
            final String userName = object.getString("keyvalue");
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PackageManager packageManager = cordova.getActivity().getPackageManager();
                    if(checkAppInstall(packageManager)){
                        // ACCOUNT carries the "keyvalue" value, and TYPE is always "1".
                        Intent intent =packageManager.getLaunchIntentForPackage("com.dsfa.centralnet.compound");
                        Bundle mBundle = new Bundle();
                        mBundle.putString("ACCOUNT", userName);
                        mBundle.putString("TYPE", "1");
                        intent.putExtras(mBundle);
                        cordova.getActivity().startActivity(intent);
                    }else{
                        toDownPage(cordova.getActivity(), downUrl);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }

        // Returns true for any action, because the action is never read.
        return true;
    }
    // 检测网校应用是否已安装

    private boolean checkAppInstall(PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; the
        // catch leaves packageInfo null, which yields false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.dsfa.centralnet.compound", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo==null){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Lets the system choose which app views the download url.
     */
    private void toDownPage(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri weibo_url = Uri.parse(url);
        intent.setData(weibo_url);
        context.startActivity(intent);
    }

}
