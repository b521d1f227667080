package com.ue.oa.util;

import android.app.Activity;

import com.uu.safelogin.UuSafeLoginClient;

/**
 * Reads the account signed in to the UU secure login app (single sign-on at start).
 */
public class UuSafeLoginManager {
	private static UuSafeLoginManager instance;

	private final UuSafeLoginClient client = new UuSafeLoginClient();

	public static synchronized UuSafeLoginManager getInstance() {
		if (instance == null) {
			instance = new UuSafeLoginManager();
		}
		return instance;
	}

	/**
	 * The signed-in account's name, or null when there is none.
	 */
	public String getName(Activity activity) {
		return client.getLoginName(activity);
	}
}
