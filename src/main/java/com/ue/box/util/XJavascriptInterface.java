/*
 * Wraps launch helpers around a stored Context: it checks whether a package is installed, opens
 * another app's activity or this app's service with the current user id attached, opens a URL in
 * WebViewActivity, and hands audio or video to the system viewer. The launch methods report
 * failure as false, except the two play methods, which let exceptions through.
 */
package com.ue.box.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ue.asf.activity.WebViewActivity;
import com.ue.box.app.ASFApplicationN;

import java.util.Map;

public class XJavascriptInterface {
	private Context context;

	public XJavascriptInterface(Context context) {
		this.context = context;
	}

	public boolean existApp(String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			if (pi != null)
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Splits at the last dot: "a.b.Main" gives package "a.b" and class "Main".
	 */
	public boolean openApp(String name, Map<String, String> extras) {
		int lastDot = name.lastIndexOf(".");
		String packageName = name.substring(0, lastDot);
		String className = name.substring(lastDot + 1);
		return openApp(packageName, className, extras);
	}

	/**
	 * USERID is put first, so an extras entry with that key replaces it; a null extras map throws
	 * inside the try and yields false.
	 */
	public boolean openApp(String pn, String cn, Map<String, String> extras) {

		try {
			ComponentName name = new ComponentName(pn, cn);
			Intent intent = new Intent();
			intent.setComponent(name);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("USERID", ASFApplicationN.USER_ID);
			for (String key : extras.keySet()) {
				intent.putExtra(key, extras.get(key));
			}
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean startService(String action, Map<String, String> extras) {
		try {
			Intent intent = new Intent(action);
			// setPackage limits the action to services inside this app.
			intent.setPackage(context.getPackageName());
			intent.putExtra("USERID", ASFApplicationN.USER_ID);
			for (String key : extras.keySet()) {
				intent.putExtra(key, extras.get(key));
			}
			context.startService(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean openUrl(String url) {
		try {
			Intent intent = new Intent(context, WebViewActivity.class);

			// Every "[u]" in the URL becomes the current user id, so "page?uid=[u]" carries the id
			// in its query.
			intent.putExtra("URL", url.replace("[u]", ASFApplicationN.USER_ID));
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void playAudio(String audio){
		String audioUrl = ASFApplicationN.parseURL(audio);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(audioUrl), "audio/MP3");
		context.startActivity(intent);
	}
	
	public void playVideo(String video){
		String videoUrl = ASFApplicationN.parseURL(video);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
		context.startActivity(intent);
	}
}
