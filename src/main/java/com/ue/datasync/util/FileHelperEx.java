/*
 * Two static file helpers: one opens a named asset stream through the context's AssetManager, the
 * other appends text to a file path, printing and swallowing any exception.
 */
package com.ue.datasync.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

public class FileHelperEx {
	public FileHelperEx() {
	}

	public static InputStream getAssetsFileInputStream(Context contxt,
			String fileName) {
		// Stays null when the context is null or the asset cannot be opened, so callers must
		// null-check the stream.
		InputStream is = null;
		if (null != contxt) {
			AssetManager am = contxt.getResources().getAssets();
			try {
				is = am.open(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	public static void appendFile(String strFilePath, String strContent) {
		BufferedWriter bw = null;
		try {
			File myFile = new File(strFilePath);
			// Append mode adds the content after any existing text instead of truncating the file.
			FileWriter fwt = new FileWriter(myFile, true);
			bw = new BufferedWriter(fwt);
			bw.append(strContent);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != bw)
				try {
					bw.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
	}
}
