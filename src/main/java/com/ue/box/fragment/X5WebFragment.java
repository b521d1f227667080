/*
 * Hosts a pooled X5 WebView inside a fragment, loads the page named by the "URL" argument, and
 * passes HTML file inputs through the system file chooser. onCreateView inflates the layout, then
 * onViewCreated runs initView before loadUrl, because loadUrl needs the WebView that initView
 * obtains. The client callbacks switch between the loading panel and the content frame.
 * mFilePathCallback is the state shared between onShowFileChooser and onActivityResult. onDestroy
 * hands the WebView back to WebViewManager.
 */
package com.ue.box.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ue.box.R;
import com.ue.box.app.WebViewManager;
import com.ue.box.x5.X5FrgWebChromeClient;
import com.ue.box.x5.X5FrgWebView;
import com.ue.box.x5.X5FrgWebViewClient;
import com.ue.oa.http.UploadAndroidFileUtils;

import java.io.File;

public class X5WebFragment extends Fragment {
    private FrameLayout mFlContent;
    private LinearLayout mLoadingView;
    private TextView mLoadingTxt;
    private X5FrgWebView mWebView;
    /**
     * True until progress first reaches 100; after that, progress updates only hide the loading
     * panel and never show it.
     */
    private boolean isFirst=true;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code that onActivityResult uses to recognise the chooser's result.
     */
    private int FILECHOOSER_RESULTCODE=10;
    private SwipeRefreshLayout swipe_layout;

    public X5WebFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_x5_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadUrl();
    }

    private void loadUrl() {
        Bundle mBundle = getArguments();
        // The fragment must be created with an arguments Bundle that holds the key "URL".
        String url = mBundle.getString("URL");
        mWebView.loadUrl(url);
    }

    private void initView(View view) {
        mFlContent=view.findViewById(R.id.fl_content);
        mLoadingTxt=view.findViewById(R.id.loadingTxt);
        swipe_layout=view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh starts disabled, so the listener runs only once the layout is enabled;
        // it then stops the spinner at once and reloads the page.
        swipe_layout.setEnabled(false);
        swipe_layout.setOnRefreshListener(() -> {
            swipe_layout.setRefreshing(false);
            mWebView.reload();
        });
        mLoadingView=view.findViewById(R.id.loadingView);
        // The WebView comes from the shared manager rather than the layout, so it is added to
        // mFlContent at the end of initView and recycled in onDestroy.
        mWebView=WebViewManager.INSTANCE.obtain(getActivity());
        mWebView.setWebViewClient(new X5FrgWebViewClient(getContext(),mWebView){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                mLoadingTxt.setText("请稍候...");
                mLoadingView.setVisibility(View.VISIBLE);
                mFlContent.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                mLoadingView.setVisibility(View.GONE);
                mFlContent.setVisibility(View.VISIBLE);
            }

        });
        mWebView.setWebChromeClient(new X5FrgWebChromeClient(getContext(),mWebView){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Example: on the first load, progress 30 shows the loading panel and 100 clears
                // isFirst. On a later load, progress 40 takes the else branch, although
                // onPageStarted has already shown the panel.
                if (i<100&&isFirst){
                    mLoadingView.setVisibility(View.VISIBLE);
                    mFlContent.setVisibility(View.GONE);
                }else {
                    isFirst=false;
                    mLoadingView.setVisibility(View.GONE);
                    mFlContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is completed with null before
                // it is replaced, so that page request does not stay open.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if(fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])){
                    i.setType(fileChooserParams.getAcceptTypes()[0]);
                }else {
                    i.setType("*/*");
                }
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
                // Returning true means this fragment will deliver the result through
                // mFilePathCallback.
                return true;
            }
        });
        mFlContent.addView(mWebView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mFilePathCallback) {
                    return;
                }
                // A cancelled chooser or a missing Intent gives a null result. The page then
                // receives null, and the callback is cleared so the next chooser starts fresh.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result == null)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                    return;
                }
                Log.i("UPFILE","onActivityResult"+ result.toString());
                // The picked Uri is resolved to a filesystem path. An empty path is handled the
                // same way as a cancel.
                String filePath = UploadAndroidFileUtils.getPath(getActivity(), result);
                if (TextUtils.isEmpty(filePath))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                    return;
                }
                // The page receives a file Uri built from the resolved path, not the Uri the
                // chooser returned.
                Uri newUri = Uri.fromFile(new File(filePath));
                Log.i("UPFILE", "onActivityResult after parser uri:" + newUri.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    mFilePathCallback.onReceiveValue(new Uri[]{newUri});
                }
                // Each branch that reaches the callback clears it afterwards, so a value is
                // delivered at most once per chooser.
                mFilePathCallback = null;
            }
        }
    }

    public boolean goBack() {
        // Returns true when WebViewManager.canGoBack reports false for this WebView.
        return !WebViewManager.INSTANCE.canGoBack(mWebView);
    }

    @Override
    public void onDestroy() {
        WebViewManager.INSTANCE.recycle(mWebView);
        mWebView=null;
        super.onDestroy();
    }
}
