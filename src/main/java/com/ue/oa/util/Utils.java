/*
 * Device checks and thin pass-throughs: isModel matches the device's model, brand or manufacturer,
 * and the other helpers forward their arguments unchanged to the shared utility and log classes.
 */
package com.ue.oa.util;

import android.os.Build;

import java.util.Locale;

public class Utils {

	/**
	 * Whether this device is of the given model or brand, e.g. "EBEN" (case ignored).
	 */
	public static boolean isModel(String model) {
		if (model == null || model.length() == 0) {
			return false;
		}
		// Both sides are upper-cased with the English locale, so the match ignores case under any
		// device locale. A substring is enough: "eben" matches a model "X-EBEN".
		String m = model.toUpperCase(Locale.ENGLISH);
		return (Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ENGLISH).contains(m))
				|| (Build.BRAND != null && Build.BRAND.toUpperCase(Locale.ENGLISH).contains(m))
				|| (Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains(m));
	}

	public static boolean isQualifiedUrl(String str) {
		return com.ue.box.util.Utils.isQualifiedUrl(str);
	}

	public static String getStackTraceString(Throwable tr) {
		return com.ue.asf.util.Log.getStackTraceString(tr);
	}

	public static String nullToEmpty(String str) {
		return com.ue.box.util.Utils.nullToEmpty(str);
	}

	public static String truncate(String str, int length) {
		return com.ue.box.util.Utils.truncate(str, length);
	}
}
