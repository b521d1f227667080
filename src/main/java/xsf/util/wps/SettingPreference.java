/*
 * Wraps the private preferences file MyPrefsFile with typed get and set overloads for boolean,
 * String, int and float values. Each setter writes through one shared editor and commits at once,
 * and each getter returns the given default when the key is absent.
 */
package xsf.util.wps;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {

	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	SharedPreferences settings;

	public SettingPreference(Context context) {
		// Mode 0 is the private mode; settings and sharedPreferences name the same file, one used
		// for writing and one for reading.
		settings = context.getSharedPreferences(PREFS_NAME, 0);
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
	}

	public boolean setSettingParam(String key, boolean b) {
		editor.putBoolean(key, b);
		editor.commit();
		// Returns false in every case, since commit's own result is not passed on.
		return false;
	}

	public boolean setSettingParam(String key, String b) {
		editor.putString(key, b);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String key, int b) {
		editor.putInt(key, b);
		editor.commit();
		return false;
	}

	public boolean setSettingParam(String key, float b) {
		editor.putFloat(key, b);
		editor.commit();
		return false;
	}

	public boolean getSettingParam(String key, boolean defaultbool) {
		return sharedPreferences.getBoolean(key, defaultbool);
	}

	public String getSettingParam(String key, String defaultbool) {
		return sharedPreferences.getString(key, defaultbool);
	}

	public float getSettingParam(String key, float defaultbool) {
		return sharedPreferences.getFloat(key, defaultbool);
	}

	public int getSettingParam(String key, int defaultbool) {
		return sharedPreferences.getInt(key, defaultbool);
	}
}
