/*
 * Form for changing the CA certificate password. It checks, in order, the old password, the new
 * password, the repeat, and that the new password and the repeat match, showing a toast and
 * stopping at the first failure. It then hands the old password and the trimmed new password to
 * WebUtil.changeCertPassword. The back view finishes the screen, and screenshots are blocked when
 * the secure-window feature is on.
 */
package com.ue.oa.baoshan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

public class CaChangePasswordActivity extends Activity {

	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mOldPasswordEditText1;
	private EditText mRepeatPasswordEditText;
	private WebUtil webUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Feature.FEATURE_WINDOW_FLAG_SECURE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.activity_ca_change_password);
		webUtil = new WebUtil(this);
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.txt_title)).setText("修改CA认证密码");
		mOldPasswordEditText = (EditText)findViewById(R.id.oldPasswordEditText);
		mNewPasswordEditText = (EditText)findViewById(R.id.newPasswordEditText);
		// Looks up the same view id as mOldPasswordEditText, so both fields refer to the
		// old-password box; the click handler reads this one.
		mOldPasswordEditText1 = (EditText)findViewById(R.id.oldPasswordEditText);
		mRepeatPasswordEditText = (EditText)findViewById(R.id.repeatPasswordEditText);
		findViewById(R.id.action_edit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The match check compares the untrimmed new password with the repeat, while the
				// trimmed new password is sent: entering "abc " twice passes the check and submits
				// "abc".
				String repeatPassword = mRepeatPasswordEditText.getText().toString();
				if (StringHelper.isNullOrEmpty(mOldPasswordEditText1.getText().toString())){
					SystemUtils.showToast(CaChangePasswordActivity.this, "请输入旧密码");
					return;
				}
				if (StringHelper.isNullOrEmpty(mNewPasswordEditText.getText().toString())){
					SystemUtils.showToast(CaChangePasswordActivity.this, "请输入新密码");
					return;
				}
				if (StringHelper.isNullOrEmpty(repeatPassword)){
					SystemUtils.showToast(CaChangePasswordActivity.this, "请再次输入新密码");
					return;
				}
				if (!mNewPasswordEditText.getText().toString().equals(repeatPassword)){
					SystemUtils.showToast(CaChangePasswordActivity.this, "两次新密码不一致");
					return;
				}
				webUtil.changeCertPassword(CaChangePasswordActivity.this,mOldPasswordEditText1.getText().toString(), mNewPasswordEditText.getText().toString().trim());
			}
		});

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Focus goes to the old-password field so that typing can start there at once.
		mOldPasswordEditText.setFocusable(true);
		mOldPasswordEditText.setFocusableInTouchMode(true);
		mOldPasswordEditText.requestFocus();

	}
	private void resetPwd(){

	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:

					break;
			}
		}
	};
}
