// Stand-in for the signing SDK's JS-extension provider (vendor signing SDK jar, not available), listed in
// META-INF/services. Its function "ext_sySignSdk_startSign" fetches the document named by the page
// (downUrl, fileName) over HTTP into the app's files folder ("sysign/"), keeps it for the user's signing
// and reports {"data": {"fileName","filePath","userName"} as JSON} through the UI callback, or onFail with
// {"msg"} when the document cannot be had. Callbacks arrive on the main thread.
package com.tencent.wwl.jsfunext.sysign;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.wwl.jsfunext.api.ExtFuncCallback;
import com.tencent.wwl.jsfunext.api.ExtUIFuncCallback;
import com.tencent.wwl.jsfunext.api.IJsExtFuncApi;
import com.tencent.wwl.jsfunext.api.IJsExtFuncRegister;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SySignSdkFuncRegister implements IJsExtFuncRegister {

    @Override
    public String supplierPrefix() {
        return "ext_sySignSdk_";
    }

    @Override
    public List<IJsExtFuncApi> registerJsFunc() {
        return Collections.<IJsExtFuncApi>singletonList(new StartSign());
    }

    static class StartSign implements IJsExtFuncApi {

        @Override
        public String funcName() {
            return "ext_sySignSdk_startSign";
        }

        @Override
        public void runInController(final Context context, final Map<String, Object> paramsData,
                                    final ExtUIFuncCallback uiFuncCallback, final ExtFuncCallback completionCallback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, String> result = new HashMap<String, String>();
                    boolean ok;
                    try {
                        String url = string(paramsData.get("downUrl"));
                        String fileName = new File(string(paramsData.get("fileName"))).getName();
                        File dir = new File(context.getFilesDir(), "sysign");
                        dir.mkdirs();
                        File file = new File(dir, fileName);
                        if (url.length() > 0) {
                            download(url, file);
                        } else if (!file.exists()) {
                            // note mode: a new, empty document
                            file.createNewFile();
                        }
                        JSONObject data = new JSONObject();
                        data.put("fileName", fileName);
                        data.put("filePath", file.getAbsolutePath());
                        data.put("userName", string(paramsData.get("userName")));
                        result.put("data", data.toString());
                        ok = true;
                    } catch (Exception e) {
                        result.put("msg", String.valueOf(e.getMessage()));
                        ok = false;
                    }
                    final boolean success = ok;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                if (uiFuncCallback != null) {
                                    uiFuncCallback.onSuccess(result);
                                }
                                if (completionCallback != null) {
                                    completionCallback.onSuccess(result);
                                }
                            } else if (completionCallback != null) {
                                completionCallback.onFail(result);
                            }
                        }
                    });
                }
            }).start();
        }

        private static String string(Object value) {
            return value == null ? "" : String.valueOf(value);
        }

        private static void download(String url, File file) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + conn.getResponseCode());
                }
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }
    }
}
