/*
 * Null-tolerant string helpers for emptiness tests, joining with a separator, left padding and
 * joining two optional parts. They share no state; linkString builds on isNullOrEmpty, and the
 * List overload of join hands off to the Iterator one.
 */
package com.ue.asf.util;

import java.util.Iterator;
import java.util.List;

/**
 * 字符串工具
 */
public class StringHelper {

	/** null 或空串 */
	public static boolean isNullOrEmpty(Object obj) {
		// Tests the toString() text, so any object whose text is empty counts as empty.
		return obj == null || obj.toString().length() == 0;
	}

	public static boolean isNotNullAndEmpty(Object obj) {
		return !isNullOrEmpty(obj);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 用分隔符连接各元素 */
	public static String join(String separator, Iterator<?> iterator) {
		StringBuilder sb = new StringBuilder();
		while (iterator != null && iterator.hasNext()) {
			Object item = iterator.next();
			// The separator goes only after non-empty output, so [a, b] gives "a,b" but ["", b]
			// gives "b"; a null iterator gives "".
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	public static String join(String separator, List<String> list) {
		return join(separator, list == null ? null : list.iterator());
	}

	/** 左侧补齐到指定长度 */
	public static String padLeft(String str, int length, char pad) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		// Inserts one pad character at a time at the front, e.g. ("7", 3, '0') gives "007"; a
		// longer string is returned unchanged.
		while (sb.length() < length) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	/** 两段都不为空时用分隔符连接，否则返回不为空的一段 */
	public static String linkString(String first, String separator, String second) {
		if (isNullOrEmpty(first)) {
			return second == null ? "" : second;
		}
		if (isNullOrEmpty(second)) {
			return first;
		}
		return first + separator + second;
	}
}
