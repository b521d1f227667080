/*
 * Chrome client for an X5FrgWebView on the Tencent X5 engine; it keeps the context and web view
 * for subclasses and passes progress and file-chooser events straight to the base class.
 */
package com.ue.box.x5;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5FrgWebView 的页面事件客户端：进度和文件选择由使用者覆写
 */
public class X5FrgWebChromeClient extends WebChromeClient {
    protected Context mContext;
    protected X5FrgWebView mWebView;

    public X5FrgWebChromeClient(Context context, X5FrgWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        // Returns the base class result unchanged, so subclasses override this to handle file
        // selection themselves.
        return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
    }
}
