/*
 * Packs the ten arguments of DianjuPluginHelper.downloadAndOpen into final fields so the call can
 * be deferred and run as a Runnable, for example on another thread or posted to the UI thread. The
 * values are fixed at construction and passed through unchanged, in the same order, when run() is
 * called; nothing happens before that.
 */
package xsf.util;

import android.app.Activity;

import com.ue.oa.view.ProgressLoadingDialog;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public final class DianjuPluginTask implements Runnable {
    public final String fileUrl;
    public final String title;
    public final CallbackContext callbackContext;
    public final Activity activity;
    public final JSONObject jsonObject;
    public final String templateUrl;
    public final String templatePath;
    public final boolean canEdit;
    public final String uploadUrl;
    public final ProgressLoadingDialog progressDialog;

    public DianjuPluginTask(String fileUrl, String title, CallbackContext callbackContext, Activity activity, JSONObject jsonObject, String templateUrl, String templatePath, boolean canEdit, String uploadUrl, ProgressLoadingDialog progressDialog) {
        this.fileUrl = fileUrl;
        this.title = title;
        this.callbackContext = callbackContext;
        this.activity = activity;
        this.jsonObject = jsonObject;
        this.templateUrl = templateUrl;
        this.templatePath = templatePath;
        this.canEdit = canEdit;
        this.uploadUrl = uploadUrl;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this Runnable, so any UI-thread work for the progress
        // dialog or callback must be handled inside the helper.
        DianjuPluginHelper.downloadAndOpen(this.fileUrl, this.title, this.callbackContext, this.activity, this.jsonObject, this.templateUrl, this.templatePath, this.canEdit, this.uploadUrl, this.progressDialog);
    }
}
