/*
 * Hands phone calls, SMS and web links to other apps through intents. The first argument is the
 * number or URL. "telto" places a call, after the CALL_PHONE permission on Android 6+. "smsto"
 * opens an SMS composer with an optional body from the second argument, and "browserto" views the
 * URL. The page gets success as soon as execute finishes, not when the user acts.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description: 调用原生关联应用
 * 1.拨打电话
 * 2.发送短信
 * 3.浏览网页
 */
public class MobilePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        final Activity activity = cordova.getActivity();

        // With no arguments nothing is launched, but success is still sent.
        if (args != null && args.length() > 0) {

            final String parameter = args.getString(0);

            if ("telto".equals(action)) {
                // From API 23 CALL_PHONE must be granted at run time; below that it is granted at
                // install, so the call can start directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android6.0以上权限监听
                    Permissions permissions = Permissions.build(Manifest.permission.CALL_PHONE);
                    SoulPermission.getInstance().checkAndRequestPermissions(permissions, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parameter));
                            activity.startActivity(intent);
                        }

                        // A refusal does nothing and sends no error, since success has already
                        // been sent.
                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {

                        }
                    });

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parameter));
                    activity.startActivity(intent);
                }


            } else if ("smsto".equals(action)) {
                Uri uri = Uri.parse("smsto:" + parameter);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The second argument is optional; when present it is put in the "sms_body" extra.
                if (args.length() > 1) {
                    String smsBody = args.getString(1);
                    intent.putExtra("sms_body", smsBody);
                }

                activity.startActivity(intent);

            } else if ("browserto".equals(action)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(parameter);
                intent.setData(content_url);
                activity.startActivity(intent);
            }

        }

        // Sent for every action, including unknown ones, and before any permission result.
        callbackContext.success();

        return true;
    }

    /**
     * Only passes the result on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
