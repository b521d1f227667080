/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null for null
 * input or any failure.
 */
package com.ue.asf.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（32位小写十六进制）
 */
public class MD5 {

	public static String getMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
