/*
 * Stand-in for the UUMbs agent SDK (single sign-on through the UUMbs agent app). Whether the
 * agent is installed is asked of the package manager (AGENT_PACKAGE); the token is asked of the
 * agent's service at SERVER_URL over HTTP (GET SERVER_URL + "token", answered with JSON
 * {"result":true,"token":...} or {"result":false,"code":...}). Without a SERVER_URL it answers no.
 */
package com.uu.mbs;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MbsAgentClient {
	public static String AGENT_PACKAGE = "com.uu.mbs.agent";
	/** Base URL of the agent's service, ending with "/"; set through the config. */
	public static String SERVER_URL = "";

	/** Answer of a token request: on success the token, otherwise the error code. */
	public static class TokenResult {
		public final boolean success;
		public final String data;

		TokenResult(boolean success, String data) {
			this.success = success;
			this.data = data;
		}
	}

	public boolean isAgentInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(AGENT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Blocking; call off the main thread. */
	public TokenResult requestToken() {
		if (SERVER_URL == null || SERVER_URL.length() == 0) {
			return new TokenResult(false, "-1");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SERVER_URL + "token").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return new TokenResult(false, String.valueOf(code));
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) buf.write(b, 0, n);
			in.close();
			JSONObject json = new JSONObject(buf.toString("UTF-8"));
			if (json.optBoolean("result", false) && json.optString("token", "").length() > 0) {
				return new TokenResult(true, json.getString("token"));
			}
			return new TokenResult(false, json.optString("code", "-1"));
		} catch (Exception e) {
			return new TokenResult(false, "-2");
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
