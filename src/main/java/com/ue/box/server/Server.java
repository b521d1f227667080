/*
 * Builds the device status request from the configured URL, device id and optional user id, then
 * runs a blocking HTTP GET and returns the body text, so it must be called off the main thread.
 */
package com.ue.box.server;

import android.app.Activity;
import android.net.Uri;

import com.ue.asf.util.StreamHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 询问服务端设备状态（ASFApplicationN.ACTIVITY_URL），返回带 DEVICE_STATE 的 JSON 文本
 */
public class Server {
	private Activity activity;

	public Server(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return 服务端返回的 JSON 文本；未配置地址或应答不是 200 时为 null
	 */
	public String activity() throws Exception {
		String url = ASFApplicationN.parseURL(ASFApplicationN.ACTIVITY_URL);
		if (StringHelper.isNullOrEmpty(url)) {
			return null;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// appendQueryParameter encodes the values, and any query parameters already in the
		// configured URL are kept.
		builder.appendQueryParameter("DEVICE_ID", ASFApplicationN.DEVICE_ID);
		// When USER_ID is null the request carries DEVICE_ID alone.
		if (ASFApplicationN.USER_ID != null) {
			builder.appendQueryParameter("USER_ID", ASFApplicationN.USER_ID);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
		// Ten-second limits on connecting and on each read stop a silent server from blocking the
		// caller indefinitely; a timeout surfaces as an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return StreamHelper.streamToString(conn.getInputStream());
		} finally {
			// Runs on every path, including the non-200 return and exceptions while reading.
			conn.disconnect();
		}
	}
}
