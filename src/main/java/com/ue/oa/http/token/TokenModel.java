package com.ue.oa.http.token;

/**
 * The login token and its expiry time (milliseconds since the epoch, 0 when unknown).
 */
public class TokenModel {
	private String token;
	private long expire;

	public TokenModel() {
	}

	public TokenModel(String token, long expire) {
		this.token = token;
		this.expire = expire;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}
}
