package xsf.cordova.plugin;

import android.content.Context;

import org.apache.cordova.CordovaPlugin;

/**
 * Location plugin. The location SDK has been removed, so there is nothing to set up.
 */
public class BaiduLocationPlugin extends CordovaPlugin {

    public static void initSdk(Context context) {
    }
}
