/*
 * Provides a generic string key-value store in the private preferences file named
 * ASFApplicationN.ID, plus a first-login flag. That file is not the one SettingDAO uses, so the
 * two FIRST_LOGIN_KEY flags are independent. Unlike SettingDAO, this isFirstLogin has no debug
 * override.
 */
package com.ue.oa.user.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.box.app.ASFApplicationN;

public class SettingXmlDAO {
	private SharedPreferences preferences;
	private static final String FIRST_LOGIN = "FIRST_LOGIN_KEY";
	
	private static SettingXmlDAO mSettingXmlDAO;
	public static SettingXmlDAO getInstance(Context context){
		// The first caller's Context builds the cached instance, and later calls ignore their
		// argument. The constructor is public, so separate instances can still exist.
		if(mSettingXmlDAO == null)
			  mSettingXmlDAO = new SettingXmlDAO(context);
		
		return mSettingXmlDAO;
	}
	
	public SettingXmlDAO(Context context) {
		preferences = context.getSharedPreferences(ASFApplicationN.ID, 0);
	}
	
	public String getValue(String key)
	  {
	    return getValue(key, "");
	  }

	  public String getValue(String key, String defaultValue)
	  {
	    return this.preferences.getString(key, defaultValue);
	  }

	  public void setValue(String key, String vaule)
	  {
	    SharedPreferences.Editor editor = this.preferences.edit();
	    editor.putString(key, vaule);
	    editor.commit();
	  }
	  public void setFirstLogin(boolean firstLogin)
	  {
	    SharedPreferences.Editor editor = this.preferences.edit();
	    editor.putBoolean(FIRST_LOGIN,firstLogin);
	    editor.commit();
	  }

	  public boolean isFirstLogin()
	  {
	    return this.preferences.getBoolean(FIRST_LOGIN, true);
	  }
}
