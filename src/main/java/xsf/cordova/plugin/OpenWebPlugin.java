/*
 * Opens a URL in one of two in-app web activities and can run a page function when that activity
 * closes. "openWebAction" reads the title, url, color, orientation and display flags and stores
 * the closeWeb name in a field. It then starts WebViewActivity, or NormalWebViewActivity when
 * webType is "1", on the UI thread. When closeWeb is set, the close is reported back by a
 * WebCallback for the first activity and by onActivityResult for the second. Either way, the named
 * function runs in this plugin's web view. "closeWebAction" finishes the current WebViewActivity.
 */
package xsf.cordova.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ue.asf.activity.NormalWebViewActivity;
import com.ue.asf.activity.WebViewActivity;
import com.ue.asf.util.StringHelper;
import com.ue.box.utils.JSONHelper;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 打开网页
 */
public class OpenWebPlugin extends CordovaPlugin {

    /**
     * Request code used to start NormalWebViewActivity; onActivityResult matches it.
     */
    public static final int CODE_WEB_OPEN = 12001;

    private Activity activity;
    /**
     * Name of a page function from the latest openWebAction. Each call overwrites it, and both
     * close paths read the field when the page closes, so they run the newest name.
     */
    private String closeWeb;
    private CordovaWebView mWebView;


    /**
     * Caches the activity and web view that are used later to start pages and to run closeWeb.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
        this.mWebView = webView;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("openWebAction")) {
            try {
                // "title", "url" and "colorString" are required. If one is missing, the exception
                // is caught below, no page opens and no reply is sent.
                JSONObject jsonObject = new JSONObject(args.getString(0));
                String webType = "";
                if (jsonObject.has("webType")) {
                    webType = jsonObject.getString("webType");
                }
                final String title = jsonObject.getString("title");
                String orientation = "";
                if (jsonObject.has("orientation")) {
                    orientation = jsonObject.getString("orientation");
                }
                final String url = jsonObject.getString("url");
                final String colorString = jsonObject.getString("colorString");
                // Defaults: no loading indicator, title bar shown, and no close function.
                final boolean show_loading = JSONHelper.getBoolean(jsonObject, "show_loading", false);
                final boolean show_title_bar = JSONHelper.getBoolean(jsonObject, "show_title_bar", true);
                closeWeb = JSONHelper.getString(jsonObject, "closeWeb", "");
                // Only the exact string "1" picks the native page; an absent or different webType
                // opens the Cordova page.
                if ("1".equals(webType)) { //原生网页

                    openNormalWeb(title, url, orientation, colorString, show_loading, show_title_bar);
                } else { //cordova
                    openCordovaWeb(title, url, orientation, colorString, show_loading, show_title_bar, callbackContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action.equals("closeWebAction")) {
            // If no WebViewActivity instance exists, nothing is closed and no reply is sent.
            if (WebViewActivity.getInstance() != null) {
                WebViewActivity.getInstance().finish();
                callbackContext.success();
            }
        }
        return true;
    }


    /**
     * Both starters put the same extras on the intent: URL, TITLE, COLOR, SHOW_LOADING,
     * SHOW_TITLE_BAR, ORIENTATION and closeWeb.
     */
    private void openCordovaWeb(final String title, final String url, final String orientation, final String colorString, final boolean show_loading, final boolean show_title_bar, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(cordova.getActivity(), WebViewActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", title);
                intent.putExtra("COLOR", colorString);
                intent.putExtra("SHOW_LOADING", show_loading);
                intent.putExtra("SHOW_TITLE_BAR", show_title_bar);
                intent.putExtra("ORIENTATION", orientation);
                intent.putExtra("closeWeb", closeWeb);

                // Without closeWeb, the page's CallbackContext goes to startAtc. Otherwise
                // startAtc gets a WebCallback that runs "javascript:" + closeWeb + "()", so
                // "onBack" becomes javascript:onBack().
                if (StringHelper.isEmpty(closeWeb)) {
                    WebViewActivity.startAtc(activity, intent, callbackContext);
                } else {
                    WebViewActivity.startAtc(activity, intent, new WebCallback() {
                        @Override
                        public void callback() {
                            if (mWebView != null) {
                                mWebView.loadUrl("javascript:" + closeWeb + "()");
                            }
                        }
                    });
                }
            }
        });
    }

    private void openNormalWeb(final String title, final String url, final String orientation, final String colorString, final boolean show_loading, final boolean show_title_bar) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(cordova.getActivity(), NormalWebViewActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", title);
                intent.putExtra("COLOR", colorString);
                intent.putExtra("SHOW_LOADING", show_loading);
                intent.putExtra("SHOW_TITLE_BAR", show_title_bar);
                intent.putExtra("ORIENTATION", orientation);
                intent.putExtra("closeWeb", closeWeb);
                if (StringHelper.isEmpty(closeWeb)) {
                    // Without closeWeb there is nothing to run on close, so no result is
                    // requested.
                    activity.startActivity(intent);
                } else {
                    // This plugin is stored in a static field of DroidGapActivity before the page
                    // is started for a result.
                    DroidGapActivity.OpenWebPlugin = OpenWebPlugin.this;
                    activity.startActivityForResult(intent, CODE_WEB_OPEN);
                }
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Runs closeWeb only for CODE_WEB_OPEN when the page ended with
        // WebViewActivity.CODE_WEB_CLOSE; other request or result codes are ignored.
        if (requestCode == CODE_WEB_OPEN && resultCode == WebViewActivity.CODE_WEB_CLOSE) {
            if (!StringHelper.isNullOrEmpty(closeWeb) && mWebView != null) {
                mWebView.loadUrl("javascript:" + closeWeb + "()");
            }
        }

    }

    /**
     * Given to WebViewActivity.startAtc instead of a CallbackContext when closeWeb is set; its
     * callback runs the close function in this plugin's web view.
     */
    public interface WebCallback {
        void callback();
    }
}
