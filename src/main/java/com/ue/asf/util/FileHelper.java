/*
 * Static helpers for standard directory paths, whole-file text reading and writing, and copying
 * streams, files and raw resources. Every copy goes through copyAndCloseStream, which creates the
 * parent directory, copies in 8 KB chunks and closes both streams. Reads go through
 * StreamHelper.streamToString. Most failures are logged and returned as null or false;
 * copyAndCloseStream instead passes its IOException on.
 */
package com.ue.asf.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileHelper {

	/** 外部存储根目录，以 "/" 结尾 */
	public static String getSDPath() {
		File dir = Environment.getExternalStorageDirectory();
		// Falls back to "/sdcard" when the platform returns null, and the result always ends with
		// "/", so a file name can be appended directly.
		return (dir == null ? "/sdcard" : dir.getPath()) + "/";
	}

	/** 数据目录，以 "/" 结尾 */
	public static String getDataDirectory() {
		File dir = Environment.getDataDirectory();
		return (dir == null ? "/data" : dir.getPath()) + "/";
	}

	/** 创建各目录 */
	public static void mkdirs(String[] paths) {
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			if (path != null) {
				File dir = new File(path);
				if (!dir.exists()) {
					// mkdirs also creates any missing parents; its result is not checked, so a
					// directory that cannot be created is passed over without notice.
					dir.mkdirs();
				}
			}
		}
	}

	/** 以 UTF-8 写入文件（覆盖原内容） */
	public static void setFileContent(File file, String content) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			// A null content writes an empty file, and the false flag truncates existing content
			// instead of appending to it.
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	public static void setFileContent(String path, String content) {
		setFileContent(new File(path), content);
	}

	/** 以 UTF-8 读取文件，不存在或出错时返回 null */
	public static String getFileContent(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			// streamToString closes the stream and handles its own read errors by returning null,
			// so this catch only covers a failure to open the FileInputStream.
			return StreamHelper.streamToString(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以 UTF-8 读取 assets 下的文件，出错时返回 null */
	public static String getAssetsFileContext(Context context, String assetName) {
		try {
			return StreamHelper.streamToString(context.getAssets().open(assetName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把流写入文件，完成后关闭流 */
	public static void copyAndCloseStream(InputStream in, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			closeQuietly(out);
			// The input is closed even when the copy fails, so callers give up ownership of the
			// stream they pass in. The output is closed first.
			closeQuietly(in);
		}
	}

	/** 复制文件 */
	public static boolean copyFile(File src, File dest) {
		try {
			copyAndCloseStream(new FileInputStream(src), dest);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 复制 raw 资源到文件；目标存在且不覆盖时不复制 */
	public static boolean copyRawFile(Context context, int rawId, File dest, boolean overwrite) {
		// An existing destination is kept when overwrite is false. The method then returns false,
		// just as it does for a failed copy, so the result does not tell the two cases apart.
		if (dest.exists() && !overwrite) {
			return false;
		}
		try {
			copyAndCloseStream(context.getResources().openRawResource(rawId), dest);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
