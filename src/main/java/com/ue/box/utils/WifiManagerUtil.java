package com.ue.box.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ue.box.app.BoxApplication;

public class WifiManagerUtil {
    /**
     * Shows or hides one non-cancelable app-wide dialog, kept in BoxApplication.wifiAlert, that
     * says Wi-Fi access to the app is forbidden. Each call dismisses any earlier dialog and builds
     * a new one. It is shown only when type is "show" and the given activity is at the top of the
     * running task; otherwise the new dialog is dismissed at once.
     */
    public static void showWifiDialog(final Activity context, String type) {
        if (BoxApplication.wifiAlert != null) {
            BoxApplication.wifiAlert.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("禁止使用wifi网络访问APP");
        builder.setCancelable(false);
        // The button listener is set to null here and attached to the Button view once the dialog
        // is shown. This way a tap opens the Wi-Fi picker without the dialog's default dismiss, so
        // the warning stays up.
        builder.setNegativeButton("去设置", null);
        BoxApplication.wifiAlert = builder.create();
        BoxApplication.wifiAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negative = BoxApplication.wifiAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        context.startActivity(intent);
                    }
                });

            }
        });
        if (type.equals("show") && isTopActivity(context)) {

            BoxApplication.wifiAlert.show();
        } else {

            BoxApplication.wifiAlert.dismiss();
        }

    }


    /**
     * Matches by substring on class names, so an activity whose name merely contains this one's
     * also counts. For example, a top activity named MainActivity2 matches MainActivity.
     */
    private static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName().contains(activity.getComponentName().getClassName());

    }
}
