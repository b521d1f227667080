/*
 * Gates an activity behind fingerprint verification, starting as soon as the object is
 * constructed. fingerLock uses FingerHelper to check for hardware support, an enrolled finger and
 * a secure lock screen. When all three hold, it prepares a key and callbacks, then posts message 0
 * two seconds later. Message 0 starts authentication and shows a LoadDialog in fingerprint mode; a
 * successful scan invokes the caller's Callback and posts message 1 to dismiss that dialog. A
 * missing finger or lock screen brings up a dialog leading to settings or closing the activity,
 * while missing support invokes the Callback directly.
 */
package com.ue.box.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.Settings;

import com.ue.box.util.FingerHelper;
import com.ue.box.util.SystemUtils;
import com.ue.box.view.LoadDialog;

public class FingerprintLockUtil {

    /**
     * Invoked with a null Message both when authentication succeeds and when the device lacks
     * fingerprint support.
     */
    private Callback mCallback;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * this object. That thread must therefore have one, such as the main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 starts authentication and shows the dialog; message 1 hides and dismisses
            // it.
            switch (msg.what) {
                case 0:
                    boolean authenticate = mFingerHelper.authenticate();
                    if(authenticate){
                        // The dialog is created and shown only when authenticate reports true.
                        mDialog = new LoadDialog(mContext);
                        mDialog.showFinger(true);
                        mDialog.show();

                    }
                    break;
                case 1:
                    // Guards the case where message 1 arrives after authenticate returned false
                    // and no dialog was ever created.
                    if(mDialog!=null){
                        mDialog.hideFinger();
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private Activity mContext;
    private FingerHelper mFingerHelper;
    private LoadDialog mDialog;

    /**
     * Work begins inside the constructor, so the activity and callback must be ready before
     * construction.
     */
    public FingerprintLockUtil(Activity context, Callback callback) {
        mContext = context;
        mCallback = callback;
        fingerLock();
    }

    public void fingerLock() {
        mFingerHelper = new FingerHelper(mContext);
        //判断是否有可用的支持方式
        boolean isSupport = mFingerHelper.hasSupportFingerprints();
        if (isSupport) {
            //判断设备是否录入指纹
            boolean hasEnrolledFinger = mFingerHelper.hasEnrolledFinger();

            //判断设备是否开启锁屏密码
            boolean isKeyguardSecure = mFingerHelper.isKeyguardSecure();
            // Both conditions are needed. Lacking either one falls through to the settings dialog
            // instead.
            if (isKeyguardSecure && hasEnrolledFinger) {

                //使用支持类的方法生成密钥
                mFingerHelper.generateKey();

                //设置密钥用途
                mFingerHelper.setPurpose(1);

                //设置指纹支持回调
                mFingerHelper.setCallback(new FingerHelper.SimpleAuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(String value) {
                        // The dismiss message is posted only when a callback exists, so with a
                        // null callback the dialog stays up.
                        if (mCallback != null) {
                            mCallback.handleMessage(null);
                            mHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onAuthenticationFail() {
                        // A failed scan only shows a toast; the dialog stays open for another
                        // attempt.
                        SystemUtils.showToast(mContext,"验证失败");
                    }
                });
                //开始验证
                mHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("请开启指纹解锁");
                builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the general system settings screen, leaving the user to find the
                        // fingerprint options there.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(intent);

                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the host activity, since no unlock path is left.
                        mContext.finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } else {
            // Unsupported devices skip verification entirely: the caller proceeds as if unlocked,
            // and a toast explains why.
            mCallback.handleMessage(null);
            SystemUtils.showToastOnUIThread(mContext,"设备不支持指纹");
        }
    }
}
