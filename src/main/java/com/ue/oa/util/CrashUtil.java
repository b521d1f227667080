/*
 * Keeps the app running after exceptions by logging them instead of letting them end the process.
 * The constructor posts a task to the main thread that re-enters Looper.loop() whenever it throws,
 * so a main-thread exception is written to box_log_crash.log and the loop resumes. Uncaught
 * exceptions on other threads go to a default handler that only logs, and it does not call any
 * earlier handler.
 */
package com.ue.oa.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ue.asf.util.FileHelper;
import com.ue.box.app.ASFApplicationN;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 针对应用异常 */
public class CrashUtil{
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static CrashUtil INSTANCE;
	
	public CrashUtil(final Context context){
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run(){
				// Each exception from the main loop is caught here and the loop restarts, so the
				// main thread stays inside this task.
				while(true){
					try {
						Looper.loop();
					} catch(Throwable e) {
						handleException(context,e);
						Log.i("CrashUtil--","Looper.loop(): "+Utils.getStackTraceString(e));
					}
				}
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread t,Throwable e){
				handleException(context,e);
				Log.i("CrashUtil--thread","UncaughtExceptionHandler: "+e.getMessage());
			}
		});
	}
	
	public static CrashUtil getInstance(Context context){
		// Only the first call builds the instance and installs the handlers; later calls return it
		// unchanged.
		if(INSTANCE == null)
			 INSTANCE = new CrashUtil(context); 
		return INSTANCE;
	}

	private void handleException(Context context,Throwable ex){
		String time = formatter.format(new Date());
		String traceMessage = Utils.getStackTraceString(ex);
		
		String logMessage = "[CrashMessage-" + time + "] " + "\nASFApplicationN.USER_ID=" + ASFApplicationN.USER_ID + "\nASFApplicationN.USER_NAME="
				+ ASFApplicationN.USER_NAME + "\n" + DeviceUtils.getDeviceInfo(context) + "\n\n" + traceMessage + "\n"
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
	}
}
