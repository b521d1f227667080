/*
 * Shows a page in a plain Android WebView, configured entirely by intent extras. onCreate runs a
 * fixed order: initParams reads the extras, initView styles or hides the title bar and installs
 * the WebView clients, loadUrl starts the page and optional spinner, and then orientation is
 * applied. Links stay inside the same WebView, downloads go to an external ACTION_VIEW intent, and
 * back walks the page history before closing with WebViewActivity.CODE_WEB_CLOSE. The spinner is
 * dismissed once progress passes 80.
 */
package com.ue.asf.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.util.StringUtils;

public class NormalWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressDialog mProgressDialog;

    private String title;
    private String url;
    private String topBarColor;
    private String orientation;
    private boolean showLoading;
    private boolean showTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_webview);
        initParams();
        initView();
        loadUrl();
        setOrientation(orientation);
    }

    /**
     * If reading extras throws, fields after the failing one keep their defaults of null or false.
     * SHOW_TITLE_BAR defaults to false here, so the bar is hidden unless the caller asks for it.
     */
    private void initParams(){
        try {
            url = getIntent().getStringExtra("URL");
            title = getIntent().getStringExtra("TITLE");
            topBarColor = getIntent().getStringExtra("COLOR");
            showLoading = getIntent().getBooleanExtra("SHOW_LOADING", false);
            showTitleBar = getIntent().getBooleanExtra("SHOW_TITLE_BAR", false);
            orientation = getIntent().getStringExtra("ORIENTATION");
        }catch (Exception E){
            E.printStackTrace();
        }
    }

    private void initView(){
        RelativeLayout topBarRl = (RelativeLayout) findViewById(R.id.rl_bar);
        ImageView backIv = (ImageView) findViewById(R.id.iv_back);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.wv_content);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        // A bare hex value is prefixed, e.g. "3f51b5" becomes "#3f51b5" before parsing. A value
        // already starting with "#" is used as is.
        if(!StringUtils.isBlank(topBarColor)) {
            if (StringHelper.isNotNullAndEmpty(topBarColor) && !topBarColor.startsWith("#")) {
                topBarColor = "#" + topBarColor;
            }
            topBarRl.setBackgroundColor(Color.parseColor(topBarColor));
        }

        if(!StringUtils.isBlank(title)){
            titleTv.setText(title);
        }

        // Hiding happens after styling, so color and title are still applied and become visible if
        // the bar is shown later.
        if(!showTitleBar){
            topBarRl.setVisibility(View.GONE);
        }

        initWebView();
    }

    private void initWebView(){
        // Both overloads load the link in this view and return true, so navigation never leaves
        // the activity. The WebResourceRequest version exists only on newer API levels; older
        // devices call the String version.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl()+"");
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Dismissing above 80 rather than at 100 removes the spinner before the page is
                // fully done. The null check covers showLoading=false, where no dialog is ever
                // created.
                if(newProgress > 80 && mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    private void loadUrl(){
        // A blank URL shows a toast and loads nothing, and no spinner is created, but the activity
        // stays open.
        if(StringUtils.isBlank(url)){
            showToast("无效访问路径");
            return;
        }

        webView.loadUrl(url);

        if(!showLoading){
            return;
        }
        // The spinner is created after loadUrl returns. WebView loads asynchronously and reports
        // progress on the main thread, so mProgressDialog exists before onProgressChanged can see
        // it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    /**
     * Used by both the back icon and the system back key. It only closes the screen once there is
     * no page history left.
     */
    private void onBackClick(){
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            setResult(WebViewActivity.CODE_WEB_CLOSE);
            finish();
        }
    }

    private void setOrientation(String orientation) {
        // A missing ORIENTATION extra, or any value other than "0", "1" or "2", keeps the default
        // orientation.
        if (orientation == null) {
            return;
        }
        switch (orientation) {
            // 竖屏
            case "0":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // 横屏
            case "1":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // 自适应
            case "2":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }
}
