/*
 * Stream helpers that read a whole stream into a UTF-8 string or write it to a file. Both close
 * the input stream they are given once they finish.
 */
package com.ue.asf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamHelper {

	/** 按 UTF-8 读出整个流并关闭，读取失败返回 null */
	public static String streamToString(InputStream is) {
		if (is == null) {
			return null;
		}
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded once, after all reads, so a multi-byte character split between
			// 4 KB reads stays intact.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 把流写入文件并关闭，返回写入的字节数 */
	public static long streamToFile2(InputStream is, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long length = 0L;
		try (FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Counts the bytes actually written: a 10000-byte stream gives 10000, from reads
				// of 4096, 4096 and 1808.
				length += len;
			}
		} finally {
			is.close();
		}
		return length;
	}
}
