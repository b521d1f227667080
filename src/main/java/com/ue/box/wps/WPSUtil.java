/*
 * Matches file names against extension lists and opens a local file in an external office app
 * through an intent that carries its editing options.
 */
package com.ue.box.wps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.ue.box.util.SystemUtils;

import xsf.util.wps.SettingPreference;
import xsf.util.wps.Util;

/**
 * 以第三方模式在办公应用中打开文件：办公应用保存时发送保存广播（SaveReceiver 上传），关闭时发送关闭广播（CloseReceiver）
 */
public class WPSUtil {

	/**
	 * 文件名是否以 ends（逗号分隔，如 ".png,.jpg"）中的某一个结尾，不区分大小写
	 */
	public static boolean isHaveEnds(String fileName, String ends) {
		if (fileName == null || ends == null) {
			return false;
		}
		String name = fileName.toLowerCase();
		// Example: "Report.PDF" with ".doc, .pdf" gives "report.pdf", and the trimmed token ".pdf"
		// matches; empty tokens such as those in ",," are skipped, so they never match.
		for (String end : ends.split(",")) {
			String e = end.trim().toLowerCase();
			if (e.length() > 0 && name.endsWith(e)) {
				return true;
			}
		}
		return false;
	}

	public static boolean openFile(Context context, String path, String openMode, boolean enterReviseMode,
			String revisionNoMarkup, boolean showReviewingPaneRightDefault, String userName) {
		// A null intent means the file cannot be opened, which is reported with a toast.
		Intent intent = Util.getOpenIntent(context, path, true);
		if (intent == null) {
			SystemUtils.showToastOnUIThread(context, "文件不存在或无法打开");
			return false;
		}
		intent.putExtra("OpenMode", openMode);
		intent.putExtra("SendSaveBroad", true);
		intent.putExtra("SendCloseBroad", true);
		intent.putExtra("ThirdPackage", context.getPackageName());
		// Saves go back to the same path the file was opened from.
		intent.putExtra("SavePath", path);
		intent.putExtra("EnterReviseMode", enterReviseMode);
		intent.putExtra("RevisionNoMarkup", revisionNoMarkup);
		intent.putExtra("ShowReviewingPaneRightDefault", showReviewingPaneRightDefault);
		intent.putExtra("UserName", userName);
		// Stored before launching so the close receiver can find the path when its broadcast
		// carries none; it is recorded even if the launch then fails.
		new SettingPreference(context).setSettingParam("OpenFile", path);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			SystemUtils.showToastOnUIThread(context, "未安装可打开此文件的应用");
			return false;
		}
	}
}
