/*
 * Replaces the process's default uncaught-exception handler with one that appends a crash report
 * to box_log_crash.log. It then either passes the exception to the handler it replaced or ends the
 * process itself. The choice rests on the last crash time kept through SettingDAO: the first
 * recorded crash, or one more than ten seconds after the previous, is handled here. init must run
 * before any crash, since it captures the old handler and creates the DAO that the rest relies on.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.ue.asf.util.DateHelper;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.oa.user.dao.SettingDAO;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = CrashHandler.class.getCanonicalName();

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 程序的Context对象
	private Context mContext;
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private SettingDAO dao;
	
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is captured first so it can still be called when this one declines.
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		dao = new SettingDAO(mContext);
		
	}

	/**
	 * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
	 * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The else branch also runs when handleException returns false but there is no earlier
		// handler, so the process is then ended here.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 交给系统默认的异常处理器
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// Sleep一会在退出
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}

			// The time is stored only on this branch, just before the process is killed, so the
			// next crash compares against it.
			saveTime();
			
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private void saveTime(){
		String time = DateHelper.getToDayLongString();
		dao.saveLastCrashTime(time);
	}
	private boolean isRestartApp(){
		String time = dao.getLastCrashTime();
		Date lastDate = DateHelper.parseDateTime(time);
		Date nowDate = new Date();
		// An empty string, or a value DateHelper cannot parse, counts as no earlier crash.
		if(StringHelper.isNullOrEmpty(time) || null == lastDate){
			//证明时间为空，从来没有闪退过
			return true;
		}else{
			//保存时间和现在时间相差大于10S的，重启app
			long diffSecond = (nowDate.getTime() - lastDate.getTime())/1000;
			// Whole seconds with truncation: 6 s after the stored time gives 6 and returns false,
			// 10.9 s gives 10 and also returns false, and 11 s returns true.
			return diffSecond > 10;
		}
	}
	private void restartApplication() {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		String time = formatter.format(new Date());
		String traceMessage = Utils.getStackTraceString(ex);
		
		String logMessage = "[CrashMessage-" + time + "] " + "\nASFApplicationN.USER_ID=" + ASFApplicationN.USER_ID + "\nASFApplicationN.USER_NAME="
				+ ASFApplicationN.USER_NAME + "\n" + DeviceUtils.getDeviceInfo(mContext) + "\n\n" + traceMessage + "\n"
				+ "============================\n";
		
		String filePath = ASFApplicationN.getWorkDir() + "box_log_crash.log";
		File file = new File(filePath);
		// Appending keeps earlier reports; when the file is absent it is created holding this
		// report.
		if (file.exists()) {
			//如果日志存在需要追加到文件末尾
			FileHelperEx.appendFile(filePath, logMessage);
		} else {
			FileHelper.setFileContent(ASFApplicationN.getWorkDir() + "box_log_crash.log", logMessage);
		}
		Log.e(TAG, logMessage);

		if(!isRestartApp()){
			return false;
		}else{
			// Starts a separate thread running its own message loop before reporting the exception
			// as handled.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}.start();
			return true;
		}
		
	}
}
