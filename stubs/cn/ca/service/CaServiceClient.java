/*
 * Stand-in for the mobile CA certificate service SDK (certificate download/registration,
 * certificate login, certificate password change). It does not hold or check certificates
 * itself: it asks the CA service at SERVER_URL over HTTP (form POSTs answered with JSON
 * {"result":true|false,"message":...,"certId":...}) and reports what the service answers.
 * Without a SERVER_URL every call answers no.
 */
package cn.ca.service;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CaServiceClient {
	/** Base URL of the CA service, ending with "/"; set through the config. */
	public static String SERVER_URL = "";

	/** Answer of one call: result, message and (for a registration) the certificate id. */
	public static class Response {
		public final boolean result;
		public final String message;
		public final String certId;

		Response(boolean result, String message, String certId) {
			this.result = result;
			this.message = message;
			this.certId = certId;
		}
	}

	/** Registers (downloads) a certificate for the phone number and ID card number. */
	public Response register(String phone, String idCard) {
		return post("register", "phone", phone, "idCard", idCard);
	}

	/** Logs in with a stored certificate. */
	public Response login(String certId) {
		return post("login", "certId", certId);
	}

	/** Changes the password of a stored certificate. */
	public Response changePassword(String certId, String oldPassword, String newPassword) {
		return post("changePassword", "certId", certId, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	private Response post(String action, String... params) {
		if (SERVER_URL == null || SERVER_URL.length() == 0) {
			return new Response(false, "CA服务地址未配置", "");
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(SERVER_URL + action).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) buf.write(b, 0, n);
				in.close();
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return new Response(false, "CA服务错误:" + code, "");
			}
			JSONObject json = new JSONObject(buf.toString("UTF-8"));
			return new Response(json.optBoolean("result", false), json.optString("message", ""),
					json.optString("certId", ""));
		} catch (Exception e) {
			return new Response(false, "CA服务连接失败:" + e.getMessage(), "");
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
