/*
 * Form screen that changes the VPN password through GarsadexAuthManager. submit checks the three
 * fields on the UI thread, calls changePassword on a new thread and posts the result back to
 * onChangeResult on the UI thread. On success it updates Constants.VPN_PASSWORD and, when the
 * stored VPN entity has saving enabled, its encrypted password, then returns RESULT_OK; on failure
 * the screen stays open and shows the gateway message or a default text.
 */
package com.ue.box.connection.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.ssl.ChangePasswordResult;
import com.garsadex.ssl.GarsadexAuthManager;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.VPNDAO;
import com.ue.box.connection.garsadex.VPNEntity;
import com.ue.box.util.AESUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

/**
 * 修改VPN密码：通过VPN网关修改，成功后更新保存的密码并返回RESULT_OK
 */
public class VPNChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_vpn_change_password);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.vpn_change_password_title);
        oldPasswordEditText = (EditText) findViewById(R.id.vpn_old_password);
        newPasswordEditText = (EditText) findViewById(R.id.vpn_new_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.vpn_confirm_password);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.action_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back returns RESULT_CANCELED explicitly, so the caller can tell it apart from a
        // successful change.
        if (v.getId() == R.id.back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.action_edit) {
            submit();
        }
    }

    private void submit() {
        final String oldPassword = oldPasswordEditText.getText().toString();
        final String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        // getText().toString() does not yield null here, so this catches empty fields; the confirm
        // field is checked only by equality below, e.g. new "abc" with confirm "" fails as not
        // matching.
        if (StringHelper.isNullOrEmpty(oldPassword) || StringHelper.isNullOrEmpty(newPassword)) {
            SystemUtils.showToast(this, R.string.vpn_tip_please_input_password);
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            SystemUtils.showToast(this, R.string.vpn_tip_password_not_same);
            return;
        }
        // The gateway call may block on the network, so it runs on a fresh thread and only the UI
        // update returns to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ChangePasswordResult result = GarsadexAuthManager.getInstance().changePassword(oldPassword, newPassword);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onChangeResult(result, newPassword);
                    }
                });
            }
        }).start();
    }

    private void onChangeResult(ChangePasswordResult result, String newPassword) {
        // A null result counts as failure, the same as isSuccess false.
        if (result != null && result.isSuccess) {
            Constants.VPN_PASSWORD = newPassword;
            VPNDAO dao = new VPNDAO(this);
            VPNEntity entity = dao.getVpnEntity();
            // The stored password is replaced only when saving settings is enabled, and it is kept
            // as AESUtils ciphertext, not plain text.
            if (entity.isSaveSetting()) {
                entity.setPassword(AESUtils.encrypt(newPassword));
                dao.saveVPN(entity);
            }
            SystemUtils.showToast(this, R.string.vpn_change_password_success);
            setResult(RESULT_OK);
            finish();
        } else {
            // Prefers the gateway resultStr; a null result or an empty message falls back to
            // vpn_change_password_failed.
            String message = result == null ? null : result.resultStr;
            SystemUtils.showToast(this, StringHelper.isNullOrEmpty(message)
                    ? getString(R.string.vpn_change_password_failed) : message);
        }
    }
}
