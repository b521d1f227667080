/*
 * A shared base activity that subclasses extend for common screen helpers. onCreate prepares a
 * layout inflater and the private "app_share" preferences, and onResume checks application-wide
 * flags from ASFApplicationN, opening other activities by class name. The toast and
 * progress-dialog helpers can be reached from worker threads through messageHandler, which passes
 * each request back to showToast, showProgressDialog or removeProgressDialog. The progress dialog
 * uses the Activity managed-dialog mechanism: showProgressDialog builds the ProgressDialog before
 * calling showDialog(DIALOGPROGRESS), and onCreateDialog hands that same instance back.
 */
package com.ue.box.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Subclasses must set this to true before onResume runs for the session check there to apply.
	 */
	protected boolean NEED_LOGIN = false;// 验证用户
	private String logTag = BaseActivity.class.getSimpleName();
	/**
	 * Kept between calls, so a later SHOW_PROGRESS message or showProgressDialog() with no text
	 * reuses the last text shown.
	 */
	private String progressMessage = "请稍候...";
	public static final int DIALOGPROGRESS = 0;
	public SharedPreferences sharedPreferences = null;// 偏好设置
	public ProgressDialog progressDialog;
	public LayoutInflater inflater; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);// 获取加载器
		sharedPreferences = getSharedPreferences("app_share", Activity.MODE_PRIVATE);// 获取偏好设置
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The checks run in this order, and each one that matches opens another screen or closes
		// this one.
		if (ASFApplicationN.IS_INVALID) {
			showToast("改程序已经被销毁...");
			this.finish();
		}
		if (ASFApplicationN.IS_LOOK) {
			// The target class name is built from PACKAGE_NAME and resolved by reflection in
			// startActivity(String). If no such class exists, only a stack trace is printed.
			String activityName = ASFApplicationN.PACKAGE_NAME+".activity.LookActivity";
			this.startActivity(activityName);
			this.finish();
		}
		if (NEED_LOGIN) {
			// The session counts as lost when USER_ID is null or empty, or when the trimmed
			// USER_NAME is "0". Unlike the branches above, this one does not finish the current
			// activity.
			if (StringHelper.isNullOrEmpty(ASFApplicationN.USER_ID) || "0".equals(ASFApplicationN.USER_NAME.trim())) {
				this.makeText("SESSION已掉，重新启动...");
				String activityName = ASFApplicationN.PACKAGE_NAME+".activity.SplashActivity";
				this.startActivity(activityName);
			}
		}
	}
	/**
	 * 设置Fragment的显示界面和Fragment
	 * @param layoutResId
	 * @param containerViewId
	 * @param fragment
	 */
    public void setContentView(int layoutResId, int containerViewId,Fragment fragment){
        // The layout must be set first so that the container view exists when the fragment replace
        // runs.
        setContentView(layoutResId);
        setContentFragment(containerViewId, fragment);
    }
    /**
     * 设置Fragment
     * @param containerViewId
     * @param fragment
     */
    public void setContentFragment(int containerViewId,Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace removes whatever fragment currently sits in the container before adding the new
        // one.
        transaction.replace(containerViewId, fragment);
        transaction.commit();
    }

	// 启动一个Activity
	public void startActivity(String className) {
		try {
			// Class.forName needs the fully qualified class name, for example one built from
			// PACKAGE_NAME.
			Class<?> activity = Class.forName(className);
			this.startActivity(activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转
	 *
	 * @param clss
	 */
	public void startActivity(Class<?> clss) {
		Intent intent = new Intent(this, clss);
		startActivity(intent);
	}

	/**
	 * 带结果跳转
	 *
	 * @param mainActivityClass
	 * @param code
	 */
	public void startActivityForResult(Class<?> mainActivityClass, int code) {
		Intent intent = new Intent(this, mainActivityClass);
		startActivityForResult(intent, code);
	}

	@Deprecated
	public void makeText(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This counter is shared by every timer that makeText(String, long) starts, so a second call
	 * resets the count that an earlier, still-running timer also reads.
	 */
	int elapsedSeconds = 0;

	/**
	 * 扩展Toast
	 * @param message
	 * @param duration 毫秒
	 */
	public void makeText(String message, long duration) {
		elapsedSeconds = 0;
		final Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// 设置循环，一秒一次
		final Timer timer = new Timer();
		// The toast is shown again every second, starting one second after the call. With a
		// duration of 2500, the checks give 1000, 2000 and then 3000, and only 3000 exceeds 2500,
		// so the timer stops after the third re-show.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 增加时间,默认一秒
				elapsedSeconds++;
				// 显示Toast
				toast.show();
				// 判断到点了没有
				if (elapsedSeconds * 1000 > duration) {
					timer.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 关闭应用
	 */
	protected void exit() {
		this.finish();
		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
		android.os.Process.killProcess(android.os.Process.myTid()); // 获取TID
		android.os.Process.killProcess(android.os.Process.myUid()); // 获取UID
	}

	/**
	 * 输出吐丝信息
	 * @param message
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示吐丝
	 *
	 * @param RID
	 */
	public void showToast(int RID) {
		Toast.makeText(this, getResources().getText(RID), Toast.LENGTH_SHORT).show();// 提示
	}

	public static final int SHOW_TOAST = 0;

	/**
	 * 线程中显示吐丝
	 *
	 * @param MESSAGE
	 */
	public void showToastInThread(int MESSAGE) {
		// The resource id is turned into a string on the calling thread. Only the text travels in
		// the "Msg" bundle entry that handleMessage reads.
		Message msg = messageHandler.obtainMessage(SHOW_TOAST);
		Bundle data = new Bundle();
		data.putString("Msg", getResources().getString(MESSAGE));
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	/**
	 * 不区分线层
	 *
	 * @param MESSAGE
	 */
	public void showToastInThread(String MESSAGE) {
		Message msg = messageHandler.obtainMessage(SHOW_TOAST);
		Bundle data = new Bundle();
		data.putString("Msg", MESSAGE);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	/**
	 * 调起对话框
	 *
	 * @param Message
	 */
	public void alert(String Message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(Message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = ab.create();
		alert.show();
	}

	public static final int SHOW_PROGRESS = 1;
	public static final int REMOVE_PROGRESS = 2;

	// 进度框相关处理
	public void sendInThread(int msgWhat) {
		// Meant for SHOW_PROGRESS or REMOVE_PROGRESS. A value no case matches is dropped by
		// handleMessage.
		messageHandler.sendEmptyMessage(msgWhat);
	}

	/**
	 * A Handler built without a looper attaches to the thread that constructs the activity, so
	 * handleMessage runs there no matter which thread posted the message.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_TOAST: { // 窗口提示
					showToast(msg.getData().getString("Msg"));
					break;
				}
				case SHOW_PROGRESS: { // 打开进度处理框
					// This uses the stored text, so call setProgressMessage before sending
					// SHOW_PROGRESS to change it.
					showProgressDialog(progressMessage);
					break;
				}
				case REMOVE_PROGRESS: { // 关闭进度处理框
					removeProgressDialog();
					break;
				}
			}
		}
	};

	/**
	 * 打开进度框,不改变进度框文字
	 */
	public void showProgressDialog() {
		showProgressDialog(null);
	}

	public void showProgressDialog(String message) {
		// When StringHelper.isEmpty accepts the argument, as with the null passed by
		// showProgressDialog(), the stored text is left unchanged.
		if (!StringHelper.isEmpty(message)) {
			this.progressMessage = message;
		}
		// The dialog is created once and reused, so the outside-touch setting is applied only at
		// creation.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(progressMessage);
		// The first call makes the activity call onCreateDialog(DIALOGPROGRESS), which returns the
		// dialog prepared above.
		this.showDialog(DIALOGPROGRESS);
	}

	/**
	 * 自定义对话框— 选项
	 * @param title
	 * @param message
	 * @param clickListener
	 */
	public void showDialog(String title, String message, OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        // Only the confirm button runs the caller's listener. The cancel button just dismisses the
        // dialog.
        builder.setPositiveButton("确认", clickListener);
        builder.setNegativeButton("取消", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
	}

	/**
	 * 自定义对话框— 选项
	 * @param title
	 * @param layout
	 * @param clickListener
	 * @return
	 */
	public AlertDialog showDialog(String title, View layout, OnClickListener clickListener) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(layout);
		builder.setPositiveButton("确认", clickListener);
		builder.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The dialog is returned so the caller can read values from the supplied layout or dismiss
		// it later.
		return dialog;
	}

	/**
	 * 自定义对话框
	 * @param title
	 * @param message
	 */
	public AlertDialog showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.create();
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
	}

	public AlertDialog showDialog(String title, View layout) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(layout);
		builder.create();
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOGPROGRESS: { // 打开进度处理框
				// This is reached when showDialog(DIALOGPROGRESS) is called before any
				// showProgressDialog call. It only logs and returns null.
				if (progressDialog == null) {
					Log.i(logTag, "Dialog方法调用错误,请调用showProgressDialog()!");
				}
				return progressDialog;
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * 关闭进度框
	 */
	public void removeProgressDialog() {
		// removeDialog dismisses the managed dialog and drops the cached instance. The next
		// showDialog therefore calls onCreateDialog again, which returns the same reused
		// progressDialog.
		removeDialog(DIALOGPROGRESS);
	}

	public String getProgressMessage() {
		return this.progressMessage;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	/**
	 * 接收消息
	 * @param event
	 */
	protected void onReceivedMessage(Message event) {
	}

	/**
	 * 接收通知
	 * @param notification
	 * @param flag
	 * @param id
	 */
	protected void onReceivedNotify(int notification, int flag, int id) {

	}

	/**
	 * The Intent is discarded here. Subclasses can override whichever of the two forms they need.
	 */
	protected void onReceivedNotify(int notification, int flag, int id, Intent intent) {
		onReceivedNotify(notification, flag, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void log(String log) {
		// All debug output goes under the application-wide ASFApplicationN.ID tag rather than
		// logTag.
		Log.d(ASFApplicationN.ID, log);
	}
}
