/*
 * Static file helpers that open an app asset as a stream, append text to a file, and delete a
 * single regular file. Each one catches its own exceptions and prints them, so callers see a null
 * result or no effect instead of an exception.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

public class FileHelperEx {
    
	/**
	 * Returns null when the context is null or the asset cannot be opened. The caller owns any
	 * non-null stream and must close it.
	 */
	public static InputStream getAssetsFileInputStream(Context context, String assetsFileName) {
		InputStream inputStream = null;
		if (context != null) {
			AssetManager assetManager = context.getResources().getAssets();
			try {
				inputStream = assetManager.open(assetsFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}
	
    
	public static void appendFile(String fileName, String fileInfo) {
		
		BufferedWriter bufferedWriter = null;
		
		try {
			File file = new File(fileName);
			// The true flag opens the file in append mode, so existing text is kept and a missing
			// file is created.
			FileWriter filerWriter = new FileWriter(file, true);
			bufferedWriter = new BufferedWriter(filerWriter);
			bufferedWriter.append(fileInfo);
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	public static void deleteFile(String filePath) {
		boolean result = false;
		
		File file = new File(filePath);
		
		if (!file.exists()) {
			System.out.println("FileHelperEx deleteFile 文件不存在！ " + filePath);
			
		} else {
			if (file.isFile()) {
				// Directories are never deleted, so for them result stays false and the failure
				// message prints, the same as for a missing path.
				result = file.delete();
			}
		}
		
		if (result) {
			System.out.println("FileHelperEx deleteFile 删除成功！ " + filePath);
		} else {
			System.out.println("FileHelperEx deleteFile 删除失败！ " + filePath);
		}
	}
	
}
