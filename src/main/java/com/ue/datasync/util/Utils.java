/*
 * Data sync helpers: null-safe upper-casing, a throwable's stack trace as text, and a delegated
 * URL check.
 */
package com.ue.datasync.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * 数据同步工具
 */
public class Utils {

	/** 转大写，null 原样返回 */
	public static String toUpperCase(String str) {
		// A fixed English locale gives the same result in every device language; for example, "id"
		// becomes "ID" even under a Turkish locale.
		return str == null ? null : str.toUpperCase(Locale.ENGLISH);
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** 以 http:// 或 https:// 开头 */
	public static boolean isQualifiedUrl(String str) {
		return com.ue.box.util.Utils.isQualifiedUrl(str);
	}
}
