/*
 * Reports how many processors the Java runtime says are available to it.
 */
package com.ue.asf.util;

/**
 * 系统信息
 */
public class SystemUtils {

	/** CPU 核数 */
	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}
}
