/*
 * Runs an app self-update: it downloads an APK into the app's external work directory, checks that
 * it is signed with the same certificates as the running app, and starts the system installer.
 * update() first asks the user through a dialog and, from Android 6.0, for storage permission,
 * while autoInstall() skips both and adds progress notifications; both end in downFile(). On
 * success downFile() calls down(), which moves to the handler's thread, verifies the signature and
 * calls installApk(), which may detour through the unknown-sources settings screen.
 * ApkHelper.IS_RUN_INSTALL is set when autoInstall starts and cleared by a failed download or
 * signature check.
 */
package com.ue.asf.activity.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.ue.asf.util.StringHelper;
import com.ue.box.BuildConfig;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.config.Project;
import com.ue.box.hybrid.plugin.pushmessage.utils.NotificationUtils;
import com.ue.box.util.ApkHelper;
import com.ue.box.util.OnUpdateLisenter;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class Update {

    /**
     * Request code passed to Activity.requestPermissions when storage permission is asked for
     * again, so the activity's onRequestPermissionsResult can recognise the answer.
     */
    public static final int UPDATE_PERMISSION_CODE = 10111;
    private Context context;
    private String updateUrl;
    SharedPreferences sharedPreferences;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs Update, normally the main thread; down() posts the install step here so
     * dialogs and the installer start run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_UI:
                // length and totalLength are longs, so this is an integer percent: 300 of 1200
                // gives 25.
                progressDialog.setMessage("正在下载" + length * 100 / totalLength + "%");

                if (onUpdateLisenter != null) {
                    onUpdateLisenter.upldating(totalLength, length);
                }

                break;

            default:
                break;
            }
        }
    };
    private ProgressDialog progressDialog;
    protected static final int UPDATE_UI = 100000;
    private long totalLength = 0;
    private long length = 0;
    private String apkName;
    private OnUpdateLisenter onUpdateLisenter;
    /**
     * When true, update() shows no cancel button, so the user can only accept the update.
     */
    private boolean isRequired;
    /**
     * Empty unless autoInstall() sets it; downFile() posts notifications only when it holds text,
     * so the update() path shows toasts alone.
     */
    private String vesionStr = "";

    public Update(Context context, String updateUrl, String apkName, boolean isRequired) {
        super();
        this.context = context;
        this.updateUrl = updateUrl;
        this.apkName = apkName;
        this.isRequired = isRequired;
    }

    public void setOnUpdateLisenter(OnUpdateLisenter onUpdateLisenter) {
        this.onUpdateLisenter = onUpdateLisenter;
    }

    /**
     * Silent path with no confirmation dialog or permission request; the progress dialog exists
     * only when asked for, and vesion appears in notifications as, for example, 版本号：2.1.
     */
    public void autoInstall(boolean isNeedProgressDialog, float vesion) {
        ApkHelper.IS_RUN_INSTALL = true;
        vesionStr = "版本号：" + vesion;
        if (isNeedProgressDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("软件升级");
            progressDialog.setMessage("正在升级，请稍候…");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // With no separate update URL configured, updateUrl is treated as a base that apkName
        // completes; otherwise it is used unchanged.
        if (StringHelper.isNullOrEmpty(Feature.FEATURE_CHECK_UPDATE_NEW_URL)) {
            updateUrl = updateUrl + apkName;
        }
        downFile(updateUrl);
    }

    public void update() {

        AlertDialog.Builder baseDialog = new AlertDialog.Builder(context)
                .setTitle("系统更新")
                .setMessage("发现新版本，请更新！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Android 6.0 (API 23) and later need a runtime grant before the APK can
                        // be written to external storage; older versions start the download at
                        // once.
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] permissionList = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            Permissions permissions = Permissions.build(permissionList);
                            SoulPermission.getInstance().checkAndRequestPermissions(permissions, new CheckRequestPermissionsListener() {
                                @Override
                                public void onAllPermissionOk(Permission[] allPermissions) {
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle("软件升级");
                                    progressDialog.setMessage("正在升级，请稍候…");
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    if (StringHelper.isNullOrEmpty(Feature.FEATURE_CHECK_UPDATE_NEW_URL)) {
                                        updateUrl = updateUrl + apkName;
                                    }
                                    downFile(updateUrl);
                                }

                                // On refusal the request is either repeated through the platform
                                // API, which needs context to be an Activity because of the cast,
                                // or the user is told and the hosting activity closed.
                                @Override
                                public void onPermissionDenied(Permission[] refusedPermissions) {
                                    //申请失败

                                    if (Feature.PERMISSION_USED_REQUEST) {
                                        ((Activity) context).requestPermissions(permissionList, UPDATE_PERMISSION_CODE);
                                    } else {
                                        SystemUtils.showToast(context, "权限获取失败");
                                        if (context instanceof Activity) {
                                            ((Activity) context).finish();
                                        }
                                    }
                                }
                            });
                        } else {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setCancelable(false);
                            progressDialog.setTitle("软件升级");
                            progressDialog.setMessage("正在升级，请稍候…");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            if (StringHelper.isNullOrEmpty(Feature.FEATURE_CHECK_UPDATE_NEW_URL)) {
                                updateUrl = updateUrl + apkName;
                            }
                            downFile(updateUrl);
                        }
                    }
                });
        // Only optional updates get a cancel button, and it reports succeed(false) to the
        // listener.
        if (!isRequired) {
            baseDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (onUpdateLisenter != null) {
                        onUpdateLisenter.succeed(false);
                    }
                }
            });
        }
        Dialog dialog = baseDialog.create();
        // Touches outside the dialog do not close it, so the prompt stays until a button is
        // pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Every path in this class downloads through here; the progress dialog is shown only if
     * update() or autoInstall(true, ...) created it.
     */
    void downFile(String url) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        final File file = new File(ASFApplicationN.getExternalWorkDir() + apkName);
        // An old file is removed first so the auto-resume flag below cannot continue from a stale
        // APK.
        if (file.exists()) {//如果文件存在删除已存在的文件
            file.delete();
        }
        HttpUtils http = new HttpUtils();
        // Auto-resume is on and auto-rename off, so the file lands exactly at work dir plus
        // apkName, the same path down() and install() rebuild.
        http.download(url, ASFApplicationN.getExternalWorkDir() + apkName, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                if (StringHelper.isNotNullAndEmpty(vesionStr)) {
                    NotificationUtils.notify(context, ASFApplicationN.LOGO_RESID, 100014, vesionStr, "正在下载", null, null);
                }
                SystemUtils.showToast(context, "正在下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (progressDialog != null) {
                    // The percent goes into the dialog title here, leaving the fixed message
                    // underneath.
                    progressDialog.setTitle("正在下载" + 100 * current / total + "%");
                    if (BuildConfig.DEBUG) {
                        System.out.println("current:" + current + ", total:" + total);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (StringHelper.isNotNullAndEmpty(vesionStr)) {
                    NotificationUtils.notify(context, ASFApplicationN.LOGO_RESID, 100014, vesionStr, "下载完成", null, null);
                }
                SystemUtils.showToast(context, "下载完成");
                // down() does the signature check and installer start; nothing here installs
                // directly.
                down();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download clears the install flag, shows the library's error text and
                // closes the hosting activity.
                ApkHelper.IS_RUN_INSTALL = false;
                if (StringHelper.isNotNullAndEmpty(vesionStr)) {
                    NotificationUtils.notify(context, ASFApplicationN.LOGO_RESID, 100014, vesionStr, "下载错误" + msg, null, null);
                }
                SystemUtils.showToast(context, msg);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    // 在主线程安装已下载的apk文件
    void down() {
        // Posting to the handler runs the install step on the handler's Looper thread, after the
        // current callback returns.
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // mApkPath is set before the check, so it keeps the path even when the check fails
                // and deletes the file.
                mApkPath = ASFApplicationN.getExternalWorkDir() + apkName;
                if (!checkApkSignature(mApkPath)) {
                    return;
                }
                // The cast requires context to be an Activity.
                installApk((Activity) context, new File(mApkPath));
            }
        });
    }

    /**
     * Other install step: the same signature check, then a silent install when the project or
     * feature flag asks for it, or else an ACTION_VIEW with a plain file Uri; succeed(true) is
     * reported only on that second branch, after the installer activity is started.
     */
    void install() {
        if (BuildConfig.DEBUG) {
            System.out.println("downloadApkName=" + ASFApplicationN.getWorkDir() + apkName);
        }

        if (!checkApkSignature(ASFApplicationN.getExternalWorkDir() + apkName)) {
            return;
        }

        if (Project.PROJECT_BEIJING_ZY_DX || Feature.FEATURE_INSTALLSLIENT_APP) {
            if (StringHelper.isNotNullAndEmpty(vesionStr)) {
                NotificationUtils.notify(context, ASFApplicationN.LOGO_RESID, 100014, vesionStr, "正在安装", null, null);
            }
            ApkHelper.installSlient(ASFApplicationN.getExternalWorkDir() + apkName);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(new File(ASFApplicationN.getExternalWorkDir() + apkName)), "application/vnd.android.package-archive");
            context.startActivity(i);

            if (onUpdateLisenter != null) {
                onUpdateLisenter.succeed(true);
            }
        }
    }

    // 安装apk
    public static void installApk(Activity context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer open as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        //判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= 24) {
            //生成文件的uri,并把uri赋给intent
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);

            //对目标应用临时授权该Uri所代表文件的读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            boolean hasInstallPermission = true;


            // From API 26 the user must allow this app to install unknown apps; API 30 is left out
            // of the check and goes straight to the installer. Without the grant the settings
            // screen opens and the method returns without installing, so installation has to be
            // started again afterwards.
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT != 30) {
                // 先判断是否有安装未知来源应用的权限
                hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    // 去设置页面授权
                    startInstallPermissionSettingActivity(context);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    // 校验下载的安装包与当前应用的签名一致
    private boolean checkApkSignature(String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order and duplicates do not matter: an archive
            // signed with {A} matches an app signed with {A}, but {A, B} against {A} fails. An
            // unreadable archive or one with no signatures fails too.
            if (archiveInfo != null && archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && ownInfo != null && ownInfo.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)))) {
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a failed package lookup, falls through to the failure path
            // below.
            e.printStackTrace();
        }
        // Failure clears the install flag, deletes the downloaded APK so it is not reused, tells
        // the user and closes the activity.
        ApkHelper.IS_RUN_INSTALL = false;
        new File(apkPath).delete();
        SystemUtils.showToast(context, "安装包校验失败");
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return false;
    }

    public static void startInstallPermissionSettingActivity(Activity context) {
        // Opens this app's unknown-sources page; the user's return reaches the activity's
        // onActivityResult with request code 101.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivityForResult(intent, 101);
    }

    /**
     * Static, so the last path set by down() stays readable after this instance is gone.
     */
    public static String mApkPath;
}
