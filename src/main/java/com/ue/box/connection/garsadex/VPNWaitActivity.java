/*
 * Shows a loading screen while a VPN connection is attempted and, when setting is called after a
 * failure, a dialog offering to open VPN settings, retry through the shared connection manager, or
 * in one project log in on the internal network. The running instance is kept in a static field
 * from onCreate until onDestroy so other code can reach it through getInstance. The dialog cannot
 * be cancelled; pressing back twice within two seconds exits the application.
 */
package com.ue.box.connection.garsadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ue.asf.util.Log;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Project;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.util.SplashBagUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourcesUtils;

public class VPNWaitActivity extends BaseActivity {

    private String TAG = VPNWaitActivity.class.getSimpleName();

    /**
     * Null before onCreate and after onDestroy, so callers of getInstance must handle null.
     */
    private static VPNWaitActivity instance;
    public Dialog dialog = null;

    /**
     * Time of the last back press; starting at 0 makes the first press always show the exit hint.
     */
    private long TIME_PRESS_BACK = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_loading);
        int viewId = ResourcesUtils.getResourceId(this, "loading", "id");
        View view = findViewById(viewId);
        SplashBagUtils.setSplashBag(this, view);
    }


    public static VPNWaitActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        instance = null;
        super.onDestroy();
    }

    public void setting(final ConnectionListening listening) {
        // A new dialog is built only when none is showing, so repeated failure callbacks do not
        // stack dialogs.
        boolean isShowDialog = dialog != null && dialog.isShowing();
        if (dialog == null || !isShowDialog) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("VPN连接失败，请选择操作");
            alert.setPositiveButton("设置VPN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    VPNUtil.startVPNSetting(VPNWaitActivity.this, true);
                }

            });

            String vpnContinueStr = "继续连接";
            if (Project.PROJECT_ZHEJ_DX) {
                vpnContinueStr = "外网登录";
            }
            alert.setNegativeButton(vpnContinueStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Retries with the same listener passed to setting, so its callbacks follow
                    // the new attempt.
                    BoxApplication.connectionManager.reConnection(VPNWaitActivity.this, listening);
                }

            });

            if (Project.PROJECT_ZHEJ_DX) {
                alert.setNeutralButton("内网登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        VPNUtil.startCordovaActivity(VPNWaitActivity.this);
                    }

                });
            }

            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // A second press within 2000 ms exits; a later one shows the hint again
                        // and restarts the window.
                        if ((System.currentTimeMillis() - TIME_PRESS_BACK) > (2 * 1000)) {
                            Toast.makeText(VPNWaitActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                            TIME_PRESS_BACK = System.currentTimeMillis();
                        } else {

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            Activity instance = VPNWaitActivity.getInstance();
                            SystemUtils.exitApplication(instance);

                        }
                    }
                    // Returning true consumes every key, so no key reaches the dialog's default
                    // handling.
                    return true;
                }
            });

            alert.setCancelable(false);
            try {
                dialog = alert.show();
            } catch (Exception e) {

                // If the dialog cannot be shown, the VPN settings screen is opened instead so the
                // user still has a way forward.
                VPNUtil.startVPNSetting(this, true);
                Log.e(e);
            }
        }
    }

}
