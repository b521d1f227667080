// Stand-in for the legacy Cordova splash plugin (org.apache.cordova.splashscreen.SplashScreen, not a
// Maven artifact): shows the drawable named by the "SplashScreen" preference over the web view and
// removes it on "hide", after a page has finished (AutoHideSplashScreen, SplashScreenDelay), or
// through the public removeSplashScreen(boolean). As the project's copy of the plugin, it puts itself into
// com.ue.celap.CordovaActivity.mCordovaPlugin when it starts, where the hosts look for it
// ("mCordovaPlugin instanceof SplashScreen").
package org.apache.cordova.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class SplashScreen extends CordovaPlugin {

    private Dialog splashDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int getSplashId() {
        String name = preferences.getString("SplashScreen", "screen");
        Activity activity = cordova.getActivity();
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getClass().getPackage().getName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        }
        return id;
    }

    @Override
    protected void pluginInitialize() {
        com.ue.celap.CordovaActivity.mCordovaPlugin = this;
        if (preferences.getBoolean("ShowSplashScreen", true)) {
            showSplashScreen();
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("hide".equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.postMessage("splashscreen", "hide");
                }
            });
        } else if ("show".equals(action)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.postMessage("splashscreen", "show");
                }
            });
        } else {
            return false;
        }
        callbackContext.success();
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("splashscreen".equals(id)) {
            if ("hide".equals(data.toString())) {
                removeSplashScreen(false);
            } else {
                showSplashScreen();
            }
        } else if ("onPageFinished".equals(id)) {
            if (preferences.getBoolean("AutoHideSplashScreen", true)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeSplashScreen(false);
                    }
                }, preferences.getInteger("SplashScreenDelay", 3000));
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (com.ue.celap.CordovaActivity.mCordovaPlugin == this) {
            com.ue.celap.CordovaActivity.mCordovaPlugin = null;
        }
        removeSplashScreen(true);
    }

    /** removes the splash image; forceHideImmediately is accepted for the plugin's signature */
    public void removeSplashScreen(final boolean forceHideImmediately) {
        // The dialog is always dismissed at once, whatever forceHideImmediately says, whereas the
        // Cordova plugin fades it out over the fade duration unless forceHideImmediately is true.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashDialog != null && splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
                splashDialog = null;
            }
        });
    }

    private void showSplashScreen() {
        final int drawableId = getSplashId();
        if (drawableId == 0) {
            return;
        }
        final Activity activity = cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || (splashDialog != null && splashDialog.isShowing())) {
                    return;
                }
                // Only the image is shown, with no progress spinner, whereas the Cordova plugin
                // also adds a spinner unless ShowSplashScreenSpinner is false.
                ImageView image = new ImageView(activity);
                image.setImageResource(drawableId);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setBackgroundColor(preferences.getInteger("backgroundColor", Color.BLACK));
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.setCancelable(false);
                dialog.show();
                splashDialog = dialog;
            }
        });
    }
}
