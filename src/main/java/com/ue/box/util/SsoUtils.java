/*
 * Fetches single sign-on data from another app's content provider and turns it into an SsoData.
 * getSsoData calls the provider method with this app's package name and takes the JSON string
 * stored under sso_auth_data in the returned Bundle. parseResult then copies that JSON's fields
 * into an SsoData. Failures come back as SsoData objects with negative codes rather than as
 * exceptions.
 */
package com.ue.box.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class SsoUtils {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.mobile.emm.portal");
	public static final String CALL_METHOD_GET_SSO_DATA = "get_sso_data";
	public static final String SSO_AUTH_DATA = "sso_auth_data";

	public static final String TAG = "SsoUtils";
	public static final String ERR_CODE = "err_code";
	public static final String ERR_MSG = "err_msg";
	public static final String SSO_TOKEN = "sso_token";
	public static final String USERNAME = "username";
	public static final String EMAIL = "email";
	public static final String AUTH_SERVER_HOST = "auth_server_host";
	public static final String AUTH_SERVER_PORT = "auth_server_port";

	/**
	 * Negative errcode values mark local failures: -2 no ContentResolver, -5 the call threw, -1
	 * null Bundle, -3 empty JSON, -4 unparsable JSON.
	 */
	public SsoData getSsoData(Context context) {
		ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return new SsoData(-2, "getSsoData this ContentResolver is null !");
		}
		Bundle result;
		try {
			result = cr.call(CONTENT_URI, CALL_METHOD_GET_SSO_DATA,
					context.getPackageName(), null);
		} catch (Exception e) {
			// No app provides the portal, or it refused the call
			return new SsoData(-5, "getSsoData call failed: " + e);
		}
		if (result != null) {

			String json = result.getString(SSO_AUTH_DATA);
			return parseResult(json);
		} else {
			return new SsoData(-1, "The result Bundle is null");
		}
	}

	private SsoData parseResult(String json) {
		JSONObject jsonObject = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				jsonObject = new JSONObject(json);
			}
			if (jsonObject == null) {
				return new SsoData(-3,
						"parseResult failed jsonObject is null !");
			}
			SsoData result = new SsoData();
			// optInt and optString fall back to 0 and the empty string, so a JSON without err_code
			// reports errcode 0, not the class default -1.
			result.errcode = jsonObject.optInt(ERR_CODE);
			result.errmsg = jsonObject.optString(ERR_MSG);
			result.ssoToken = jsonObject.optString(SSO_TOKEN);
			result.username = jsonObject.optString(USERNAME);
			result.email = jsonObject.optString(EMAIL);
			result.authServerHost = jsonObject.optString(AUTH_SERVER_HOST);
			result.authServerPort = jsonObject.optInt(AUTH_SERVER_PORT);
			// The parsed data holds the SSO token, so only the error code is logged
			Log.w(TAG, "parseResult errcode: " + result.errcode);
			return result;
		} catch (Exception e) {
			Log.e(TAG, "parseResult failed: " + e, e);
			return new SsoData(-4, "parseResult failed: " + e + ", json: "
					+ json + e.toString());
		}
	}

	/**
	 * An inner, non-static class: creating one outside this file needs an SsoUtils instance.
	 */
	public class SsoData {

		public int errcode = -1;

		public String errmsg = "";

		public String ssoToken = "";

		public String authServerHost = "";

		public int authServerPort = 0;

		public String username = "";

		public String email = "";

		public SsoData() {
		}

		public SsoData(int errcode, String errmsg) {
			this.errcode = errcode;
			this.errmsg = errmsg;
		}
	}
}
