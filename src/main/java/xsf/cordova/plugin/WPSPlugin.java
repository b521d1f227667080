/*
 * Downloads files into the app's temp "file/" directory and hands them to a viewer or editor
 * activity, and sends files back to a save URL through HandWriteUploadTask. execute() parses the
 * JS arguments for each action and stores URLs and options in instance fields. It then queues the
 * network work on a ten-thread pool, a plain thread or TaskPoolExecutor. Worker threads reach the
 * UI only through MyHandler messages, which drive two static dialogs created in
 * pluginInitialize(). Later calls such as upload(), wpsUpload() and send() read fields left by an
 * earlier execute(), notably saveUrl, keepCallback, downAndOpenCallback and handWriteSaveFiles, so
 * they depend on that call having run first. Paths built from caller-supplied names go through
 * isInWorkDir() before any file is written or opened.
 */
package xsf.cordova.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.asf.util.ID;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.config.Project;
import com.ue.box.module.suwell.SuwellViewActivity;
import com.ue.box.pdf.PDfViewerActivity;
import com.ue.box.task.DeleteHandWriteTask;
import com.ue.box.task.HandWriteUploadTask;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.JSONHelper;
import xsf.util.wps.SettingPreference;
import com.ue.box.wps.WPSUtil;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.http.EzwebClient;
import com.ue.oa.http.HttpClientEx;
import com.ue.oa.user.dao.FilesDAOImpl;
import com.ue.oa.util.LogUtil;
import com.ue.oa.view.ProgressLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.wps.Util;

/**
 * One instance handles every action, and its state lives in fields. A second execute() therefore
 * replaces values such as saveUrl, backUrl and callbackContext that queued work from the first
 * call may still read when it runs.
 */
public class WPSPlugin extends CordovaPlugin {

    /**
     * Created in pluginInitialize(). openPdfViewer, PDFHandWrite and downloadAndOpen queue their
     * downloads here, so several downloads can run at once.
     */
    private ExecutorService mFixedThreadPool;
    /**
     * Set only when downloadAndOpen gets keepCallback true. upload() sends its later results here
     * when it is called without a callback of its own, as wpsUpload() does.
     */
    private CallbackContext downAndOpenCallback;
    /**
     * Set by downloadAndOpen and defaulted to ReadOnly before the file opens. wpsUpload() skips
     * the upload when openMode is empty or ReadOnly.
     */
    private String openMode;
    /**
     * Spinner shared by all plugin instances as a static. Handler message 1 shows it, message 0
     * hides it, and onDestroy() sets it to null.
     */
    public static ProgressDialog progressDialog;
    /**
     * Dialog that shows download progress. Message 3 dismisses it and sets it to null, so the next
     * message 2 builds a fresh one.
     */
    private static ProgressLoadingDialog sInfoDialog;
    private boolean enterReviseMode;
    private boolean showReviewingPaneRightDefault;
    private boolean uploadFile;
    private CallbackContext callbackContext;
    private String backUrl;
    private String fileName;
    private String mDownUrl;
    private String saveUrl;
    private HandWriteUploadTask mHandWriteUploadTask;
    /**
     * When true, download results are sent with keepCallback set, so the JS side can later get the
     * upload result on the same callback.
     */
    private boolean keepCallback;
    private String userName;
    private String deleteUrl;
    private String mSendUrl;
    /**
     * downloadAndOpen resets it on each call and upload() reuses it for its error object. It holds
     * the action, result and message keys of whichever method wrote to it last.
     */
    private JSONObject callbackResult = new JSONObject();
    private Activity mContext;
    private MyHandler myHandler;
    private FilesDAOImpl mFilesDAO;
    /**
     * Static gate for PDFHandWrite. It is cleared when a call is accepted. It is set again on any
     * failure path, by handler message 10 two seconds after the editor starts, or in onResume().
     */
    private static boolean canClick = true;
    /**
     * Time of the last accepted downAndOpen or PDFHandWrite call. Both actions share it, so a call
     * to one can throttle the other.
     */
    private long lastTime = 0;
    /**
     * Holds the image, thumbnail and data paths of the last downloadTask run. upload() with type
     * handWriteSave adds them to the files it sends.
     */
    private List<String> handWriteSaveFiles = new ArrayList<String>();
    /**
     * One reused TaskItem that opinionDownloadPhoto() runs. update() reads the paths and the
     * result that doing() stored in its fields, so it relies on doing() having run first.
     */
    private TaskItem downloadTask = new TaskItem() {
        String dataPath;
        String imagePath;
        String thumbnailPath;
        boolean result = false;

        @Override
        public void doing() {
            myHandler.sendEmptyMessage(1);
            // One id for all three paths keeps the files of a run together; id 42, for example,
            // gives 42.data, 42.png and 42.thumbnail.png.
            long id = ID.get16bID();
            dataPath = ASFApplicationN.getWorkDir() + "temp/file/" + id + ".data";
            imagePath = ASFApplicationN.getWorkDir() + "temp/image/" + id + ".png";
            thumbnailPath = ASFApplicationN.getWorkDir() + "temp/image/" + id + ".thumbnail.png";
            // The list is replaced on each run, so a later handWriteSave upload sends only this
            // run's three files.
            handWriteSaveFiles.clear();
            handWriteSaveFiles.add(imagePath);
            handWriteSaveFiles.add(thumbnailPath);
            handWriteSaveFiles.add(dataPath);
            // Only the data file is downloaded here. The image and thumbnail paths are only passed
            // on to the activity.
            result = EzwebClient.download(mDownUrl, dataPath);
        }

        @Override
        public void update(Result taskResult) {
            // Message 0 hides the spinner that doing() showed, before the activity starts.
            myHandler.sendEmptyMessage(0);
            try {
                // The class is looked up by name at run time, so a missing class ends in the
                // caught exception and a toast.
                Class<?> activityClass = Class.forName("com.kinggrid.demo.iapp.IAppLocalRevisionActivity");
                Intent intent = new Intent(mContext, activityClass);
                intent.putExtra("dataPath", dataPath);
                intent.putExtra("imagePath", imagePath);
                // The download result is passed even when it is false, which leaves the activity
                // to handle a failed download.
                intent.putExtra("downLoadResult", result);
                intent.putExtra("thumbnailPath", thumbnailPath);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                SystemUtils.showToastOnUIThread(mContext, "页面未找到");
            }
        }
    };
    private String mType;
    final String NAME = "demo_name"; //在线演示水印
    final String LIC = "demo_lic"; //授权内容

    /**
     * Constructor.
     */
    public WPSPlugin() {
    }

    /**
     * Sets up the context, handler, pool and dialogs that the actions rely on.
     */
    @Override
    public void pluginInitialize() {
        super.pluginInitialize();
        mContext = this.cordova.getActivity();
        // Handler's base constructor binds to the current thread's Looper. Building MyHandler on
        // the UI thread therefore makes messages from pool threads run on the main thread. If this
        // method runs off the UI thread, the runnable is posted and myHandler is assigned a little
        // later.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myHandler = new MyHandler(cordova.getActivity());
            }
        });
        mFixedThreadPool = Executors.newFixedThreadPool(10);
        initProgress(mContext);
        // mFilesDAO stays null when this feature is off, and it is still passed to downFile in
        // that case.
        if (Feature.FEATURE_BREAKPOINT_CONTINUATION) {
            mFilesDAO = new FilesDAOImpl(cordova.getActivity());
        }
    }

    /**
     * Sends each action to its method. Every branch except downAndOpen returns true, unknown
     * actions included. Results of the asynchronous work come later through the callbacks.
     */
    @Override
    public boolean execute(String action, CordovaArgs jsonArray, CallbackContext callbackContext)
            throws JSONException {
        // Kept in a field for send() and for openPdfViewer's worker, so each call replaces the
        // callback those two use.
        this.callbackContext = callbackContext;
        // Publishes this instance through a static field of DroidGapActivity.
        DroidGapActivity.mCordovaPlugin = this;
        if (action.equals("open")) {
            String url = jsonArray.getString(0);
            String fileName = jsonArray.getString(1);
            downLoad(mContext, url, fileName, callbackContext);
        } else if ("downAndOpen".equals(action)) {
            long currentTime = System.currentTimeMillis();
            // A call within two seconds of the last accepted one is refused. For example, lastTime
            // 10000 ms and now 11500 ms gives 1500, which is not above 2000, so the toast shows
            // and false is returned.
            if ((currentTime - lastTime) > 2 * 1000) {
                lastTime = currentTime;
                return downloadAndOpen(jsonArray, callbackContext);
            } else {
                SystemUtils.showToastOnUIThread(mContext, "请勿连续调用插件");
                return false;
            }
        } else if ("upload".equals(action)) {
            // saveUrl is stored in the field because upload() reads it from there. The type is
            // null, so a plain upload runs.
            JSONObject json = new JSONObject(jsonArray.getString(0));
            saveUrl = JSONHelper.getString(json, "saveUrl", "");
            String filePath = JSONHelper.getString(json, "filePath", "");
            upload(filePath, callbackContext, null);
        } else if ("openFile".equals(action)) {
            openFile(jsonArray, callbackContext);
        } else if ("PDFHandWrite".equals(action)) {
            // While a previous PDFHandWrite is pending, canClick is false and the call only shows
            // a toast.
            if (!canClick) {
                SystemUtils.showToastOnUIThread(mContext, "请勿连续点击");
                return true;
            }
            long currentTime = System.currentTimeMillis();
            // A call within one second of the last accepted one is refused, but it sets canClick
            // back to true.
            if ((currentTime - lastTime) > 1 * 1000) {
                canClick = false;
                lastTime = currentTime;
                // The return value of PDFHandWrite is not used here.
                PDFHandWrite(jsonArray, callbackContext);
            } else {
                canClick = true;
                SystemUtils.showToastOnUIThread(mContext, "请勿连续点击");
            }
        } else if ("opinionDownload".equals(action)) {
            opinionDownloadPhoto(jsonArray, callbackContext);
        } else if ("PDFViewer".equals(action)) {
            // PDFViewer passes no callback; its worker reports to the callbackContext field.
            openPdfViewer(jsonArray);
        }
        return true;
    }

    /**
     * Downloads a PDF into the temp file directory and opens PDfViewerActivity on it. The fileName
     * from the JSON is appended to the directory as given.
     */
    private void openPdfViewer(CordovaArgs jsonArray) {
        try {
            JSONObject json = new JSONObject(jsonArray.getString(0));
            String downUrl = JSONHelper.getString(json, "downUrl", "");
            String fileName = JSONHelper.getString(json, "fileName", "");
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClientEx mClient = new HttpClientEx();
                    // A name such as ../x.pdf resolves outside the directory, and isInWorkDir()
                    // refuses it.
                    String savePath = getWorkPath_File() + fileName;
                    if (!isInWorkDir(savePath)) {
                        canClick = true;
                        SystemUtils.showToastOnUIThread(mContext, "文件下载失败");
                        return;
                    }
                    File file = new File(savePath);
                    boolean result = mClient.downFile(mFilesDAO, downUrl, savePath,
                            new HttpClientEx.DownloadProgressListener() {
                                @Override
                                public void progress(int progress) {
                                    // A progress value of 0 or more sends message 2 to update the
                                    // progress dialog and message 0 to hide the spinner. A
                                    // negative value shows the spinner instead.
                                    if (progress >= 0) {
                                        Message msg = Message.obtain();
                                        msg.what = 2;
                                        msg.obj = progress;
                                        myHandler.sendMessage(msg);
                                        myHandler.sendEmptyMessage(0);
                                    } else {
                                        myHandler.sendEmptyMessage(1);
                                    }
                                }
                            });
                    // Messages 0 and 3 close both dialogs, whatever the result.
                    myHandler.sendEmptyMessage(0);
                    myHandler.sendEmptyMessage(3);
                    if (result) {
                        // callbackContext here is the field, read when the download ends, so it is
                        // the callback of the most recent execute() call.
                        callbackContext.success();
                        Intent intent = new Intent(mContext, PDfViewerActivity.class);
                        intent.putExtra("filePath", savePath);
                        intent.putExtra("title", fileName);
                        mContext.startActivity(intent);
                    } else {
                        canClick = true;
                        SystemUtils.showToastOnUIThread(mContext, "文件下载失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the three URLs in fields that downloadTask, upload() and deleteHandWrite() read
     * later, then runs downloadTask.
     */
    private void opinionDownloadPhoto(CordovaArgs jsonArray, CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonArray.getString(0));
            mDownUrl = JSONHelper.getString(json, "downUrl", "");
            saveUrl = JSONHelper.getString(json, "saveUrl", "");
            deleteUrl = JSONHelper.getString(json, "deleteUrl", "");
            // Every call reuses the one downloadTask object and its fields.
            TaskPoolExecutor.getInstance().execute(downloadTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the JSON options, downloads the document and opens the editor activity by reflection.
     * Errors go to callbackContext and reset canClick. The method returns false on every path.
     */
    private boolean PDFHandWrite(CordovaArgs jsonArray, CallbackContext callbackContext) {
        // 本地文件名：可编辑时加 ToDo_ 前缀，再拼 pnid、文件id 和扩展名
        try {
            JSONObject json = new JSONObject(jsonArray.getString(0));
            String downUrl = JSONHelper.getString(json, "downUrl", "");
            saveUrl = JSONHelper.getString(json, "saveUrl", "");
            backUrl = JSONHelper.getString(json, "backUrl", "");
            final String fileName = JSONHelper.getString(json, "fileName", "");
            final String userName = JSONHelper.getString(json, "userName", "");
            final String writePhoto = JSONHelper.getString(json, "writePhoto", "");
            final String pid = JSONHelper.getString(json, "pid", "");
            final String pnid = JSONHelper.getString(json, "pnid", "");
            final boolean online = JSONHelper.getBoolean(json, "online", false);
            final boolean lockAnnotation = JSONHelper.getBoolean(json, "lockAnnotation", false);
            final String handTip = JSONHelper.getString(json, "handTip", "");
            final String fileId = JSONHelper.getString(json, "fileId", "123456");
            final String copyRight = JSONHelper.getString(json, "copyRight", "");

            //意见相关
            final String nodeOpinion = JSONHelper.getString(json, "nodeOpinion", "");
            // mSendUrl is a field because upload() also passes it to HandWriteUploadTask.
            mSendUrl = JSONHelper.getString(json, "sendUrl", "");
            JSONArray opinions = JSONHelper.getJSONArray(json, "opinions");
            // A missing opinions array or stamp object becomes empty JSON, so the toString() calls
            // later always produce JSON text, such as [] or {}.
            if (opinions == null) {
                opinions = new JSONArray();
            }
            boolean canEdit = JSONHelper.getBoolean(json, "canEdit");
            JSONObject scanPara = JSONHelper.getJSONObject(json, "stamp");
            if (scanPara == null) {
                scanPara = new JSONObject();
            }
            final String stampNumber = JSONHelper.getString(json, "stampNumber", "123");
            // Each early return sets canClick back to true so the action can be tried again.
            if (StringHelper.isNullOrEmpty(downUrl)) {
                callbackContext.error("无效下载路径");
                SystemUtils.showToastOnUIThread(mContext, "无效下载路径");
                canClick = true;
                return false;
            }
            // The call is rejected when userName ends in .pdf or .ofd in all-lower or all-upper
            // case; mixed case such as .Pdf passes.
            if (userName.endsWith(".pdf") || userName.endsWith(".PDF") ||
                    userName.endsWith(".ofd") || userName.endsWith(".OFD")) {
                callbackContext.error("文件格式错误");
                SystemUtils.showToastOnUIThread(mContext, "文件格式错误");
                canClick = true;
                return false;
            }
            if (StringHelper.isNullOrEmpty(fileName)) {
                callbackContext.error("无效文件名称");
                SystemUtils.showToastOnUIThread(mContext, "无效文件名称");
                canClick = true;
                return false;
            }
            // Style 0 is ProgressDialog.STYLE_SPINNER. The change is posted to the UI thread
            // because dialog calls must run there.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgressStyle(0);
                }
            });

            // The file name is fixed, so each editable call replaces the previous signature image.
            final String photoPath = ASFApplicationN.getTempDir() + "image/sign.jpg";
            // The image download runs as its own pool task alongside the document download, and
            // nothing here waits for it before the activity starts.
            if (canEdit) {
                mFixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (StringHelper.isNotNullAndEmpty(writePhoto)) {
                            File temp = new File(photoPath);
                            if (temp.exists()) {
                                temp.delete();
                            }
                            HttpClientEx mClient = new HttpClientEx();
                            mClient.downFile(writePhoto, photoPath);
                        }
                    }
                });
            }
            // These are effectively final copies, so the runnable below can capture locals that
            // were reassigned above.
            JSONObject finalScanPara = scanPara;
            JSONArray finalOpinions = opinions;
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClientEx mClient = new HttpClientEx();
                    String name = "";
                    String extension = "";
                    try {
                        // With no dot, lastIndexOf gives -1 and substring(-1) throws. The catch
                        // then leaves extension empty, and name stays empty too because the throw
                        // comes before the canEdit check.
                        int index = fileName.lastIndexOf(".");
                        extension = fileName.substring(index);
                        if (canEdit) {
                            name = "ToDo_";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String savePath = getWorkPath_File() + name + pnid + "_" + fileId + "_" + extension;
                    if (!isInWorkDir(savePath)) {
                        canClick = true;
                        SystemUtils.showToastOnUIThread(mContext, "文件下载失败");
                        return;
                    }
                    File file = new File(savePath);
                    boolean result = true;
                    // Online mode never downloads. result stays true, and the activity gets
                    // downUrl with online set to true.
                    if (!online) {
                        // An existing editable copy of at least 512 bytes is opened as it is. A
                        // missing file, a read-only call or a smaller file is fetched again.
                        if (!file.exists() || !canEdit || ((file.exists() && (file.length() < 512)))) {
                            result = mClient.downFile(mFilesDAO, downUrl, savePath,
                                    new HttpClientEx.DownloadProgressListener() {
                                        @Override
                                        public void progress(int progress) {
                                            if (progress >= 0) {
                                                Message msg = Message.obtain();
                                                msg.what = 2;
                                                msg.obj = progress;
                                                myHandler.sendMessage(msg);
                                                myHandler.sendEmptyMessage(0);
                                            } else {
                                                myHandler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                        }
                    }
                    myHandler.sendEmptyMessage(0);
                    myHandler.sendEmptyMessage(3);
                    // online already leaves result true, so the editor opens in either case.
                    if (result || online) {
                        // The callback stays open after this first OK, so later results can still
                        // reach it.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "common");
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                        try {
                            Class<?> activityClass = Class.forName("com.kinggrid.demo.DocumentActivity");
                            Intent intent = new Intent(mContext, activityClass);
                            intent.putExtra("filePath", savePath);
                            intent.putExtra("fileId", fileId);
                            intent.putExtra("saveUrl", saveUrl);
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("canEdit", canEdit);
                            intent.putExtra("stamp", finalScanPara.toString());
                            intent.putExtra("stampNumber", stampNumber);
                            intent.putExtra("photoPath", photoPath);
                            intent.putExtra("sendUrl", mSendUrl);
                            intent.putExtra("downUrl", downUrl);
                            intent.putExtra("backUrl", backUrl);
                            intent.putExtra("nodeOpinion", nodeOpinion);
                            intent.putExtra("handTip", handTip);
                            intent.putExtra("lockAnnotation", lockAnnotation);
                            intent.putExtra("workPath", ASFApplicationN.getWorkDir());
                            intent.putExtra("online", online);
                            intent.putExtra("baseUrl", ASFApplicationN.WWW_BASE);
                            intent.putExtra("opinions", finalOpinions.toString());
                            intent.putExtra("PROJECT_SD_SZF", Project.PROJECT_SD_SZF);
                            intent.putExtra("PROJECT_SD_SWBGT", Project.PROJECT_SD_SWBGT);
                            intent.putExtra("default_font_size", Feature.FEATURE_IAPP_FONT_SZIE);
                            intent.putExtra("default_text_line_spacing", Feature.FEATURE_IAPP_TEXT_LINE_SPACING);
                            intent.putExtra("PROJECT_SD_PRIVATE", Project.PROJECT_SD_PRIVATE); //内部
                            intent.putExtra("PROJECT_IAPP_COMMON", Project.PROJECT_IAPP_COMMON); //新标版本
                            intent.putExtra("NOTE_HIDE", Feature.FEATURE_NOTE_HIDE); //是否隐藏便签
                            // The keys are the NAME and LIC constants. The NAME value joins
                            // userName and pnid, so u1 and p1 give u1-p1.
                            intent.putExtra(LIC, copyRight);
                            intent.putExtra(NAME, userName + "-" + pnid);
                            mContext.startActivity(intent);

                            // Message 10 sets canClick to true two seconds after the editor
                            // starts, unless onDestroy() removes the message first.
                            myHandler.sendEmptyMessageDelayed(10, 2 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SystemUtils.showToastOnUIThread(mContext, "页面未找到");
                            canClick = true;
                        }
                    } else {
                        canClick = true;
                        SystemUtils.showToastOnUIThread(mContext, "文件下载失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            canClick = true;
        }
        return false;
    }

    /**
     * 初始化进度条控件
     */
    private void initProgress(final Activity activity) {
        // Dialogs must be built on the UI thread. The null checks keep any static dialogs left by
        // an earlier instance.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("请稍后...");
                }
                if (sInfoDialog == null) {
                    sInfoDialog = new ProgressLoadingDialog(activity);
                }
            }
        });
    }

    /**
     * Opens an already downloaded file by its name through openFile(String). json.getString throws
     * when fileName is missing, and the catch absorbs it.
     */
    public void openFile(final CordovaArgs args, final CallbackContext callbackContext) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(args.getString(0));
                    String fileName = json.getString("fileName");
                    String savePath = getWorkPath_File() + fileName;
                    if (!isInWorkDir(savePath)) {
                        return;
                    }
                    openFile(savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads url on a new thread and picks a viewer by file extension. Success is reported once
     * the download works, whether or not a viewer was found.
     */
    public void downLoad(final Context context, final String url, final String title, final CallbackContext callbackContext) {
        // The spinner shows before the thread starts, and each exit path below sends 0 to hide it.
        myHandler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = title;
                // Without a title, the last URL segment becomes the name, so .../docs/report.doc
                // gives report.doc. With no slash, lastIndexOf returns -1 and substring(0) keeps
                // the whole url.
                if (StringHelper.isNullOrEmpty(title)) {
                    int index = url.lastIndexOf("/");
                    fileName = url.substring(index + 1);
                }
                HttpClientEx mClient = new HttpClientEx();
                String savePath = getWorkPath_File() + fileName;
                if (!isInWorkDir(savePath)) {
                    myHandler.sendEmptyMessage(0);
                    SystemUtils.showToastOnUIThread(context, "下载失败");
                    callbackContext.error("下载失败");
                    return;
                }
                boolean result = mClient.downFile(url, savePath);
                myHandler.sendEmptyMessage(0);
                if (result) {
                    File file = new File(savePath);
                    if (WPSUtil.isHaveEnds(fileName, ".png,.gif,.jpg,.jpeg")) {
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // NEW_TASK is needed because the Context passed in need not be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType(uri, "image/*");
                            context.startActivity(intent);
                        }
                    } else if (WPSUtil.isHaveEnds(fileName, ".mp4")) {
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType(uri, "video/*");
                            context.startActivity(intent);
                        }
                    } else if (WPSUtil.isHaveEnds(fileName, ".doc,.docx,.xls,.ppt,.txt,.wps,.pdf,.pptx,.xlsx,.wpt,.et,.dpt,.tif,.txt,.log")) {
                        // open has no options: read-only, without revision, as downAndOpen's defaults.
                        WPSUtil.openFile(context, savePath, "ReadOnly", false, "", false, userName);
                    } else if (WPSUtil.isHaveEnds(fileName, ".ofd")) {
                        // OFD files open in SuwellViewActivity, started from mContext rather than
                        // from the context passed in.
                        Intent it = new Intent(mContext, SuwellViewActivity.class);
                        it.putExtra("PATH", file.toString());
                        it.putExtra("TITLE", fileName);
                        mContext.startActivity(it);
                    } else {
                        SystemUtils.showToastOnUIThread(context, "暂不支持查看此文件格式");
                    }
                    callbackContext.success();
                } else {
                    SystemUtils.showToastOnUIThread(context, "下载失败");
                    callbackContext.error("下载失败");
                }
            }
        }).start();
    }

    /**
     * Reads the options into fields and stores deleteFile and the upload URL with
     * SettingPreference. It checks the URL and file name, then downloads on the pool and opens the
     * file with WPSUtil. It returns true once the work is queued, and false on bad input or a
     * parse error.
     */
    public boolean downloadAndOpen(CordovaArgs jsonArray, CallbackContext callbackContext) {
        try {
            JSONObject json = new JSONObject(jsonArray.getString(0));
            String downUrl = JSONHelper.getString(json, "downUrl", "");
            keepCallback = JSONHelper.getBoolean(json, "keepCallback", false);
            saveUrl = JSONHelper.getString(json, "saveUrl", "");
            // fileName is a field, and the runnable below reads it when it starts, not at this
            // point.
            fileName = JSONHelper.getString(json, "fileName", "");
            openMode = JSONHelper.getString(json, "openMode", "");
            userName = JSONHelper.getString(json, "userName", "");
            String revisionNoMarkup = JSONHelper.getString(json, "revisionNoMarkup", "");
            boolean openWithWPS = JSONHelper.getBoolean(json, "openWithWPS", true);
            final boolean deleteFile = JSONHelper.getBoolean(json, "deleteFile", true);
            SettingPreference settingPreference = new SettingPreference(cordova.getActivity());
            settingPreference.setSettingParam("deleteFile", deleteFile);
            settingPreference.setSettingParam("UploadUrl", saveUrl);
            uploadFile = JSONHelper.getBoolean(json, "uploadFile");
            enterReviseMode = JSONHelper.getBoolean(json, "enterReviseMode");
            showReviewingPaneRightDefault = JSONHelper.getBoolean(json, "showReviewingPaneRightDefault");
            // A fresh result object for each call; upload() may write to it later.
            callbackResult = new JSONObject();
            // Kept so that a later upload() with no callback, such as one from wpsUpload(), can
            // report on this same JS callback.
            if (keepCallback) {
                downAndOpenCallback = callbackContext;
            }
            // With keepCallback the error is a JSON object holding action, result and message;
            // otherwise it is a plain string.
            if (StringHelper.isNullOrEmpty(downUrl)) {
                if (keepCallback) {
                    callbackResult.put("action", "download");
                    callbackResult.put("result", "error");
                    callbackResult.put("message", "无效下载路径");
                    callbackContext.error(callbackResult);
                } else {
                    callbackContext.error("无效下载路径");
                }
                SystemUtils.showToastOnUIThread(mContext, "无效下载路径");
                return false;
            }
            // The name is checked against the work directory before queuing, and the runnable
            // below does not check it again.
            if (StringHelper.isNullOrEmpty(fileName) || !isInWorkDir(getWorkPath_File() + fileName)) {
                if (keepCallback) {
                    callbackResult.put("action", "download");
                    callbackResult.put("result", "error");
                    callbackResult.put("message", "无效文件名称");
                    callbackContext.error(callbackResult);
                } else {
                    callbackContext.error("无效文件名称");
                }
                SystemUtils.showToastOnUIThread(mContext, "无效文件名称");
                return false;
            }
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClientEx mClient = new HttpClientEx();
                    String savePath = getWorkPath_File() + fileName;
                    File file = new File(savePath);
                    boolean result = true;
                    // The file is downloaded when it is missing, is 200 bytes or smaller, or
                    // deleteFile is true. deleteFile defaults to true, so by default any existing
                    // copy is fetched again.
                    if (!file.exists() || (file.exists() && (file.length() <= 200) || deleteFile)) {
                        result = mClient.downFile(mFilesDAO, downUrl, savePath, new HttpClientEx.DownloadProgressListener() {
                            @Override
                            public void progress(int progress) {
                                if (progress >= 0) {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = progress;
                                    myHandler.sendMessage(msg);
                                    myHandler.sendEmptyMessage(0);
                                } else {
                                    myHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                    }
                    myHandler.sendEmptyMessage(0);
                    myHandler.sendEmptyMessage(3);
                    // Download success is reported before the file opens, so the JS side hears of
                    // it even if no viewer opens.
                    if (result) {
                        if (keepCallback) {
                            try {
                                callbackResult.put("action", "download");
                                callbackResult.put("result", "success");
                                callbackResult.put("message", "下载成功");
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, callbackResult);
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If building the JSON fails, the OK result still goes out with an
                                // empty message and keeps the callback open.
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "");
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                            }
                        } else {
                            callbackContext.success("下载成功");
                        }
                        // With openWithWPS false, the file is only saved and its path is shown in
                        // a toast.
                        if (!openWithWPS) {
                            SystemUtils.showToastOnUIThread(mContext, "文件已下载到：" + savePath);
                        } else {
                            // An empty openMode falls back to ReadOnly, and the stored field then
                            // also makes wpsUpload() skip later uploads.
                            if (StringHelper.isNullOrEmpty(openMode)) {
                                openMode = "ReadOnly";
                            }
                            if (openMode.equals("ReadOnly")) {
                            } else if (openMode.equals("EditMode")) {
                            }
                            WPSUtil.openFile(mContext, savePath, openMode, enterReviseMode,
                                    revisionNoMarkup, showReviewingPaneRightDefault, userName);
                        }
                    } else {
                        SystemUtils.showToastOnUIThread(mContext, "文件下载失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Asks Util for an intent that fits the file. It returns false when no intent is built or no
     * activity can handle it, and true once the activity is started.
     */
    private boolean openFile(String savePath) {
        Intent intent = Util.getOpenIntent(mContext, savePath, true);
        if (intent == null) {
            return false;
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * List of paths for the upload task, reused across calls and cleared at the start of each
     * upload().
     */
    List<String> saveFiles = new ArrayList<String>();
    private String currentPath = "";

    /**
     * Builds the file list and starts HandWriteUploadTask, or DeleteHandWriteTask when type is
     * handWriteDelete. It returns false for an empty path, a missing saveUrl or an exception, and
     * true otherwise.
     */
    public boolean upload(String filePath, CallbackContext callbackContext, String type) {
        if (StringHelper.isNullOrEmpty(filePath)) {
            return false;
        }
        mType = type;
        currentPath = filePath;
        try {
            // When saveUrl is missing, a call with no callback of its own while keepCallback is
            // set closes downAndOpenCallback with an error and keepCallback false. A call with a
            // callback gets a plain error string instead.
            if (StringHelper.isNullOrEmpty(saveUrl)) {
                if (keepCallback) {
                    if (downAndOpenCallback != null && callbackContext == null) {
                        callbackResult.put("action", "upload");
                        callbackResult.put("result", "error");
                        callbackResult.put("message", "无效保存路径");
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
                        result.setKeepCallback(false);
                        downAndOpenCallback.sendPluginResult(result);
                    }
                }
                if (callbackContext != null) {
                    callbackContext.error("无效保存路径");
                }
                SystemUtils.showToastOnUIThread(mContext, "无效保存路径");
                return false;
            }
            saveFiles.clear();
            saveFiles.add(currentPath);
            // removeAll then addAll puts each stored path in once, at the end. If filePath equals
            // the image path, for example, the list becomes image, thumbnail, data.
            if (StringHelper.isNotNullAndEmpty(mType) && mType.equals("handWriteSave")) {
                saveFiles.removeAll(handWriteSaveFiles);
                saveFiles.addAll(handWriteSaveFiles);
            }
            // handWriteDelete skips the upload and runs deleteHandWrite() with the deleteUrl from
            // opinionDownloadPhoto().
            if (StringHelper.isNotNullAndEmpty(mType) && mType.equals("handWriteDelete")) {
                deleteHandWrite();
            } else {
                // The callback is chosen as on the error path: a call with no callback reports to
                // downAndOpenCallback when keepCallback is set.
                if (keepCallback && downAndOpenCallback != null && callbackContext == null) {
                    mHandWriteUploadTask = new HandWriteUploadTask(downAndOpenCallback, mContext, mSendUrl, saveUrl, saveFiles, mType);
                } else {
                    mHandWriteUploadTask = new HandWriteUploadTask(callbackContext, mContext, mSendUrl, saveUrl, saveFiles, mType);
                }
                TaskPoolExecutor.getInstance().execute(mHandWriteUploadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Runs DeleteHandWriteTask with deleteUrl, which stays null until opinionDownloadPhoto() has
     * run.
     */
    public void deleteHandWrite() {
        final DeleteHandWriteTask task = new DeleteHandWriteTask(mContext, deleteUrl);
        TaskPoolExecutor.getInstance().execute(task);
    }

    /**
     * Uploads an edited file only when downloadAndOpen set an openMode other than ReadOnly,
     * uploadFile is true and saveUrl is set. It passes no callback, so results go to
     * downAndOpenCallback when keepCallback is on.
     */
    public void wpsUpload(String filePath) {
        if (StringHelper.isNullOrEmpty(openMode) || "ReadOnly".equals(openMode)) {
            return;
        }
        if (!StringHelper.isNullOrEmpty(filePath) && uploadFile) {
            if (!StringHelper.isNullOrEmpty(saveUrl)) {
                upload(filePath, null, null);
            }
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        canClick = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog = null;
        sInfoDialog = null;
        myHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    /**
     * Reports back on the callback stored by the most recent execute() call, and does nothing if
     * there is none.
     */
    public void send(String back) {
        if (callbackContext != null) {
            callbackContext.success(back);
            LogUtil.printLog("openHandWriteCallback：" + back);
        }
    }

    /**
     * Only the latest upload task can be reached here, since each upload() replaces
     * mHandWriteUploadTask.
     */
    public void shutdown() {
        if (mHandWriteUploadTask != null) {
            mHandWriteUploadTask.shutdown();
        }
    }

    /**
     * Directory that the named downloads are saved into. It ends with a slash, so a file name can
     * be appended directly.
     */
    public String getWorkPath_File() {
        return ASFApplicationN.getTempDir() + "file/";
    }

    /**
     * Canonical paths resolve .. and symbolic links, so the prefix test sees the real location.
     * The added separator stops a sibling such as file2 from matching file. For example, base
     * /t/file and name ../x.doc give /t/x.doc, which fails. An IOException counts as outside.
     */
    private boolean isInWorkDir(String path) {
        try {
            String base = new File(getWorkPath_File()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A static nested class with a WeakReference, so queued messages do not keep the activity
     * alive; messages are ignored once it is gone. Codes: 0 hides the spinner, 1 shows it, 2 shows
     * or updates progress from msg.obj, 3 closes the progress dialog and 10 sets canClick to true.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity activity = (Activity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // handleMessage already runs on the UI thread, so case 0 dismisses the
                        // dialog directly.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 1:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            }
                        });
                        break;
                    case 2:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sInfoDialog == null) {
                                    sInfoDialog = new ProgressLoadingDialog(activity);
                                }
                                if (!sInfoDialog.isShowing()) {
                                    sInfoDialog.show();
                                }
                                // msg.obj must be an Integer; each sender boxes its int progress
                                // into it.
                                sInfoDialog.setProgress((int) msg.obj);
                            }
                        });
                        break;
                    case 3:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sInfoDialog != null && sInfoDialog.isShowing()) {
                                    sInfoDialog.dismiss();
                                    // Set to null so case 2 builds a new dialog for the next
                                    // download.
                                    sInfoDialog = null;
                                }
                            }
                        });
                        break;
                    case 10:
                        canClick = true;
                        break;
                }
            }
        }
    }


}
