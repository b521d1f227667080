package xsf.util;

import android.app.Activity;

import com.ue.oa.view.ProgressLoadingDialog;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Carries ten values fixed at construction and passes them unchanged, in field order, to
 * DianjuPluginHelper when run.
 */
public final class DianjuPluginTask implements Runnable {
    public final String f$0;
    public final String f$1;
    public final CallbackContext f$2;
    public final Activity f$3;
    public final JSONObject f$4;
    public final String f$5;
    public final String f$6;
    public final boolean f$7;
    public final String f$8;
    public final ProgressLoadingDialog f$9;

    public DianjuPluginTask(String str, String str2, CallbackContext callbackContext, Activity activity, JSONObject jSONObject, String str3, String str4, boolean z, String str5, ProgressLoadingDialog progressLoadingDialog) {
        this.f$0 = str;
        this.f$1 = str2;
        this.f$2 = callbackContext;
        this.f$3 = activity;
        this.f$4 = jSONObject;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = z;
        this.f$8 = str5;
        this.f$9 = progressLoadingDialog;
    }

    @Override
    public final void run() {
        // The argument order must match the helper's parameter list. Swapping the String fields
        // would still compile but pass wrong values.
        DianjuPluginHelper._lambda$6Xe6WvvbmvUX4XS4zaXgShms2EA(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9);
    }
}
