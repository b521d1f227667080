/*
 * Stand-in for the UU safe-login SDK, which reads the user signed in to the UU secure login app.
 * It asks that app through its content provider (content://AUTHORITY/user, column "name") and
 * returns what the provider answers; null when the app is absent or nobody is signed in.
 */
package com.uu.safelogin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UuSafeLoginClient {
	/** Authority of the secure login app's provider. */
	public static String AUTHORITY = "com.uu.safelogin.provider";

	public String getLoginName(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/user"),
					new String[] { "name" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("name");
				return index >= 0 ? cursor.getString(index) : null;
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
