/*
 * Collects device identifiers and build details, mainly as a JSON string that the crash reports
 * include. getDeviceInfo calls getDeviceId, which tries the Device helper first and falls back to
 * the Settings.Secure ANDROID_ID when that yields nothing. getICCID separately reads the SIM
 * serial through TelephonyManager.
 */
package com.ue.oa.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ue.asf.util.Device;
import com.ue.asf.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

	private static String TAG = DeviceUtils.class.getSimpleName();

	/**
	 * GET Android Device Information
	 * <p>
	 * 描述: # DEVICE_ID/VERSION_RELEASE/MODEL/BRAND
	 * 
	 * @param context
	 * @return Device Information contains #DEVICE_ID/VERSION_RELEASE/MODEL/BRAND
	 */
	public static String getDeviceInfo(Context context) {
		// Keys are DEVICE_ID, VERSION_RELEASE ("Android " plus the release), MODEL and BRAND. A
		// JSONException keeps the keys added before it.
		JSONObject device = new JSONObject();
		try {
			device.put("DEVICE_ID", getDeviceId(context));
			device.put("VERSION_RELEASE", "Android " + Build.VERSION.RELEASE);
			device.put("MODEL", Build.MODEL);
			device.put("BRAND", Build.BRAND);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("Device", device.toString());

		return device.toString();
	}

	/**
	 * GET PHONE DEVICE ID
	 * 
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try {
			deviceId = Device.getDeviceId(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When Device.getDeviceId throws, deviceId stays empty, so that case also takes the
		// ANDROID_ID fallback.
		if (StringHelper.isNullOrEmpty(deviceId)) {
			deviceId = getAndroidId(context);
			Log.e(TAG, "device android id:" + deviceId);
		} else {
			Log.i(TAG, "phone device id:" + deviceId);
		}

		return deviceId;
	}

	public static String getAndroidId(Context context) {
		String android_id = "";
		
		try {
			// Returns the empty string when context is null or the lookup throws.
			if(context != null)
				android_id = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return android_id;
	}

	/**
	 * 获取iccid
	 */
	public static String getICCID(Context context) {
		String iccid = "";
		if(null != context) {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
			// TelephonyManager returns null when the SIM serial is unavailable, and the log line
			// then prints null.
			iccid = tm.getSimSerialNumber(); 
		} else { 
			Log.i(TAG, "DeviceUtils.getICCID() context is null");
		}
		
		Log.i(TAG, "iccid=" + iccid);
		
		return iccid;
	}

}
