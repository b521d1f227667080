/*
 * Turns a local file into an ACTION_VIEW intent. getOpenIntent rejects null paths, missing files
 * and folders, then asks getMimeType for a type from the extension. It points the intent at a
 * FileProvider content URI when asked and the platform supports it, and at a file URI otherwise.
 * getMimeType checks the built-in table first and falls back to MimeTypeMap for other extensions.
 */
package xsf.util.wps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the VIEW intent that opens a local file by its type.
 */
public class Util {

    /**
     * Each extension appears once, in lower case. The name's extension is lower-cased before
     * lookup, so "Report.DOCX" finds the docx row. Entries here take precedence over the
     * platform's type map.
     */
    private static final String[][] MIME_TYPES = {
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"dot", "application/msword"},
            {"wps", "application/vnd.ms-works"},
            {"wpt", "application/vnd.ms-works"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"et", "application/vnd.ms-excel"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"dps", "application/vnd.ms-powerpoint"},
            {"dpt", "application/vnd.ms-powerpoint"},
            {"pdf", "application/pdf"},
            {"ofd", "application/ofd"},
            {"txt", "text/plain"},
            {"log", "text/plain"},
            {"html", "text/html"},
            {"htm", "text/html"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"tif", "image/tiff"},
            {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"},
            {"mp3", "audio/mpeg"},
            {"wav", "audio/x-wav"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"},
    };

    /**
     * @param useProvider on Android 7 and later, hand the file out as a content URI of the app's
     *                    FileProvider with read/write grants (a plain file URI otherwise)
     * @return the intent, or null when the file does not exist or its type is unknown
     */
    public static Intent getOpenIntent(Context context, String path, boolean useProvider) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        String mimeType = getMimeType(file.getName());
        if (mimeType == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a caller holding a non-activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = null;
        // From Android 7, giving another app a file URI raises FileUriExposedException under the
        // default strict mode, so a content URI is used there when the caller asks for one.
        if (useProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority is the package name plus ".fileprovider", so the manifest's
                // provider must declare that authority and cover the file's folder. Otherwise this
                // throws, and the file URI below is used instead.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on older versions, when useProvider is false, or when the provider lookup
        // failed.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private static String getMimeType(String fileName) {
        // lastIndexOf makes "a.tar.gz" give "gz". A name without a dot gives null, so
        // getOpenIntent returns null.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase();
        for (String[] pair : MIME_TYPES) {
            if (pair[0].equals(ext)) {
                return pair[1];
            }
        }
        // Can be null for an extension the platform doesn't know, e.g. "abc", or for the empty one
        // from a trailing dot; getOpenIntent then returns null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
