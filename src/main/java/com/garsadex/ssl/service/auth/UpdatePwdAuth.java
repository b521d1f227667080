/*
 * Changes the account password. doRequestAuth POSTs the old and new passwords from the bundle as
 * "pripsw" and "newpsw" to the change-password endpoint and returns the cleaned-up reply. A reply
 * of "0" counts as success. The login password stored in GarsadexL3vpnAuth is then replaced by the
 * new one, and the pending new-password entry is cleared. A network SFException gives null, and
 * its error code is kept for getAuthErrorCode.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.easyl3vpn.GarsadexL3vpnAuth;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码认证
 */
public class UpdatePwdAuth extends Authentication {

	private static final String TAG = "UpdatePwdAuth";
	private static final String AUTH_URL = "/por/changepwd.csp?cknote=0&type=cs";

	/**
	 * 构造函数
	 */
	public UpdatePwdAuth() {
		super(18);
	}

	@Override
	protected String doRequestAuth(final String url, final Bundle loginBundle) {

		String requestUrl = url + AUTH_URL + getUrlSuffix();

		String priPwd = loginBundle.getString("priPwd");
		String newPwd = loginBundle.getString("newPwd");

		Map<String, String> params = new HashMap<String, String>();
		params.put("pripsw", priPwd);
		params.put("newpsw", newPwd);

		SystemConfiguration systemConfiguration = SystemConfiguration
				.getInstance();
		String cipherSuite = systemConfiguration.getAuthCipher();
		long gmVersion = systemConfiguration.getGMMode();

		HttpConnect httpConnect = new HttpConnect();
		try {
			String response = httpConnect.requestStringWithURL(requestUrl,
					params, "POST", cipherSuite, gmVersion);
			// Trims surrounding whitespace and removes every CR and LF. A body of "0\r\n"
			// therefore compares equal to "0" below.
			response = response.trim().replaceAll("\\r", "").replaceAll("\\n", "");
			if ("0".equals(response)) {
				GarsadexL3vpnAuth.getInstance().setLoginParam(
						"NamePasswordAuth.password", newPwd);
				GarsadexL3vpnAuth.getInstance().setLoginParam(
						"NamePasswordAuth.password.new", "");
			}
			// The cleaned reply is returned whether or not it is "0"; the caller interprets any
			// other value.
			return response;
		} catch (SFException e) {
			this.mErrorCode = e.getErrorCode();
			Log.warn(TAG, "Network exception.", e);
			return null;
		}
	}

	@Override
	protected int getAuthErrorCode() {
		return this.mErrorCode;
	}
}
