/*
 * Logs in with a ticket. doRequestAuth POSTs the bundle's "ticket", plus "twfid" when present, to
 * the ticket login endpoint and returns the response body. It uses the cipher suite and GM mode
 * from SystemConfiguration. A network SFException gives a null result, and its error code is kept
 * in mErrorCode for getAuthErrorCode, so callers read that code after a null return.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * Ticket认证
 */
public class TicketAuth extends Authentication {

	/**
	 * Tag for this class's log lines. AUTH_URL below is the endpoint path that is appended to the
	 * server URL for ticket login.
	 */
	private static final String TAG = "TicketAuth";
	private static final String AUTH_URL = "/por/login_ticket.csp";

	/**
	 * 构造函数
	 */
	public TicketAuth() {
		super(2048);
	}

	@Override
	protected String doRequestAuth(final String url, final Bundle loginBundle) {

		// The path is appended to url as is, so a url ending in "/" yields
		// "//por/login_ticket.csp". Whatever getUrlSuffix() returns follows the path.
		String requestUrl = url + AUTH_URL + getUrlSuffix();
		Log.debug(TAG, "L3VPN start ticket auth, request url:" + requestUrl);

		Map<String, String> params = new HashMap<String, String>();
		String twfId = loginBundle.getString("twfid");
		String ticket = loginBundle.getString("ticket");
		// twfid is sent only when non-empty. ticket is put as read from the bundle.
		if (!TextUtils.isEmpty(twfId))
			params.put("twfid", twfId);
		
		params.put("ticket", ticket);

		SystemConfiguration systemConfiguration = SystemConfiguration
				.getInstance();
		String cipherSuite = systemConfiguration.getAuthCipher();
		long gmVersion = systemConfiguration.getGMMode();

		HttpConnect httpConnect = new HttpConnect();
		try {
			return httpConnect.requestStringWithURL(requestUrl,
					params, "POST", cipherSuite, gmVersion);
		} catch (SFException e) {
			// The code is stored before returning null so that getAuthErrorCode can report why the
			// request failed.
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
