package com.ue.asf.util;

/**
 * MD5 摘要，用于把过长的值缩成 32 位
 */
public class MD5X {

	public static String getMD5(String str) {
		return MD5.getMD5(str);
	}
}
