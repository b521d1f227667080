/*
 * Plain holder for a stored login's name, password and user id, with a getter and a setter for
 * each field, no checks, and every field null until set.
 */
package com.ue.oa.user.entity;

/**
 * The stored login: name, password and user id.
 */
public class LoginUser {
	private String loginName;
	private String password;
	private String userId;

	public LoginUser() {
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
