package com.ue.oa.baoshan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ue.asf.util.StringHelper;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.celap.DroidGapActivity;

import cn.ca.service.CaServiceClient;

/**
 * Client of the CA certificate service: registers (downloads) a certificate for a phone number
 * and ID card, logs in with the stored certificate (preference "baoshan_cert", kept through
 * SharedPreferencesUtil like its readers) and changes its password. Calls run off the main thread; results come back on it.
 */
public class WebUtil {
	public static final String KEY_CERT = "baoshan_cert";

	public interface LoginResultCallback {
		void loginResult(boolean success);
	}

	private final Activity activity;
	private final LoginResultCallback callback;
	private CaServiceClient client;

	public WebUtil(Activity activity) {
		this(activity, null);
	}

	public WebUtil(Activity activity, LoginResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void init() {
		if (client == null) {
			client = new CaServiceClient();
		}
	}

	/**
	 * Registers a certificate; on success its id is stored and a certificate login follows, whose
	 * outcome goes to the callback.
	 */
	public void register(final String phone, final String idCard) {
		init();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebClientUtil.mBScanPost = true;
				CaServiceClient.Response response = client.register(phone, idCard);
				WebClientUtil.mBScanPost = false;
				if (response.result && StringHelper.isNotNullAndEmpty(response.certId)) {
					SharedPreferencesUtil.putData(KEY_CERT, response.certId);
					login(response.certId);
				} else {
					// A refused registration only tells why, so the numbers can be corrected.
					final String message = StringHelper.isNotNullAndEmpty(response.message) ? response.message : "CA证书下载失败";
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Logs in with the stored certificate.
	 */
	public void certLogin() {
		init();
		final String certId = (String) SharedPreferencesUtil.getData(KEY_CERT, "");
		if (StringHelper.isNullOrEmpty(certId)) {
			finishLogin(false, "未找到CA证书");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				login(certId);
			}
		}).start();
	}

	private void login(String certId) {
		WebClientUtil.mBScanPost = true;
		CaServiceClient.Response response = client.login(certId);
		WebClientUtil.mBScanPost = false;
		finishLogin(response.result, response.result ? "" :
				(StringHelper.isNotNullAndEmpty(response.message) ? response.message : "CA证书登录失败"));
	}

	/**
	 * A screen that nobody waits a result from (the splash, or the registration screen opened by
	 * it) goes on to the main screen after a successful login.
	 */
	private void finishLogin(final boolean success, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (StringHelper.isNotNullAndEmpty(message)) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
				if (success && activity.getCallingActivity() == null && !(activity instanceof DroidGapActivity)) {
					activity.startActivity(new Intent(activity, DroidGapActivity.class));
					if (callback == null) {
						activity.finish();
					}
				}
				if (callback != null) {
					callback.loginResult(success);
				} else if (!success) {
					// Without a caller to answer, a refused certificate leads to the registration
					// screen, as when none is stored.
					activity.startActivity(new Intent(activity, BaoshanCaLoginActivity.class));
					activity.finish();
				}
			}
		});
	}

	/**
	 * Changes the stored certificate's password; the screen closes when the service accepts it.
	 */
	public void changeCertPassword(final Context context, final String oldPassword, final String newPassword) {
		init();
		final String certId = (String) SharedPreferencesUtil.getData(KEY_CERT, "");
		if (StringHelper.isNullOrEmpty(certId)) {
			Toast.makeText(context, "未找到CA证书", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebClientUtil.mBScanPost = true;
				final CaServiceClient.Response response = client.changePassword(certId, oldPassword, newPassword);
				WebClientUtil.mBScanPost = false;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response.result) {
							Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
							activity.finish();
						} else {
							Toast.makeText(context, StringHelper.isNotNullAndEmpty(response.message) ? response.message : "密码修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
