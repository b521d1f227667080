/*
 * When the office app reports a closed file, deletes that local file if the deleteFile setting is
 * on, using the path remembered at open time when the broadcast carries none.
 */
package com.ue.box.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ue.asf.util.StringHelper;

import java.io.File;

import xsf.util.wps.SettingPreference;

/**
 * 办公应用关闭文件的广播：设置了 deleteFile 时删除已关闭的本地文件
 */
public class CloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SettingPreference settingPreference = new SettingPreference(context);
		String path = intent.getStringExtra("CloseFile");
		if (StringHelper.isNullOrEmpty(path)) {
			// Path stored by WPSUtil.openFile under OpenFile.
			path = settingPreference.getSettingParam("OpenFile", "");
		}
		if (StringHelper.isNotNullAndEmpty(path) && settingPreference.getSettingParam("deleteFile", false)) {
			File file = new File(path);
			// Only regular files are deleted; a missing path or a directory is left alone, and the
			// result of delete is not checked.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
