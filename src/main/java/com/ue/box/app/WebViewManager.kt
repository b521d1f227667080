/*
 * Keeps a shared pool of X5FrgWebView instances so a view can be reused instead of rebuilt. Each
 * view is created around a MutableContextWrapper, which lets obtain point it at the caller's
 * context and recycle point it back at the application context. prepare fills an empty pool when
 * the thread goes idle. obtain takes a view out, or creates one. recycle blanks the view and puts
 * it back, and destroy tears every pooled view down.
 */
package com.ue.box.app

import android.content.Context
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebBackForwardList
import com.ue.box.x5.X5FrgWebView

object WebViewManager {
    private val webViewCache = ArrayList<X5FrgWebView>(1)

    private fun create(context: Context): X5FrgWebView = X5FrgWebView(context)

    fun prepare(context: Context) {
        if (webViewCache.isEmpty()) {
            // Returning false removes this idle handler after it runs once, so each queued handler
            // adds a single view.
            Looper.myQueue().addIdleHandler {
                webViewCache += create(MutableContextWrapper(context))

                false
            }
        }
    }

    fun obtain(context: Context): X5FrgWebView {
        if (webViewCache.isEmpty()) {
            webViewCache += create(MutableContextWrapper(context))
        }

        val webView = webViewCache.removeFirst()

        (webView.context as MutableContextWrapper).baseContext = context

        //开始重新设置webView 因为这个webView可能是之前创建的
        webView.clearHistory()
        webView.resumeTimers()

        return webView
    }

    fun recycle(webView: X5FrgWebView) {
        try {
            //停止webView的操作
            webView.stopLoading()
            // Loading an empty page clears what was shown, so the next caller of obtain does not
            // see the previous page.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.clearHistory()

            webView.pauseTimers()
            webView.webChromeClient = null
            webView.webViewClient = null
            (webView.parent as ViewGroup?)?.removeView(webView)

            (webView.context as MutableContextWrapper).baseContext = webView.context.applicationContext
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This runs even after an exception, and the contains check stops a view that is
            // recycled twice from being pooled twice.
            if (!webViewCache.contains(webView)) {
                webViewCache += webView
            }
        }
    }

    fun destroy() {
        try {
            // iterate over a copy, the cache is modified inside the loop
            for (webView in webViewCache.toList()) {
                webView.removeAllViews()
                webView.destroy()
                webViewCache.remove(webView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun canGoBack(webView: X5FrgWebView): Boolean {
        val canGoBack = webView.canGoBack()

        if (canGoBack) {
            webView.goBack()
        }

        val webBackForwardList: WebBackForwardList = webView.copyBackForwardList()
        val currentIndex = webBackForwardList.currentIndex

        if (currentIndex == 0) {
            //进一步检查，返回的url会不会是file的
            val backHistoryUrl = webBackForwardList.currentItem.url
            val host = Uri.parse(backHistoryUrl).host

            if (host.isNullOrBlank()) {
                return false
            }
        }

        return canGoBack
    }
}
