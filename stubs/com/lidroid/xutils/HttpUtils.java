// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils.download, which really downloads over HTTP(S)
// with HttpURLConnection on a worker thread and reports to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;
    private static final long LOADING_INTERVAL = 300;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target. autoResume continues a partial file with a Range request;
     * autoRename renames the file to the name the server gives in Content-Disposition.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        // Unlike xUtils 2, whose download returns an HttpHandler<File> that the caller can use to
        // cancel the transfer, this stub returns nothing, so a download cannot be stopped once it
        // has started.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<File> info = doDownload(url, new File(target), autoResume, autoRename, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "xutils-download").start();
    }

    private ResponseInfo<File> doDownload(String url, File file, boolean autoResume, boolean autoRename,
                                          final RequestCallBack<File> callBack) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (existing > 0) {
            connection.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, connection.getResponseMessage());
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = connection.getContentLength();
            final long total = length < 0 ? -1 : length + current;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int len;
                long last = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    if (now - last >= LOADING_INTERVAL || current == total) {
                        last = now;
                        final long progress = current;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, progress, false);
                            }
                        });
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            File result = file;
            if (autoRename) {
                String name = getFileName(connection.getHeaderField("Content-Disposition"));
                if (name != null && !name.equals(file.getName())) {
                    File renamed = new File(file.getParentFile(), name);
                    if (file.renameTo(renamed)) {
                        result = renamed;
                    }
                }
            }
            return new ResponseInfo<File>(result, code);
        } finally {
            connection.disconnect();
        }
    }

    private static String getFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int index = disposition.indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = disposition.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.replace("\"", "").trim();
        return name.length() == 0 ? null : new File(name).getName();
    }
}
