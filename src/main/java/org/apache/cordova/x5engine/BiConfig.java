/*
 * Holds app-wide web settings in a lazily created singleton. getInstance() uses double-checked
 * locking on the volatile field and, only on first creation, fills the three storage paths from
 * the application's files directory and external storage. Instance setters return the singleton
 * for chaining. The path fields and the download-dialog flag are static, so they are shared
 * whichever reference is used.
 */
package org.apache.cordova.x5engine;

import android.os.Environment;

import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;

import java.io.File;

public class BiConfig {
    private volatile static BiConfig biConfig;
    private String baseUrl = "";
    private String indexHtmlPath = "";
    private static String webFilePath = "";
    private static String apkFilePath = "";
    private static  String filePath = "";
    private static boolean isDownloadShowing = false;

    public String getIndexHtmlPath() {
        return indexHtmlPath;
    }

    public String getWebFilePath() {
        return webFilePath;
    }

    private boolean isDebug = false;
    private boolean noCheckVervison = false;
    private boolean isOnline = false;



    private BiConfig() {
    }


    public static BiConfig getInstance() {
        if (biConfig == null) {
            synchronized (BiConfig.class) {
                if (biConfig == null) {
                    biConfig = new BiConfig();
                    // The default paths are assigned only here and only once, so a value passed to
                    // setApkFilePath or setFilePath before the first getInstance() call is
                    // overwritten at this point.
                    webFilePath = ASFApplicationN.self.getFilesDir().getAbsolutePath()+ File.separator+"webfiles";
                    apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "data"+ File.separator + ASFApplicationN.self.getPackageName()+ File.separator+ "apkfiles";
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "data"+ File.separator + ASFApplicationN.self.getPackageName()+ File.separator+ "normalfiles";

                }
            }
        }
        return biConfig;
    }


    public BiConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Setters return the shared field rather than this; with the private constructor these are
        // the same object once getInstance() has run.
        return biConfig;
    }

    public BiConfig setIndexHtmlPath(String indexHtmlPath) {
        this.indexHtmlPath = indexHtmlPath;
        return biConfig;
    }

    public BiConfig setWebFilePath(String webFilePath) {
        // Null or empty values are ignored, keeping the previous path.
        if(StringHelper.isNotNullAndEmpty(webFilePath)){
            this.webFilePath = webFilePath;
        }

        return biConfig;
    }

    public static String getApkFilePath() {
        return apkFilePath;
    }

    public static BiConfig setApkFilePath(String apkFilePath) {
        if (StringHelper.isNotNullAndEmpty(apkFilePath)){
            BiConfig.apkFilePath = apkFilePath;
        }
        // Returns the singleton field directly, which is still null if getInstance() has not run
        // yet.
        return biConfig;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static BiConfig setFilePath(String filePath) {
        if (StringHelper.isNotNullAndEmpty(filePath)){
            BiConfig.filePath = filePath;
        }
        return biConfig;
    }

    public BiConfig isDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return biConfig;
    }
    public BiConfig isOnline(boolean isOnline) {
        this.isOnline = isOnline;
        return biConfig;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isOnline() {
        return isOnline;
    }


    public boolean isNoCheckVervison() {
        return noCheckVervison;
    }

    public BiConfig setNoCheckVervison(boolean noCheckVervison) {
        this.noCheckVervison = noCheckVervison;
        return biConfig;
    }

    public static boolean isDownloadShowing() {
        return isDownloadShowing;
    }

    public static void setDownloadShowing(boolean downloadShowing) {
        isDownloadShowing = downloadShowing;
    }
}
