/*
 * String checks: null-or-empty through a shared helper, and blank meaning null or only whitespace.
 */
package com.ue.box.util;

import com.ue.asf.util.StringHelper;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return StringHelper.isNullOrEmpty(str);
    }

    public static boolean isBlank(String str) {
        // trim() makes "  " blank even though it is not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
