/*
 * Shared values for the VPN flow: two message codes, login and logout status strings, two
 * non-final timeout values, and a code for opening VPN settings.
 */
package com.ue.oa.module.connection.hillstone;

public class HillstoneConstants {

	public static final int MSG_DISMISS_VPN_DIALOG = 1;
	public static final int MSG_SUCCESS_VPN = 2;
	public static final String LOGIN_SUCCESS = "login success";
	public static final String LOGOUT_SUCCESS = "logout success";
	public static final String LOGOUT_ERROR_NAME_PWD = "Username Or Password Error";
	// 登录请求时间
	public static long TIME_VPN_LOGIN_TIMEOUT = 16000;
	public static long TIME_VPN_SUCCESS_TIMEOUT = 800;
	public static final int OPEN_VPN_SETTING = 1402; // 打开VPN设置
}
