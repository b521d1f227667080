/*
 * Screen for CA certificate download and registration. onCreate builds a WebUtil whose login
 * callback closes the activity, can block screenshots, then sets up views with the password row
 * hidden and the phone and ID-card rows shown. The login button validates input: with a
 * certificate id set it requires a password, otherwise it requires a phone number and an ID number
 * and passes them to WebUtil.register. The back button and the WebUtil callback both return
 * through finishActivity, which carries the outcome in a RESULT boolean extra.
 */
package com.ue.oa.baoshan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

@SuppressLint("NewApi")
public class BaoshanCaLoginActivity extends Activity {
	/**
	 * Public key-name constants; onCreate reads the "userName" extra using the same literal
	 * instead of this constant.
	 */
	public final static String userName = "userName";
	public final static String password = "password";
	public final static String isfirstinstall = "isFirstInstall";
	private String mUserName;
	private LinearLayout mPassword;
	private LinearLayout mLoginCard;
	private LinearLayout mLoginPhone;
	private EditText mTxtLoginName;
	private EditText mTxtLoginCard;
	private EditText mTxtPassword;
	private TextView welcome_tv;
	private String mCertID;
	private WebUtil webUtil;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is wired before init so that any login outcome WebUtil reports closes this
		// screen and passes success to the caller.
		webUtil = new WebUtil(this, new WebUtil.LoginResultCallback() {
			@Override
			public void loginResult(boolean successful) {
				finishActivity(successful);
			}
		});
		webUtil.init();

		// When the feature switch is on, FLAG_SECURE keeps this window out of screenshots and
		// non-secure displays.
		if(Feature.FEATURE_WINDOW_FLAG_SECURE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		setContentView(R.layout.activity_ca_login_baoshan);

		mUserName = getIntent().getStringExtra("userName");

		initView();
	}

	private void initView() {
		mTxtLoginName = (EditText) findViewById(R.id.txt_login_name);
		mTxtLoginCard = (EditText) findViewById(R.id.txt_login_card);
		mTxtPassword = (EditText) findViewById(R.id.txt_password);
		welcome_tv = (TextView)findViewById(R.id.welcome_tv);
		mPassword = (LinearLayout) findViewById(R.id.password);
		mLoginCard = (LinearLayout) findViewById(R.id.login_card);
		mLoginPhone = (LinearLayout) findViewById(R.id.login_phone);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		TextView vpn_text_button = (TextView) findViewById(R.id.vpn_text_button);
		vpn_text_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored "baoshan_cert" value before switching to DroidGapActivity.
				// Finishing keeps this screen off the back stack.
				SharedPreferencesUtil.putData("baoshan_cert", "");
				Intent intent = new Intent(BaoshanCaLoginActivity.this, DroidGapActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				check();

			}
		});

		welcome_tv.setText("CA证书下载");
		mPassword.setVisibility(View.GONE);
		mLoginCard.setVisibility(View.VISIBLE);
		mLoginPhone.setVisibility(View.VISIBLE);
	}

	private boolean check() {
		// mCertID chooses the branch: when it is set, only the password field is checked;
		// otherwise both phone and ID card must be non-blank after trimming, and a toast names the
		// first missing field.
		if (StringHelper.isNotNullAndEmpty(mCertID)) {
			if(StringHelper.isNullOrEmpty(mTxtPassword.getText().toString().trim())) {
				Toast.makeText(this, "密码不能为空" ,Toast.LENGTH_SHORT).show();
				return false;
			}
			login();
		} else {
			if (StringHelper.isNullOrEmpty(mTxtLoginName.getText().toString().trim())) {
				Toast.makeText(this, "手机号不能为空" ,Toast.LENGTH_SHORT).show();
				return false;
			}
			if (StringHelper.isNullOrEmpty(mTxtLoginCard.getText().toString().trim())) {
				Toast.makeText(this,"身份证号不能为空",Toast.LENGTH_SHORT).show();
				return false;
			}
			register(mTxtLoginName.getText().toString().trim(), mTxtLoginCard.getText().toString().trim());
		}
		// The click handler ignores this return value; true only means validation passed.
		return true;
	}


	private void register(final String phone, final String idcard) {
		webUtil.register(phone, idcard);
	}

	private void login() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed() {
		// Backing out reports failure to the caller before the shared connection manager is torn
		// down for this activity.
		finishActivity(false);
		BoxApplication.connectionManager.destroy(this);
	}

	private void finishActivity(boolean result) {
		Intent intent = new Intent();
		intent.putExtra("RESULT", result);
		// RESULT_OK is set even on failure, so callers must read the RESULT extra rather than the
		// result code.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webUtil = null;
	}
}
