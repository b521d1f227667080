/*
 * Stores login details, flags and small app records as key-value pairs in the private shared
 * preferences file named by ASFApplicationN.NAME, so values outlive the process and any later
 * instance reads them back. Each save method opens its own editor and calls commit(), which writes
 * to disk before returning. Each getter falls back to a fixed default when its key was never
 * written. CrashHandler uses the last-crash-time pair to decide how to treat a repeat crash.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.asf.util.Config;
import com.ue.box.app.ASFApplicationN;
import com.ue.oa.user.entity.LoginUser;

public class SettingDAO {
	private static final String FILE_REMIND_ID = "FILE_REMIND_ID";
	private static final String LOGIN_NAME = "LOGIN_NAME";
	private static final String PASSWORD_KEY = "PASSWORD_KEY";
	private static final String USER_ID = "USER_ID";
	private static final String AUTO_LOGIN = "AUTO_LOGIN";
	private static final boolean DEFAULT_AUTO_LOGIN = false;
	private static final String FIRST_LOGIN = "FIRST_LOGIN_KEY";
	private static final String KOAL_CA_AND_GARSADEX_VPN_DATA = "KOAL_CA_AND_GARSADEX_VPN_DATA";
	private final static String LAST_CRASH_TIME = "LAST_CRASH_TIME";
	private SharedPreferences preferences;

	public SettingDAO(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. Every instance, whatever Context built it, opens the
		// same named file, so a write through one instance is seen by the others.
		preferences = context.getSharedPreferences(
				ASFApplicationN.NAME, 0);
	}

	/**
	 * 保存小猫CA和互信网关的数据
	 */
	public void saveKoalCaAndGarsadexVpnData(String data) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KOAL_CA_AND_GARSADEX_VPN_DATA, data);
		editor.commit();
	}

	/**
	 * 获取数据
	 */
	public String getKoalCaAndGarsadexVpnData() {
		// Returns the empty string until saveKoalCaAndGarsadexVpnData has stored a value.
		return preferences.getString(KOAL_CA_AND_GARSADEX_VPN_DATA, "");
	}
	
	/**
	 * 保存app crash的时间
	 */
	public void saveLastCrashTime(String time){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_CRASH_TIME, time);
		editor.commit();
	}
	
	public String getLastCrashTime(){
		// CrashHandler.isRestartApp treats this empty default as meaning no earlier crash was
		// recorded.
		return preferences.getString(LAST_CRASH_TIME, "");
	}
	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public void saveUser(LoginUser user) {
		// All three fields go into one editor and one commit, so they are stored together. On a
		// shared preferences editor, a null string value acts as a removal of that key.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LOGIN_NAME, user.getLoginName());
		editor.putString(PASSWORD_KEY, user.getPassword());
		editor.putString(USER_ID, user.getUserId());
		editor.commit();
	}

	public LoginUser getUser() {
		// Never returns null: keys that were never saved come back as empty strings in a fresh
		// LoginUser.
		LoginUser user = new LoginUser();
		user.setLoginName(preferences.getString(LOGIN_NAME, ""));
		user.setPassword(preferences.getString(PASSWORD_KEY, ""));
		user.setUserId(preferences.getString(USER_ID, ""));
		return user;
	}

	public void saveAutoLogin(boolean isAutoLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(AUTO_LOGIN, isAutoLogin);
		editor.commit();
	}
	
	public void savePassword(){
		SharedPreferences.Editor editor = preferences.edit();
		// Replaces the stored password with the ASFApplicationN.PASSWORD_KEY value and leaves the
		// login name and user id as they are.
		editor.putString(PASSWORD_KEY, ASFApplicationN.PASSWORD_KEY);
		editor.commit();
	}

	public boolean isAutoLogin() {
		return preferences.getBoolean(AUTO_LOGIN,
				DEFAULT_AUTO_LOGIN);
	}
	 public void setFirstLogin(boolean firstLogin)
	  {
	    SharedPreferences.Editor editor = this.preferences.edit();
	    editor.putBoolean(FIRST_LOGIN,firstLogin);
	    editor.commit();
	  }

	  public boolean isFirstLogin()
	  {
	    // Defaults to true until setFirstLogin stores a value. When Config.DEBUG is set, the
	    // stored flag is ignored and false is returned.
	    boolean isFirstLogin = this.preferences.getBoolean(FIRST_LOGIN, true);
	    return Config.DEBUG?false:isFirstLogin;
	  }

	  public void saveFileRemindId(String remindId){
		  SharedPreferences.Editor editor = preferences.edit();
		  editor.putString(FILE_REMIND_ID, remindId);
		  editor.commit();
	  }

	  public String getFileRemindId(){
		  return preferences.getString(FILE_REMIND_ID, "");
	  }
}
