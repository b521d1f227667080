/*
 * Serves device and app actions to the web page: device and build details, the device id, opening
 * URLs, videos, PDFs and other apps, installing an APK, starting a service and reloading the start
 * page. Each branch only fills result and clears success on failure, and the single block at the
 * end turns that pair into one success or error callback. Many branches also check the argument
 * count; a call that fails that check matches no branch and is answered as a success with the
 * untouched empty object, as is any unknown action.
 */
package xsf.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ue.asf.task.Result;
import com.ue.asf.util.APKHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.util.ApkHelper;
import com.ue.box.util.BoxHelper;
import com.ue.box.util.DeviceUtils;
import com.ue.box.util.XJavascriptInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSFPlugin extends CordovaPlugin {

  private static final String TAG = XSFPlugin.class.getName();

  @Override
  public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext) throws JSONException {
    // success and result start as "succeeded with an empty JSON object", which is the reply for
    // actions that set nothing themselves, such as "playVideo" or "goHome".
    boolean success = true;
    Object result = new JSONObject();
    Context context = cordova.getActivity();
    // One XJavascriptInterface bound to the activity is built per call and used by the
    // "playVideo", "open", "openApp" and "startService" branches.
    XJavascriptInterface xJavascriptInterface = new XJavascriptInterface(context);
    if ("getDeviceInfo".equals(action)) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("DEVICE_ID", ASFApplicationN.DEVICE_ID);
      jsonObject.put("PHONE_DEVICE_ID", DeviceUtils.getDeviceId(context));
      jsonObject.put("PRODUCT", android.os.Build.PRODUCT);
      jsonObject.put("TAGS", android.os.Build.TAGS);
      jsonObject.put("VERSION_CODES.BASE", android.os.Build.VERSION_CODES.BASE);
      jsonObject.put("MODEL", android.os.Build.MODEL);
      jsonObject.put("VERSION_SDK", android.os.Build.VERSION.SDK_INT);
      jsonObject.put("VERSION_SDK_INT", android.os.Build.VERSION.SDK_INT);
      jsonObject.put("VERSION_RELEASE", android.os.Build.VERSION.RELEASE);
      jsonObject.put("VERSION_CODENAME", "" + android.os.Build.VERSION.CODENAME);
      jsonObject.put("VERSION_INCREMENTAL", "" + android.os.Build.VERSION.INCREMENTAL);
      jsonObject.put("DEVICE", android.os.Build.DEVICE);
      jsonObject.put("DISPLAY", android.os.Build.DISPLAY);
      jsonObject.put("BRAND", android.os.Build.BRAND);
      jsonObject.put("BOARD", android.os.Build.BOARD);
      jsonObject.put("BOOTLOADER", android.os.Build.BOOTLOADER);
      jsonObject.put("FINGERPRINT", android.os.Build.FINGERPRINT);
      jsonObject.put("ID", android.os.Build.ID);
      jsonObject.put("MANUFACTURER", android.os.Build.MANUFACTURER);
      jsonObject.put("USER", android.os.Build.USER);
      // Build.TIME is a long millisecond timestamp and is stored as a number; CODENAME and
      // INCREMENTAL above are prefixed with "" so they are stored as strings, giving "null" when
      // the field is null.
      jsonObject.put("TIME", android.os.Build.TIME);

      jsonObject.put("HARDWARE", android.os.Build.HARDWARE);
      jsonObject.put("HOST", android.os.Build.HOST);
      jsonObject.put("TYPE", android.os.Build.TYPE);

      jsonObject.put("APP_VERSION_CODE", "" + ASFApplicationN.getVersion());

      jsonObject.put("PACKAGE_EXTERNAL_WORK_PATH", BoxHelper.getPackagePath(context));
      jsonObject.put("ACTUAL_WORK_PATH", BoxHelper.getActualWorkPath(context));
      jsonObject.put("WORK_DIR", ASFApplicationN.getWorkDir());
      jsonObject.put("TEMP_DIR", ASFApplicationN.getTempDir());
      jsonObject.put("DB_DIR", ASFApplicationN.getDataBaseDir());
      jsonObject.put("SD_PATH", ASFApplicationN.SD_PATH);

      jsonObject.put("EXTERNAL_SD_PATHS", DeviceUtils.getExtSDCardPaths(context));

      result = jsonObject;
    }else if("playVideo".equals(action) && jsonArray.length() == 1){
      String videoPath = jsonArray.getString(0);
      xJavascriptInterface.playVideo(videoPath);
    }else if("getDeviceId".equals(action)){
      result = ASFApplicationN.DEVICE_ID;
    }else if("open".equals(action) && jsonArray.length() > 0){
      String param = jsonArray.getString(0);
      xJavascriptInterface.openUrl(param);
    }else if("openPDFViewer".equals(action)){
      if(jsonArray.length() > 0){
        String param = jsonArray.getString(0);
        try {
          String path = "cn.dreamit.android.component.pdfviewer.PDFViewActivity";
          Class<?> pdfViewer = Class.forName(path);
          Intent intent = new Intent(context, pdfViewer);
          intent.putExtra("path", "" + param);
          cordova.getActivity().startActivityForResult(intent, 20001);
          result = "操作成功";
        }catch (Exception e){
          success = false;
          result = "打开文件失败:" + e.getMessage();
          e.printStackTrace();
        }
      }else{
        success = false;
        result = "参数个数不正确";
      }
    }else if("install".equals(action) && jsonArray.length() > 0){
      String filePath = jsonArray.getString(0);
      Log.i(TAG,filePath);
      File file = new File(filePath);
      if(file.exists()){
        boolean installed = false;
        // The optional second argument is a package name; only when it is non-empty and that
        // package is already installed is the install skipped, otherwise the installer is launched
        // for the file.
        if(jsonArray.length() == 2 && StringHelper.isNotNullAndEmpty(jsonArray.getString(1))){
          installed = APKHelper.isInstanll(context, jsonArray.getString(1));
        }
        if(installed){
          result = "已经安装";
          Log.i(TAG,"" + result);
        }else{
          APKHelper.install(context, file);
          result = "准备安装…";
          Log.i(TAG,"" + result);
        }
      }else{
        success = false;
        result = "没有找到文件";
        Log.i(TAG,"" + result);
      }
    }else if("goHome".equals(action)){
      // Loads the start page by joining the base address and the index path, replacing whatever
      // the web view currently shows.
      webView.loadUrl(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL);
    }else if("openApp".equals(action) && jsonArray.length() > 0){
      String appURI = jsonArray.getString(0);
      Map<String,String> params = new HashMap<String, String>();
      if(jsonArray.length() > 1){
        // The optional second argument must be a JSON object; each of its entries is copied into
        // params as a string.
        JSONObject jsonObject = jsonArray.getJSONObject(1);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
          String key = iterator.next();
          params.put(key, jsonObject.getString(key));
        }
      }
      xJavascriptInterface.openApp(appURI, params);
    } else if("startApp".equals(action) && jsonArray.length() > 0){
      String packageOrURI = jsonArray.getString(0);
      Bundle params = new Bundle();
      if(jsonArray.length() > 1){
        JSONObject jsonObject = jsonArray.getJSONObject(1);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
          String key = iterator.next();
          params.putString(key, jsonObject.getString(key));
        }
      }
      String openType = "";
      // The third argument picks how packageOrURI is used: "scheme" opens it as a URI, "package"
      // launches it by package name with the extras; any other value, or none, keeps the default
      // failed Result, so the call reports an error.
      if(jsonArray.length() > 2){
        openType = jsonArray.getString(2);
      }
      Result openResult = new Result(false, "打开失败");
      if("scheme".equals(openType)){
        openResult = ApkHelper.openAppByScheme(context, packageOrURI);
      }else if("package".equals(openType)){
        openResult = ApkHelper.openAppByPackage(context, packageOrURI, params);
      }
      if(openResult.getResult()){
        result = "打开成功";
      }else{
        success = false;
        result = "打开失败，请检查应用是否安装";
      }
    } else if("startService".equals(action) && jsonArray.length() > 0){
      String className = jsonArray.getString(0);
      Map<String, String> params = new HashMap<String, String>();
      if(jsonArray.length() > 1){
        JSONObject jsonObject = jsonArray.getJSONObject(1);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()){
          String key = iterator.next();
          params.put(key, jsonObject.getString(key));
        }
      }
      // Same argument layout as "openApp": a class name first and an optional JSON object of
      // string extras second.
      xJavascriptInterface.startService(className, params);
    } else if ("setBadgerCount".equals(action) && jsonArray.length() > 0){
        jsonArray.getInt(0);
    }

    // Every failing branch stores a String, and every succeeding branch stores either a String or
    // a JSONObject, so these casts match what the branches assign.
    if(success){
      if(result instanceof JSONObject){
        callbackContext.success((JSONObject) result);
      }else{
        callbackContext.success((String) result);
      }
    }else{
      callbackContext.error((String) result);
    }
    return true;
  }
}
