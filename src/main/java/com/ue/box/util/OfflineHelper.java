/*
 * Installs bundled offline data from a password-protected data.zip on external storage into the
 * app's work directory. execute unzips it on a background task, copies the .db files into the
 * app's database directory and copies images/ into www/images/. Back on the main thread it shows a
 * toast and deletes the zip only if the unzip succeeded. In the offline database test mode it
 * skips the zip and copies the .db files already in the work directory, then deletes them. Each
 * path of execute ends by calling the completion callback when one is given.
 */
package com.ue.box.util;

import android.content.Context;

import cn.dreamit.android.callback.CompleteCallback;
import cn.dreamit.common.io.FileHelper;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.config.Config;
import com.ue.oa.config.Feature;

import java.io.File;
import java.io.FilenameFilter;

import xsf.util.ZipUtils2;

/**
 * 离线化辅助类
 */
public class OfflineHelper {

    /**
     * Path of the zip package; the three paths are fixed by the constructor.
     */
    private String srcFile = "";
    private String extractPath = "";
    /**
     * Destination for the deprecated copyFiles. When it equals extractPath, nothing needs copying.
     */
    private String externalExtractPath = "";
    private Context context;

    /**
     * 构造方法
     */
    public OfflineHelper(Context context) {
        this.context = context;
        // The SD path is joined directly to the ID, so it must already end with a separator.
        this.srcFile = BoxHelper.getSDPath() + ASFApplicationN.ID + "/data.zip";
        this.extractPath = BoxHelper.getActualWorkPath(context);
        this.externalExtractPath = BoxHelper.getPackagePath(this.context);
    }

    /**
     * 执行离线化操作
     */
    public static void execute(final Context context, final CompleteCallback callback) {

        final OfflineHelper offlineHelper = new OfflineHelper(context);

        if (Feature.FEATURE_OFFLINE_DATABASE_MODE_TEST) {
            offlineHelper.copyDatabaseFiles();
            offlineHelper.deleteDatabaseFiles();
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        if (offlineHelper.existSourceFile()) {
            TaskPoolExecutor pool = TaskPoolExecutor.getInstance();
            // 创建一个异步任务
            TaskItem item = (new TaskItem() {
                // Written by doing() on the worker thread and read by update() on the main thread;
                // empty means the unzip succeeded.
                String msg = "";

                @Override
                public void doing() {
                    // 在此执行异步任务的操作，不能操作界面
                    if (StringHelper.isNullOrEmpty(msg = offlineHelper.extract())) {
                        System.out.println("[OfflineHelper] 解压成功");
                    } else {
                        System.out.println("[OfflineHelper] 解压失败:" + msg);
                    }
                    // The database and image copies run even when the unzip failed, using whatever
                    // the work directory already holds.
                    offlineHelper.copyDatabaseFiles();
                    offlineHelper.copyImages();
                    System.out.println("[OfflineHelper] images复制完成");
                }

                @Override
                public void update(Result result) {
                    // 在主线程中执行完doing方法后立即调用
                    if (StringHelper.isNullOrEmpty(msg)) {
                        SystemUtils.showToast(context, "数据初始化成功");
                        // The zip is kept after a failed unzip, so a later execute call finds it
                        // again.
                        offlineHelper.deleteSourceFile();
                    } else {
                        SystemUtils.showToast(context, "数据初始化失败");
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            // 执行异步任务
            pool.execute(item);
        } else {
            System.out.println("[OfflineHelper] 不存在data.zip，无需解压");
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * 判断安装包是否存在
     */
    public boolean existSourceFile() {
        try {
            File src = new File(this.srcFile);
            System.out.println("[OfflineHelper] srcFile=" + src);
            if (src.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解压
     */
    public String extract() {
        // An empty string means success. Otherwise the exception (class and message) is returned.
        String msg = "";
        // Extracts into extractPath with the configured password; files already present at the
        // target are left to the unzip routine.
        String pwd = Config.ZIP_PASSWORD;
        try {
            ZipUtils2.unzip(this.srcFile, this.extractPath, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Removes only top-level files ending in ".db" from the work directory; in test mode it runs
     * after copyDatabaseFiles, so the copies in the database directory remain.
     */
    public void deleteDatabaseFiles() {
        try {
            File srcPath = new File(extractPath);
            File[] files = srcPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".db")) {
                        return true;
                    }
                    return false;
                }
            });

            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制数据库文件
     */
    public void copyDatabaseFiles() {
        try {
            File srcPath = new File(extractPath);
            File[] files = srcPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".db")) {
                        return true;
                    }
                    return false;
                }
            });

            // Each database keeps its file name, so "a.db" in the work directory becomes the app
            // database named "a.db".
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                copyDatabaseFile(file, file.getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the source exists and FileHelper reports a successful copy. A missing
     * source, a failed copy or an exception all give false.
     */
    public boolean copyDatabaseFile(File srcFile, String destDatabaseFile) {
        boolean result = false;
        try {
            // getDatabasePath resolves the name inside the app's private database directory, whose
            // parent is created below in case no database exists yet.
            File destination = context.getDatabasePath(destDatabaseFile);
            File destinationParent = destination.getParentFile();
            System.out.println("[copyDatabaseFile] database destination path=" + destination);
            destinationParent.mkdirs();
            if (srcFile.exists()) {
                result = FileHelper.copyFile(srcFile, destination);
                if (result) {
                    System.out.println("[copyDatabaseFile] 数据库已复制" + destDatabaseFile);
                }
            } else {
                System.out.println("[copyDatabaseFile] 数据库不存在" + srcFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 复制zip解压文件
     */
    @Deprecated
    public boolean copyFiles() {
        boolean result = false;

        // Source and destination are the same directory, so copying is skipped and counted as
        // success.
        if (externalExtractPath != null && externalExtractPath.equals(extractPath)) {
            return true;
        }

        try {
            // Both base paths are joined directly to "files/", so they must end with a separator.
            File destinationPath = new File(externalExtractPath + "files/");
            File sourcePath = new File(extractPath + "files/");
            result = copy(sourcePath, destinationPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 复制images内文件到www目录
     */
    public boolean copyImages() {
        boolean result = false;
        try {
            // Images land inside the extracted www tree, under the same work directory they were
            // unzipped to.
            File destinationPath = new File(extractPath + "www/images/");
            File sourcePath = new File(extractPath + "images/");
            result = copy(sourcePath, destinationPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将源目录内的内容递归拷贝到目标目录
     *
     * @param sourcePath      源目录
     * @param destinationPath 目标目录
     * @return 源目录顶层的文件是否全部复制成功
     */
    public boolean copy(File sourcePath, File destinationPath) {
        boolean result = false;
        try {
            // The destination tree is created before listing, so it exists even if the source is
            // empty or missing.
            if (destinationPath != null) {
                destinationPath.mkdirs();
            }

            File[] files = sourcePath.listFiles();

            int successCount = 0;

            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    File tempDest = new File(destinationPath, file.getName());
                    // Subdirectories are copied recursively, but their result is ignored and they
                    // add nothing to successCount.
                    copy(file, tempDest);
                } else {
                    String name = file.getName();
                    File destCopyFile = new File(destinationPath, name);
                    boolean copyRes = FileHelper.copyFile(file, destCopyFile);
                    if (copyRes) {
                        successCount++;
                    }
                    if (Feature.DEBUG) {
                        System.out.println("" + destCopyFile.getPath());
                    }
                }
            }

            // Only a full count gives true. For example, three copied files plus one subdirectory
            // give 3 against 4 entries, so false; an empty source gives 0 against 0, so true; a
            // missing source lists null, so false.
            if (files != null && successCount == files.length) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除安装包
     */
    public boolean deleteSourceFile() {
        boolean deleteResult = false;
        try {
            File src = new File(this.srcFile);
            // Returns File.delete's result, false if the zip was already gone.
            deleteResult = src.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteResult;
    }
}
