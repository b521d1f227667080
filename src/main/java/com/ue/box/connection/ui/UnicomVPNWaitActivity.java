/*
 * Starts a VPN connection through BoxApplication.connectionManager on create and waits. Status
 * updates from the ConnectionListening are moved to the UI thread and handled by
 * onConnectionResult, which sets VPNUtil.REQUESTCODE_VPN on status 1, RESULT_CANCELED otherwise,
 * and finishes.
 */
package com.ue.box.connection.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.util.SplashBagUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

/**
 * 联通SIM卡VPN连接等待界面：连接成功后以REQUESTCODE_VPN作为结果码返回
 */
public class UnicomVPNWaitActivity extends BaseActivity {

    /**
     * Lets only the first reported status end the screen; later updates, such as a disconnect
     * after success, are ignored.
     */
    private boolean finished = false;

    private final ConnectionListening listening = new ConnectionListening() {
        @Override
        public boolean connection(final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionResult(status);
                }
            });
            // The returned flag reports success, status 1, to the caller of connection; the UI
            // handling runs later.
            return status == 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_loading);
        SplashBagUtils.setSplashBag(this, findViewById(R.id.loading));
        if (BoxApplication.connectionManager != null) {
            BoxApplication.connectionManager.connection(this, listening);
        } else {
            // With no manager configured the screen fails at once, showing the failure toast and
            // returning RESULT_CANCELED.
            onConnectionResult(-1);
        }
    }

    private void onConnectionResult(int status) {
        if (finished) {
            return;
        }
        finished = true;
        if (status == 1) {
            setResult(VPNUtil.REQUESTCODE_VPN);
        } else {
            SystemUtils.showToast(this, R.string.vpn_connect_failed);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
