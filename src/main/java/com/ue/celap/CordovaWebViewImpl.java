/*
 * Cordova web view that, each time one is built, records in a static flag whether its engine is
 * the system WebView engine, overwriting the value from any earlier instance.
 */
package com.ue.celap;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova WebView：记录当前使用的是否为系统 WebView 内核
 */
public class CordovaWebViewImpl extends org.apache.cordova.CordovaWebViewImpl {

    /**
     * 使用系统 WebView（未使用 X5 内核）时为 true
     */
    public static boolean IsSystemWebView = false;

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        super(cordovaWebViewEngine);
        IsSystemWebView = cordovaWebViewEngine instanceof SystemWebViewEngine;
    }
}
