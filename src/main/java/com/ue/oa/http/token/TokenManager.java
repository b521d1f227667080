/*
 * Keeps one process-wide token model in a static field and hands out its token string. It returns
 * an empty string when no model is set or its token is null or empty.
 */
package com.ue.oa.http.token;

import com.ue.asf.util.StringHelper;

public class TokenManager {

	private static TokenModel tokenModel;

	public static TokenModel getTokenModel() {
		return tokenModel;
	}

	public static void setTokenModel(TokenModel token) {
		TokenManager.tokenModel = token;
	}

	private static boolean checkToken() {
		boolean ret = false;
		if (tokenModel != null) {
			String token = tokenModel.getToken();
			tokenModel.getExpire();
			if (StringHelper.isNotNullAndEmpty(token)) {
				ret = true;
			}
		}
		return ret;
	}

	public static String getToken() {
		String ret = "";
		if (checkToken()) {
			ret = tokenModel.getToken();
		}
		return ret;
	}

}
