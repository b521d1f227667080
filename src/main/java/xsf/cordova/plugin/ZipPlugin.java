/*
 * Zips or unzips between two paths given by the web page through ZipUtils2, with an optional
 * password.
 */
package xsf.cordova.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import xsf.util.ZipUtils2;

public class ZipPlugin extends CordovaPlugin {

  @Override
  public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
    String result = "success";
    // A source and a destination are both required; with fewer arguments, false is returned before
    // either is read.
    if(data == null || data.length() < 2){
      return false;
    }
    String from = data.getString(0);
    String to = data.getString(1);
    String pwd = "";
    // The third argument becomes the password unless it is absent or the literal text "null";
    // otherwise the password stays empty.
    if(data.length() >= 3 && !data.getString(2).equals("null")){
      pwd = data.getString(2);
    }
    try {
      if(action.equals("zip")){
        ZipUtils2.zip(from, to, pwd);
      }else if(action.equals("unzip")){
        ZipUtils2.unzip(from, to, pwd);
      }
      callbackContext.success(result);
      return true;
    } catch (Exception e) {
      callbackContext.error(e.getMessage());
      return false;
    }
  }
}
