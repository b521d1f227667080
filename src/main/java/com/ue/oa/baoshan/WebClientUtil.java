package com.ue.oa.baoshan;

/**
 * State shared by the CA screens' connections.
 */
public class WebClientUtil {
	/** Set while a request to the CA service is running. */
	public static boolean mBScanPost = false;
}
