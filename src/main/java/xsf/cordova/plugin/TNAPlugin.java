/*
 * Answers "getSignature" by checking the TNA login state: when logged in it sends every parameter
 * to TNAUtils for signing and returns the signed values under the same keys, otherwise it launches
 * the TNA login and returns only the status.
 */
package xsf.cordova.plugin;

import android.os.Bundle;

import com.ue.box.utils.TNAUtils;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class TNAPlugin  extends BaseCordovaPlugin {
  @Override
  public void execute(String method,JSONObject params,CallbackContext callbackContext) throws JSONException {
    if(method.equals("getSignature")){
      boolean loginStatus = TNAUtils.tnaLoginStatus(cordova.getActivity());
      JSONObject result = new JSONObject();
      result.put("loginStatus", loginStatus);
      if(loginStatus){
        Iterator<String> keys = params.keys();
        Bundle param = new Bundle();
        while (keys.hasNext()){
          String key = keys.next();
          String value = params.getString(key);
          param.putString(key, value);
        }

        Bundle resultBl = TNAUtils.getTnaSignature(cordova.getActivity(), param);
        // The keys are read a second time so that only the keys sent in come back; extra entries
        // in resultBl are dropped, and a key missing from it gives null, which JSONObject.put
        // treats as removing that key.
        keys = params.keys();
        while (keys.hasNext()){
          String key = keys.next();
          String value = resultBl.getString(key);
          result.put(key, value);
        }
      }else{
        TNAUtils.startTnaLogin(cordova.getActivity());
      }
      callbackContext.success(result);
    }
    callbackContext.error("no method");
  }
}
