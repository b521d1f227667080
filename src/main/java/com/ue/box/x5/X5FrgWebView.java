/*
 * Creates a WebView from the X5 SDK that turns on JavaScript, DOM storage and file access, fits
 * pages to the viewport in overview mode and turns off zooming, whichever constructor is used.
 */
package com.ue.box.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 片段中使用的 X5 WebView，创建时打开页面所需的设置
 */
public class X5FrgWebView extends WebView {

    public X5FrgWebView(Context context) {
        super(context);
        initSettings();
    }

    public X5FrgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * Both constructors call this after super(), so every instance gets the same settings.
     */
    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
    }
}
