/*
 * Downloads a URL to a file in the root of external storage while a non-cancelable spinner dialog
 * shows the percent done. Afterwards it reports the file or the failure through
 * OnDownloadCallback. downLoad builds the dialog, picks a file name, clears any old copy and hands
 * the transfer to xUtils HttpUtils, whose anonymous RequestCallBack updates and closes the dialog,
 * shows toasts and calls the caller back.
 */
package com.ue.asf.activity.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ue.box.BuildConfig;
import com.ue.box.util.SystemUtils;

import java.io.File;
import java.util.Date;

public class FileDownUtils {
    //下载文件
    public static void downLoad(final Context context, String url, final OnDownloadCallback onDownloadCallback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("文件下载中");
        progressDialog.setMessage("已完成:0%");
        progressDialog.show();
        // The current date string is the fallback name; it stays only if splitting the URL throws,
        // as it does for a null url.
        String fileName = new Date().toString();
        try {
            String[] urls = url.split("/");
            fileName = urls[urls.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        final File file = new File(Environment.getExternalStorageDirectory() + "/" +fileName);
        // Deleting first matters because the download runs with auto-resume on, which would
        // otherwise continue from the bytes of an older file with the same name.
        if (file.exists()) {//如果文件存在删除已存在的文件
            file.delete();
        }
        HttpUtils http = new HttpUtils();
        // The two true flags ask xUtils to resume a partial file and to rename the result from the
        // server's response headers.
        http.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                SystemUtils.showToast(context, "正在下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (progressDialog != null) {
                    // Percent is integer math on longs: 512 of 2048 bytes gives 100*512/2048 = 25.
                    progressDialog.setMessage("正在下载" + 100 * current / total + "%");
                    if (BuildConfig.DEBUG) {
                        System.out.println("current:" + current + ", total:" + total);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Both outcome handlers close the dialog, since the user cannot cancel it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SystemUtils.showToast(context, "下载完成");
                if (onDownloadCallback != null) {
                    // The callback receives the result held in responseInfo, which is the file
                    // under the server's name when auto-rename applied one.
                    onDownloadCallback.onSuccess(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SystemUtils.showToast(context, "下载失败");
                if (onDownloadCallback != null) {
                    onDownloadCallback.onFail();
                }
            }
        });
    }


    /**
     * Caller hook: onSuccess gets the downloaded file and onFail runs after the dialog closes on a
     * download error; a null callback is allowed and skipped.
     */
    public interface OnDownloadCallback {
        void onSuccess(File file);
        void onFail();
    }
}
