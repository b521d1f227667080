/*
 * Shows a VPN sign-in form, fills it from launch extras or saved preferences, asks for runtime
 * permissions, then hands the typed credentials to the application's connection manager. onCreate
 * reads the extras and builds the view, and initView ends by calling checkPermissions. Once
 * permissions are granted, control goes to loginIfAsked. It logs in if the button set
 * loginRequest, or if the saved auto-login flag is on and no toast message came in. login saves or
 * clears the credentials, copies them into Constants and starts the connection. The listener's
 * result then either opens SplashActivity or returns RESULT_OK to the caller.
 */
package com.ue.box.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.util.DeviceUtils;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

/**
 * vpn登陆
 */
public class VPNLoginActivity extends AppCompatActivity {
    public static final String VPN_UN = "VPN_UN";// vpn用户名
    public static final String VPN_PD = "VPN_PD";// vpn登陆密码
    public static final String VPN_AUTH_LOGIN = "VPN_AUTH_LOGIN";// 是否自动登陆
    private Button btn_login;
    /**
     * 当前vpn登陆页实例
     */
    private static Activity instance;
    /**
     * 是否保存的复选框
     */
    private CheckBox mCkSaveOrNot;
    /**
     * 是否自动登陆的复选框
     */
    private CheckBox mAuthLogin;
    /**
     * vpn登陆的用户名
     */
    private EditText userName;
    /**
     * vpn登陆的密码
     */
    private EditText password;
    private ProgressDialog mProgressDialog;
    /**
     * 由SplashActivity打开传递过来的提示信息
     */
    private String mToast_message;
    /**
     * 由SplashActivity打开传递过来的用户名，不需要再输到登陆页面
     */
    private String mCurrent_username;
    private Activity mActivity;
    /**
     * 手动点击了登陆
     */
    private boolean loginRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_vpn_login);
        // Set before initView, so getInstance already returns this activity while the view is
        // built; nothing in this class resets it afterwards.
        instance = this;
        mActivity = this;
        // initParam must run before initView, because initView reads mToast_message and
        // mCurrent_username to choose the prefill and whether to show a toast.
        initParam();
        initView();
    }


    public static Activity getInstance() {
        return instance;
    }

    private void initParam() {
        mToast_message = getIntent().getStringExtra("TOAST_MESSAGE");
        mCurrent_username = getIntent().getStringExtra("CURRENT_USERNAME");
    }

    private void initView() {
        // Both values default to empty strings, so "never saved" and "save unchecked at last
        // login" look the same to the prefill check below.
        final String userName_L = (String) SharedPreferencesUtil.getData(VPN_UN, "");
        final String password_L = (String) SharedPreferencesUtil.getData(VPN_PD, "");
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        btn_login = (Button) findViewById(R.id.btn_login);
        mCkSaveOrNot = (CheckBox) findViewById(R.id.ck_save_or_not);
        mAuthLogin = (CheckBox) findViewById(R.id.auth_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the login as manual, so loginIfAsked logs in whatever the toast message or
                // auto-login setting; the permission check runs again on every click before login.
                loginRequest = true;
                checkPermissions();
            }
        });
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在登录请稍后...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // A username passed in the intent wins over the saved one; in that case the password stays
        // empty and the save box stays unchecked, so the user has to type the password.
        if (StringHelper.isNotNullAndEmpty(mCurrent_username)) {
            userName.setText(mCurrent_username);
        } else {
            // login writes empty strings when the save box is unchecked, so a non-empty saved name
            // means the box was checked last time and is checked again here.
            if (StringHelper.isNotNullAndEmpty(userName_L)) {
                mCkSaveOrNot.setChecked(true);
                userName.setText(userName_L);
                password.setText(password_L);
            }
        }
        // The auto-login checkbox mirrors the saved flag, which defaults to false when it was
        // never written.
        boolean vpn_auth_login = (boolean) SharedPreferencesUtil.getData(VPN_AUTH_LOGIN, false);
        if (vpn_auth_login) {
            mAuthLogin.setChecked(true);
        } else {
            mAuthLogin.setChecked(false);
        }
        if (StringHelper.isNotNullAndEmpty(mToast_message)) {
            SystemUtils.showToast(this, mToast_message);
        }
        // Runs the permission flow on every start; loginRequest is still false here, so a granted
        // check can only lead to auto-login.
        checkPermissions();
    }


    /**
     * 向用户申请权限
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] reqPermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.RECORD_AUDIO
            };
            // When the device cannot place calls, CALL_PHONE is left out and only the other three
            // permissions are requested.
            if (!DeviceUtils.isCallPhoneAvailable(this)) {
                reqPermissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO
                };
            }
            Permissions permissions = Permissions.build(
                    reqPermissions
            );
            SoulPermission.getInstance().checkAndRequestPermissions(
                    permissions,
                    new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(Permission[] allPermissions) {
                            loginIfAsked();
                        }

                        @Override
                        public void onPermissionDenied(Permission[] refusedPermissions) {
                            // Any refused permission ends the screen after a toast, so login never
                            // runs unless every requested permission is granted.
                            SystemUtils.showToast(VPNLoginActivity.this, "权限获取失败");
                            VPNLoginActivity.this.finish();
                        }
                    });
        } else {
            // Below API 23 the permissions were granted at install, so this goes on as when all are ok.
            loginIfAsked();
        }

    }

    /**
     * Example: on start, with the saved auto-login flag true and no TOAST_MESSAGE extra, login
     * runs without a tap. If the splash passed a message, auto-login is skipped and only a button
     * click logs in.
     */
    private void loginIfAsked() {
        if (loginRequest) {
            login();
        } else if (StringHelper.isNullOrEmpty(mToast_message)) {
            boolean autoLogin = (boolean) SharedPreferencesUtil.getData(VPN_AUTH_LOGIN, false);
            if (autoLogin) {
                login();
            }
        }
    }

    /**
     * 开始登陆vpn认证
     */
    private void login() {
        String account = userName.getText().toString();
        String pd = password.getText().toString();
        // An empty account or password shows a toast and returns before the progress dialog is
        // shown, and before any preference is changed.
        if (StringHelper.isNullOrEmpty(account)) {
            SystemUtils.showToast(mActivity, "账号不能为空");
            return;
        }
        if (StringHelper.isNullOrEmpty(pd)) {
            SystemUtils.showToast(mActivity, "密码不能为空");
            return;
        }
        mProgressDialog.show();
        // Unchecking save overwrites the saved credentials with empty strings rather than removing
        // the keys, which initView reads as nothing saved.
        if (mCkSaveOrNot.isChecked()) {
            SharedPreferencesUtil.putData(VPN_UN, account);
            SharedPreferencesUtil.putData(VPN_PD, pd);
        } else {
            SharedPreferencesUtil.putData(VPN_UN, "");
            SharedPreferencesUtil.putData(VPN_PD, "");
        }
        //保存是否自动登陆
        if (mAuthLogin.isChecked()) {
            SharedPreferencesUtil.putData(VPN_AUTH_LOGIN, true);
        } else {
            SharedPreferencesUtil.putData(VPN_AUTH_LOGIN, false);
        }
        // The credentials are placed in static Constants fields before the connection starts,
        // because the connection call only receives the activity and the listener.
        Constants.VPN_USER = account;
        Constants.VPN_PASSWORD = pd;
        if (BoxApplication.connectionManager != null) {
            BoxApplication.connectionManager.connection(VPNLoginActivity.this, listening);
        }
    }

    /**
     * The connection result code: 1 means success, anything else failure; the dialog is dismissed
     * either way. On success, a screen opened without a toast message starts SplashActivity, while
     * one opened with a message returns RESULT_OK to its caller; both then finish. The return
     * value is true only on success.
     */
    private ConnectionListening listening = new ConnectionListening() {
        @Override
        public boolean connection(int next) {
            // 1 表示连接成功
            if (next == 1) {
                mProgressDialog.dismiss();
                if (StringHelper.isNullOrEmpty(mToast_message)) {
                    Intent intent = new Intent(VPNLoginActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            } else {
                mProgressDialog.dismiss();
                return false;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the connection manager first, so it can handle results from screens
        // it started with this activity.
        if (BoxApplication.connectionManager != null) {
            BoxApplication.connectionManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
