/*
 * Performs a blocking HTTP GET of one URL into a file on the caller's thread. The body is written
 * to a .tmp sibling and moved onto the target only after the whole stream is stored, so a failed
 * transfer leaves any existing target untouched. Each outcome is reported to the callback when one
 * is given, and the returned boolean matches it.
 */
package xsf.util;

import com.ue.asf.util.StreamHelper;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a local path on the calling thread.
 */
public class TransferDownload {

    /**
     * Receives the success flag, then either the JSON result or an error text, then the bytes
     * written (0 when nothing was read).
     */
    public interface DownloadResultCallback {
        void result(boolean success, String result, long total_length);
    }

    /**
     * Writes url to filePath (through filePath + ".tmp", renamed at the end). The callback gets
     * {"url","filePath"} as JSON on success or the error text, and the byte count.
     */
    public static boolean download(CordovaInterface cordova, String url, String filePath, CordovaWebView webView,
                                   DownloadResultCallback callback) throws JSONException {
        long total = 0;
        File target = new File(filePath);
        File temp = new File(filePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            // Null for a bare name such as "a.pdf", in which case no folder is created.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The status is read before any body. Anything but 200 is reported as text like "HTTP
            // 404", and nothing is written.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.result(false, "HTTP " + code, 0);
                }
                return false;
            }
            // The byte count returned by the helper is also passed to the later failure callback,
            // so a failed rename still reports the size.
            total = StreamHelper.streamToFile2(conn.getInputStream(), temp.getPath());
            // The old file is removed before the rename. If the rename then fails, filePath holds
            // no file and the data stays in the .tmp file.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                if (callback != null) {
                    callback.result(false, "rename failed", total);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial temp file. total stays 0 if streaming itself threw.
            temp.delete();
            if (callback != null) {
                // String.valueOf turns a null message into the text "null" rather than failing.
                callback.result(false, String.valueOf(e.getMessage()), total);
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("filePath", filePath);
        if (callback != null) {
            callback.result(true, result.toString(), total);
        }
        return true;
    }
}
