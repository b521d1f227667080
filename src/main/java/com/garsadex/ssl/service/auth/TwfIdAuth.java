/*
 * Logs in by reusing an existing twfid. doRequestAuth POSTs only that id to the sid login
 * endpoint, using the configured cipher suite and GM mode, and returns the response body. A
 * missing or empty twfid returns null before any network use and does not set mErrorCode. A
 * network SFException also returns null but records its error code for getAuthErrorCode.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * Twf认证
 */
public class TwfIdAuth extends Authentication {

	private static final String TAG = "TwfAuth";
	private static final String AUTH_URL = "/por/login_sid.csp";

	/**
	 * 构造方法
	 */
	public TwfIdAuth() {
		super(16);
	}

	@Override
	protected String doRequestAuth(final String url, final Bundle loginBundle) {

		String requestUrl = url + AUTH_URL + getUrlSuffix();

		Map<String, String> params = new HashMap<String, String>();

		String twfId = loginBundle.getString("twfid");
		// Without a twfid there is nothing to send, so no request is made.
		if (twfId == null || twfId.isEmpty()) {
			Log.error(TAG, "twfid is null or empty, twfauth fail");
			return null;
		}
		
		params.put("twfid", twfId);
		
		SystemConfiguration systemConfiguration = SystemConfiguration
				.getInstance();
		String cipherSuite = systemConfiguration.getAuthCipher();
		long gmVersion = systemConfiguration.getGMMode();

		HttpConnect httpConnect = new HttpConnect();
		try {
			return httpConnect.requestStringWithURL(requestUrl,
					params, "POST", cipherSuite, gmVersion);
		} catch (SFException e) {
			// Kept so that getAuthErrorCode can report the failure behind the null result.
			mErrorCode = e.getErrorCode();
			Log.warn(TAG, "Network exception.", e);
			return null;
		}
	}

	@Override
	protected int getAuthErrorCode() {
		return mErrorCode;
	}

}
