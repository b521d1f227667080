/*
 * One constant switch; while it is false, branches guarded by DEBUG do not run.
 */
package com.ue.asf.util;

/**
 * 框架调试开关
 */
public class Config {
	public static final boolean DEBUG = false;
}
