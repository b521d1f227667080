/*
 * Shows a Cordova page styled by intent extras and reports its closing to whoever opened it.
 * Callers use one of the startAtc overloads, which store a callback in a static field before
 * starting the activity; onDestroy fires and clears whichever callback is set. onCreate publishes
 * the instance through getInstance, sets preferences, finds the title bar views and registers for
 * load-finished events, then load initializes Cordova and applies the extras. createViews places
 * the engine's view inside fl_container instead of using it as the whole screen. The splash is
 * removed when a page finishes, or at once if SHOW_LOADING is false.
 */
package com.ue.asf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.util.StringHelper;
import com.ue.box.EventBusModel;
import com.ue.box.R;
import com.ue.box.app.BoxApplication;
import com.ue.box.utils.WifiManagerUtil;
import com.ue.oa.config.Feature;

import org.apache.cordova.CallbackContext;
import com.ue.celap.CordovaInterfaceImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.splashscreen.SplashScreen;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xsf.cordova.plugin.OpenWebPlugin;

/**
 * 打开Webview，使用cordova.init
 */
public class WebViewActivity extends com.ue.celap.CordovaActivity
        implements CordovaInterfaceImpl.OnCordovaLoadFinishedListener {

    private RelativeLayout rlBar;
    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout flContainer;
    private View viewTop;
    /**
     * Result code set on both close paths here and by NormalWebViewActivity, so callers can tell
     * the web screen was closed.
     */
    public static final int CODE_WEB_CLOSE = 12002;

    /**
     * 打开方式一的回调
     */
    static OpenWebPlugin.WebCallback sWebCallback;

    /**
     * 打开方式二的回调
     */
    static CallbackContext callbackContext;

    String closeWeb = "";
    /**
     * Defaults to portrait. load replaces it with the ORIENTATION extra when a URL is given, which
     * may be null; onCreate then skips setOrientation.
     */
    private String orientation = "0";

    /**
     * 通过消息回调打开
     */
    public static void startAtc(Activity activity, Intent intent, OpenWebPlugin.WebCallback callback) {
        sWebCallback = callback;
        activity.startActivity(intent);
    }

    /**
     * 通过cordova回调打开
     */
    public static void startAtc(Activity activity, Intent intent, CallbackContext callback) {
        callbackContext = callback;
        activity.startActivity(intent);
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no screen is
     * alive. With two instances it holds the newest, and destroying either one clears it.
     */
    private static WebViewActivity sActivity;

    public static WebViewActivity getInstance() {
        return sActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            // 实现截屏隐藏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_webview);
        // Registers this activity so the interface can call loadFinished, which removes the
        // splash.
        cordovaInterface.setOnCordovaLoadFinishedListener(WebViewActivity.this);

        // Preferences must be in place before load calls super.init.
        initBoxPreferences();

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        rlBar = (RelativeLayout) findViewById(R.id.rl_bar);
        viewTop = findViewById(R.id.view_top);
        // Default bar colors, replaced in load only when a valid COLOR extra is supplied.
        viewTop.setBackgroundColor(Color.parseColor("#59a9f7"));
        rlBar.setBackgroundColor(Color.parseColor("#59a9f7"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(CODE_WEB_CLOSE);
                finish();
            }
        });
        load();
        // Runs after load because load may overwrite orientation from the extras.
        if (StringHelper.isNotNullAndEmpty(orientation)) {
            setOrientation(orientation);
        }
    }

    private void load() {
        super.init();
        if (appView.getView() instanceof WebView) {
            WebSettings settings = ((WebView) appView.getView()).getSettings();
            settings.setBuiltInZoomControls(true);
        }
        Bundle bundle = getIntent().getExtras();

        // Without a URL extra, nothing is loaded, and the bar keeps its default color, visibility
        // and empty title.
        if (bundle != null && bundle.containsKey("URL")) {
            String url = bundle.getString("URL");
            String title = bundle.getString("TITLE");
            String color = bundle.getString("COLOR");
            boolean showLoading = bundle.getBoolean("SHOW_LOADING", false);
            // The title bar defaults to visible here, unlike NormalWebViewActivity.
            boolean showTitleBar = bundle.getBoolean("SHOW_TITLE_BAR", true);
            orientation = getIntent().getStringExtra("ORIENTATION");
            closeWeb = bundle.getString("closeWeb");
            if (showTitleBar) {
                rlBar.setVisibility(View.VISIBLE);
            } else {
                rlBar.setVisibility(View.GONE);
            }
            // With loading disabled the splash is removed right away; otherwise it stays until
            // loadFinished.
            if (!showLoading) {
                hideLoading();
            }
            tvTitle.setText(title);
            // A missing or invalid COLOR makes parseColor throw. The catch swallows it and keeps
            // the colors from onCreate. Example: "ff8800" becomes "#ff8800".
            try {
                if (StringHelper.isNotNullAndEmpty(color) && !color.startsWith("#")) {
                    color = "#" + color;
                }
                viewTop.setBackgroundColor(Color.parseColor(color));
                rlBar.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadUrl(url);
        }
    }

    @Override
    protected void createViews() {
        // The engine view fills fl_container below the title bar and gets a white background.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appView.getView().setLayoutParams(layoutParams);
        flContainer.addView(appView.getView());
        appView.getView().setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (preferences.contains("BackgroundColor")) {
        }
        if (Feature.FEATURE_LONGCLICK) {
            // Returning true consumes every long click, so the WebView's own long-press handling
            // does not run.
            appView.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        // Callbacks are fired and then nulled before super.onDestroy, so each fires at most once
        // and a later screen does not reuse them.
        sActivity = null;
        if (sWebCallback != null) {
            sWebCallback.callback();
            sWebCallback = null;
        }
        if (callbackContext != null) {
            callbackContext.success("close_cordova");
            callbackContext = null;
        }
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_LONG).show();
    }

    public AlertDialog showDialog(String titile, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(titile);
        builder.create();
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        return mAlertDialog;
    }

    private void initBoxPreferences() {
        preferences.set("backgroundColor", Color.WHITE);
        preferences.set("splashscreen", "splash_white");
        if (!Feature.FEATURE_X5_WEBVIEW) {
            preferences.set("webView", SystemWebViewEngine.class.getCanonicalName());
        }
        preferences.set("FadeSplashScreen", BoxApplication.FADE_SPLASH_SCREEN);
    }

    @Override
    public void loadPageFinish(String url) {
        // Both finish notifications end in loadFinished, so either one removes the splash.
        loadFinished(url);
    }

    /**
     * 加载完页面后要做的一些初始化工作
     */
    @Override
    public void loadFinished(String url) {
        hideLoading();
    }

    private void hideLoading() {
        // Only acts when the stored plugin is the SplashScreen plugin; otherwise nothing is
        // removed.
        if (mCordovaPlugin != null && (mCordovaPlugin instanceof SplashScreen)) {
            SplashScreen splashScreen = ((SplashScreen) mCordovaPlugin);
            splashScreen.removeSplashScreen(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(EventBusModel barEvent) {
        // Only events named "WIFI_STATE" are handled; their value is passed to the Wi-Fi dialog.
        if (barEvent.getName().equals("WIFI_STATE")) {
            WifiManagerUtil.showWifiDialog(this, barEvent.getValue());
        }
    }

    /**
     * 设置方向
     */
    private void setOrientation(String orientation) {
        // The caller guards against null and empty values, since switching on a null string
        // throws. Unknown codes fall back to portrait.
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
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    // 返回键关闭页面回调
    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the opener
        // receives CODE_WEB_CLOSE.
        setResult(CODE_WEB_CLOSE);
        super.onBackPressed();
    }

}
