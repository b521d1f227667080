package com.ue.asf.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Device {
	private Context context;

	public Device(Context context) {
		this.context = context;
	}

	public String getUuid() {
		return Settings.Secure.getString(this.context.getContentResolver(), "android_id");
	}

	public static String getDeviceId(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone state permission at runtime; from API 29 on it is refused to apps and
		// null is returned, so callers fall back to the ANDROID_ID.
		try {
			String imei = tm.getDeviceId();// 取出IMEI号
			return imei;
		} catch (SecurityException e) {
			return null;
		}
	}

	public float getVersion(){
		  PackageManager pm = this.context.getPackageManager();
		  int versionCode = 0;
		try
		{
			versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			// The versionCode is divided by 100, so 123 gives 1.23. A missing package gives 0.
			return 1f*versionCode/100;
		    
		} catch (PackageManager.NameNotFoundException e)
		{
		    e.printStackTrace();
		}
		return 0;
		
	}
}
