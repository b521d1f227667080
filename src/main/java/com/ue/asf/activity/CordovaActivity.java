/*
 * Opens a Cordova web page whose address comes from the intent's "URL" extra. onCreate runs the
 * base setup, writes the box preferences (white background, white splash, fade setting and, unless
 * X5 is enabled, the system WebView engine), then calls load. load initializes Cordova, turns on
 * built-in zoom when the engine's view is an Android WebView, and loads the URL. The toast and
 * dialog helpers are for callers that hold this activity.
 */
package com.ue.asf.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.ue.box.app.BoxApplication;
import com.ue.oa.config.Feature;

import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaActivity extends com.ue.celap.CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are written before load so they are already set when load calls super.init.
        super.onCreate(savedInstanceState);
        initBoxPreferences();
        load();
    }

    private void load() {
        super.init();
        // Other engine views, such as a non-system one, are left without the zoom setting.
        if (appView.getView() instanceof WebView) {
            WebSettings settings = ((WebView) appView.getView()).getSettings();
            settings.setBuiltInZoomControls(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "URL" is checked first; "DATA" is only read when no URL is given.
            if (bundle.containsKey("URL")) {
                String url = bundle.getString("URL");
                loadUrl(url);
            } else if (bundle.containsKey("DATA")) {
                String data = bundle.getString("DATA");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the dialog already shown, so the caller can dismiss it later.
     */
    public AlertDialog showDialog(String titile, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(titile);
        builder.create();
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        return mAlertDialog;
    }

    @Override
    public void loadPageFinish(String url) {
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id)) {
        }
        return super.onMessage(id, data);
    }

    private void initBoxPreferences() {
        preferences.set("backgroundColor", Color.WHITE);
        preferences.set("splashscreen", "splash_white");
        // With X5 enabled the webView preference is left untouched.
        if (!Feature.FEATURE_X5_WEBVIEW) {
            preferences.set("webView", SystemWebViewEngine.class.getCanonicalName());
        }
        preferences.set("FadeSplashScreen", BoxApplication.FADE_SPLASH_SCREEN);
    }
}
