/*
 * Decides for each link whether the X5FrgWebView loads it or the system does: http, https, file,
 * javascript and scheme-less URLs stay in the view, and any other scheme goes out as an
 * ACTION_VIEW intent.
 */
package com.ue.box.x5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5FrgWebView 的页面客户端：http(s)/file 页面留在本视图中打开，其他协议（tel:、mailto: 等）交给系统
 */
public class X5FrgWebViewClient extends WebViewClient {
    protected Context mContext;
    protected X5FrgWebView mWebView;

    public X5FrgWebViewClient(Context context, X5FrgWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // A relative link such as "page.html" parses with a null scheme, so it is left to the
        // view; returning false lets the WebView load it.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when no app takes the intent, so the view never tries to load the
        // unknown scheme itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }
}
