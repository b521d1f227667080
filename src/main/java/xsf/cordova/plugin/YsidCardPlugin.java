/*
 * Registers a plugin on BaseCordovaPlugin whose execute handler has an empty body, so calls send
 * no callback.
 */
package xsf.cordova.plugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class YsidCardPlugin extends BaseCordovaPlugin {
  @Override
  public void execute(String method, JSONObject params, CallbackContext callbackContext) throws JSONException {
  }
}
