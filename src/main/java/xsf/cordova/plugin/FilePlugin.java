/*
 * Downloads a remote file into a folder under the app's temp directory and reports the outcome to
 * the web page. download first checks the write-storage permission on API 23+. It then builds the
 * target path from the optional "target" argument and uses isInsideDir to require that the path
 * resolves under the "file/" base. Finally it creates the empty file and runs the HTTP transfer on
 * a new thread. Replies are {status, message} objects, with status "1" through success and "0"
 * through showError; mHandler gets message 1 before the thread starts and 0 once downFile returns.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.oa.http.HttpClientEx;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 文件操作
 */
public class FilePlugin extends BaseCordovaPlugin {

    /**
     * Only "download" is handled; any other action is ignored and gets no reply.
     */
    @Override
    public void execute(String action, JSONObject args, CallbackContext callbackContext) throws JSONException {
        if ("download".equals(action)) {
            download(args, callbackContext);
        }
    }

    /**
     * 下载文件
     *
     * @param param
     * @param callbackContext
     */
    public void download(JSONObject param, final CallbackContext callbackContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//api 23 动态申请存储权限
            if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10023);
                // The permission is requested with code 10023, but this call still fails at once;
                // the page has to call again after the user grants it.
                showError(callbackContext, "没有权限");

                return;
            }
        }

        String remoteFileAddr = null;   //服务器地址
        String saveDir = ASFApplicationN.getTempDir() + "file/"; //存储目录
        // Used only when no target is given, so the file is named by the current millisecond
        // count.
        String saveFileName = "" + System.currentTimeMillis();   //保存文件名称
        try {
            // getString throws JSONException when "remoteFileAddr" or "target" is absent, so both
            // keys are required; target may be empty.
            remoteFileAddr = param.getString("remoteFileAddr");
            String target = param.getString("target");
            // Everything up to and including the last '/' becomes a subfolder and the rest becomes
            // the name: "docs/a.pdf" gives saveDir base + "docs/" and name "a.pdf". With no '/',
            // lastIndex is -1, so the folder part is empty and the whole target is the name.
            if (StringHelper.isNotNullAndEmpty(target)) {
                int lastIndex = target.lastIndexOf("/");
                saveDir += target.substring(0, lastIndex + 1);
                saveFileName = target.substring(lastIndex + 1);
            }

            File f = new File((saveDir + saveFileName)); // 目标文件不存在,重新建立
            // Canonical paths resolve ".." segments, so a target such as "../x" that leaves the
            // base folder is rejected before anything is created.
            if (!isInsideDir(new File(ASFApplicationN.getTempDir() + "file/"), f)) {
                showError(callbackContext, "下载失败");
                return;
            }
            if (f.exists()) {
                f.getParentFile().delete();
            } else {
                // The parent folders are made first because createNewFile throws IOException when
                // the parent is missing.
                f.getParentFile().mkdirs();// 先建立目录
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    showError(callbackContext, e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }

        } catch (JSONException e) {
            showError(callbackContext, e.getMessage());
            e.printStackTrace();
            return;
        }

        // The anonymous Runnable can only capture effectively final locals, hence these copies.
        final String finalSaveDir = saveDir;
        final String finalSaveFileName = saveFileName;
        final String finalRemoteFileAddr = remoteFileAddr;

        mHandler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClientEx httpClientEx = new HttpClientEx();
                String path = finalSaveDir + finalSaveFileName;
                boolean downloaded = httpClientEx.downFile(finalRemoteFileAddr, path);

                // Sent whether or not the download succeeded.
                mHandler.sendEmptyMessage(0);

                if (downloaded) {
                    JSONObject resp = new JSONObject();
                    try {
                        resp.put("status", "1");
                        resp.put("message", "文件下载成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply is sent from the worker thread, not the UI thread.
                    callbackContext.success(resp);
                } else {
                    showError(callbackContext, "下载失败");
                }

            }
        }).start();
    }

    /**
     * True only when the file's canonical path starts with the base's canonical path plus a
     * separator. The separator keeps a sibling such as ".../file2/x" from matching base
     * ".../file", and the base itself does not count. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Failure replies use the same shape as success, with status "0" and the given text as
     * message.
     */
    public void showError(CallbackContext callbackContext, String errorMsg) {
        JSONObject res = new JSONObject();
        try {
            res.put("status", "0");
            res.put("message", errorMsg);
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        callbackContext.error(res);
    }


}
