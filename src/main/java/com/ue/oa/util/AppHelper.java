/*
 * Prepares the app's local environment. commonInit installs one of two crash handlers, creates the
 * working and download folder tree, and trims or creates log files, in that order. Two private
 * helpers manage whether cached files are visible to media apps: one asks the system media scanner
 * to index them, and the other drops .nomedia markers so gallery apps skip those folders. Paths
 * come from the external storage root and from the work directories reported by ASFApplicationN
 * and BoxApplication.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ue.asf.util.FileHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.oa.config.Feature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {
	/**
	 * Resolved once at class load as the external storage root plus /Download/, with cache_images/
	 * beneath it. mkdirs creates that folder, and the media helpers work on it.
	 */
	private static String downPathRootDir = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;
	private static String downPathImageDir = downPathRootDir + "cache_images" + File.separator;

	public static void commonInit(Context context){
		// A null context skips every step, including crash handler setup.
		if(context != null){
			initCrashHandler(context);
			mkdirs();
			AppHelper.initLog();
		}
	}

	/**
	 * 向媒体扫描服务发出广播
	 * 方法说明：除了文件区目录
	 * @param context
	 */
	private static void scanMedia(Context context){
		try {
			// Below API 19, the whole external storage root is announced with a MEDIA_MOUNTED
			// broadcast. From API 19 on, the individual files are gathered and handed to
			// MediaScannerConnection instead.
			if(Build.VERSION.SDK_INT < 19){
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
				        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}else{
				List<String> pathList = new ArrayList<String>();

				File fileDir = new File(downPathImageDir);
				// Only direct children are collected; a subfolder is added by its own path and not
				// descended into.
				if(fileDir.isDirectory()){
					File[] files = fileDir.listFiles();
					for(int i = 0; i < files.length; i++){
						pathList.add(files[i].getAbsolutePath());
					}
				}

				String tempPath = ASFApplicationN.getWorkDir() + File.separator + "temp/";

				fileDir = new File(tempPath);
				if(fileDir.isDirectory()){
					File[] files = fileDir.listFiles();
					for(int i = 0; i < files.length; i++){
						pathList.add(files[i].getAbsolutePath());
					}
				}

				int strLength = pathList.size();
				String[] pathStrings = pathList.toArray(new String[strLength]);
				// When both folders are missing or empty there is nothing to scan, so the scanner
				// is not called.
				if(pathStrings == null || pathStrings.length == 0){
					return;
				}
				MediaScannerConnection.scanFile(context, pathStrings,null,
						new MediaScannerConnection.OnScanCompletedListener(){
					@Override
					public void onScanCompleted(String path, Uri uri) {
						// Runs once per scanned path and only prints the result in debug builds.
						if (Feature.DEBUG) {
							System.out.println("AppHelper scanMedia scanFile------------");
							System.out.println("[path]" + path);
							System.out.println("[uri]" + uri);
							System.out.println("AppHelper scanMedia scanFile------------[end]");
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片文件与文件区文件夹下面，创建.nomedia文件
	 */
	private static void createNomedia(){
		try {
			// The exists check leaves an existing marker untouched. A failure on the first folder
			// is caught on its own, so the second folder is still tried.
			File nomedia = new File(downPathImageDir + ".nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			nomedia = new File(ASFApplicationN.getWorkDir() + File.separator + "temp/.nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  static void  initLog(){
		String path;
		File file;
		String s = ASFApplicationN.getExternalWorkDir() + "box_log" + ".log";
		s = ASFApplicationN.getExternalWorkDir() + "box_log_vpn" + ".log";
		file = new File(s);
		// Empties the VPN log once it exceeds 10 MiB, that is 1024 * 1024 * 10 = 10,485,760 bytes.
		// A missing or smaller file is left alone.
		if ((file.exists()) && (file.length() > 1024 * 1024 * 10L))
			FileHelper.setFileContent(file, "");

		// In debug builds the power and push-message logs are created empty if absent, and
		// existing content is kept.
		if(Feature.DEBUG) {
			path = ASFApplicationN.getExternalWorkDir() + "box_log_power" + ".log";
			file = new File(path);
			if(!file.exists()) {
				FileHelper.setFileContent(file, "");
			}
		}

		if(Feature.DEBUG) {
			path = ASFApplicationN.getExternalWorkDir() + "box_log_pushmessage" + ".log";
			file = new File(path);
			if (!file.exists()) {
				FileHelper.setFileContent(file, "");
			}
		}
	}

	/**
	 * 初始本地崩溃捕捉类
	 */
	public static void initCrashHandler(Context context){
		// CrashUtil logs exceptions and keeps the main message loop running, while CrashHandler
		// logs and then either delegates or ends the process. Each call installs exactly one of
		// the two.
		if(Feature.CRASH_HELPER_ALL){
			//1.使用匿名Hander创建UncaughtExceptionHandler
			CrashUtil.getInstance(context);
		}else{
			//2.使用应用自定义的CrashHandler创建本地Crash捕捉类
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(context);
		}
	}

	/**
	 * 创建目录
	 */
	public static void mkdirs(){
		// File.mkdirs also creates missing parents, and each check skips folders that already
		// exist, so repeat calls leave existing folders alone. By the time temp/ is checked,
		// creating temp/image/ has already made it.
		File path=new File(BoxApplication.getWorkDir());
		if(!path.exists()){
			path.mkdirs();
		}

		path=new File(BoxApplication.getWorkDir() + "temp/image/");
		if(!path.exists()){
			path.mkdirs();
		}

		path=new File(BoxApplication.getWorkDir() + "temp/audio/");
		if(!path.exists()){
			path.mkdirs();
		}

		path=new File(BoxApplication.getWorkDir() + "temp/voice/");
		if(!path.exists()){
			path.mkdirs();
		}
		path=new File(BoxApplication.getWorkDir() + "temp/video/");
		if(!path.exists()){
			path.mkdirs();
		}
		path=new File(BoxApplication.getWorkDir() + "temp/file/");
		if(!path.exists()){
			path.mkdirs();
		}
		path=new File(BoxApplication.getWorkDir() + "email/file/");
		if(!path.exists()){
			path.mkdirs();
		}
		path =new File(BoxApplication.getWorkDir() + "temp/");
		if(!path.exists()){
			path.mkdirs();
		}
		path=new File(BoxApplication.getWorkDir() + "temp/apk/");
		if(!path.exists()){
			path.mkdirs();
		}

		// Also creates Download/cache_images outside the work directory; the media helpers above
		// read it.
		path=new File(downPathImageDir);
		if(!path.exists()){
			path.mkdirs();
		}
	}

}
