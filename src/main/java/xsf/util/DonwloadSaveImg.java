/*
 * Saves a remote image into the public Pictures folder. donwloadImg starts a new thread that calls
 * save, which fetches the URL and streams the body into a file named by fileName. The thread then
 * registers the file with the media scanner so gallery apps list it, and shows a toast on the UI
 * thread. Any failure, including a non-200 reply, makes save return null and leads to the failure
 * toast.
 */
package xsf.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.ue.asf.util.FileHelper;
import com.ue.box.util.SystemUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a background thread and stores it in the gallery (the public Pictures
 * folder, then the media scanner). The outcome is shown as a toast.
 */
public class DonwloadSaveImg {

    public static void donwloadImg(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because save does blocking network and file I/O.
                File file = save(url);
                if (file == null) {
                    SystemUtils.showToastOnUIThread(context, "图片保存失败");
                    return;
                }
                // Without the scan, the new file may not show in the gallery until a later media
                // scan.
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{file.getAbsolutePath()}, null, null);
                SystemUtils.showToastOnUIThread(context, "图片已保存到相册");
            }
        }).start();
    }

    private static File save(String url) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A server slower than 15 s to connect or 30 s between reads raises an exception,
            // which ends in the failure toast.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any other status, e.g. 404, returns before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result is ignored: if the folder cannot be made, writing the file throws and the
            // catch handles it.
            dir.mkdirs();
            file = new File(dir, fileName(url, conn.getContentType()));
            FileHelper.copyAndCloseStream(conn.getInputStream(), file);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // file is set before the copy starts, so a copy that fails deletes its partial output.
            // A failure earlier than that leaves file null and nothing to delete.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early non-200 return.
                conn.disconnect();
            }
        }
    }

    /**
     * The last path segment of the URL when it names an image, otherwise a time-based name with
     * an extension from the content type.
     */
    private static String fileName(String url, String contentType) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            String lower = name.toLowerCase();
            // A decoded path segment can contain a slash (from %2F). Such names fall through to a
            // generated one, so the file lands directly in the Pictures folder.
            if ((lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                    || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp"))
                    && !name.contains("/") && !name.contains("\\")) {
                // The millisecond prefix keeps repeated saves of the same URL from overwriting
                // each other, e.g. photo.png is stored as the current millisecond count, an
                // underscore and photo.png.
                return System.currentTimeMillis() + "_" + name;
            }
        }
        // .jpg is kept when the type is missing or mentions none of png, gif or webp. The
        // substring test also matches types with parameters, such as "image/png; q=1".
        String ext = ".jpg";
        if (contentType != null) {
            if (contentType.contains("png")) {
                ext = ".png";
            } else if (contentType.contains("gif")) {
                ext = ".gif";
            } else if (contentType.contains("webp")) {
                ext = ".webp";
            }
        }
        return System.currentTimeMillis() + ext;
    }
}
