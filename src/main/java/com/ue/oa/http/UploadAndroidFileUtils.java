package com.ue.oa.http;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.ue.asf.util.FileHelper;

import java.io.File;
import java.io.InputStream;

/**
 * Turns a picked file's Uri into a local file path for upload.
 */
public class UploadAndroidFileUtils {

	/**
	 * A file Uri gives its path; a content Uri gives the provider's file path when it has one,
	 * otherwise a copy of its content in the cache folder. Returns null when nothing can be read.
	 */
	public static String getPath(Activity activity, Uri uri) {
		if (activity == null || uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		String path = queryColumn(activity, uri, MediaStore.MediaColumns.DATA);
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(activity, uri);
	}

	private static String queryColumn(Activity activity, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Activity activity, Uri uri) {
		String name = queryColumn(activity, uri, OpenableColumns.DISPLAY_NAME);
		if (name == null || name.length() == 0) {
			name = "upload_" + System.currentTimeMillis();
		}
		// Only the last path segment of the provider's name is used.
		name = new File(name).getName();
		File dir = new File(activity.getCacheDir(), "upload");
		dir.mkdirs();
		File target = new File(dir, name);
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			FileHelper.copyAndCloseStream(in, target);
			return target.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
