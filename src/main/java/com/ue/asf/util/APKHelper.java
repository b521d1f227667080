/*
 * Checks for app updates and installs packages. update hands off to VersionUpdateUtil when a new
 * check URL is configured. Otherwise it fetches version.json from the base URL in a pool task,
 * compares its version with the installed one and starts Update. The listener hears succeed(false)
 * when the base URL is empty or no newer version is found. installFromAssets copies a bundled
 * package into the work directory and passes it to install.
 */
package com.ue.asf.util;

import android.app.Activity;
import android.content.Context;

import com.ue.asf.activity.util.Update;
import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.util.OnUpdateLisenter;
import com.ue.box.util.XJavascriptInterface;
import com.ue.box.utils.JSONHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.http.HttpClient;

import org.json.JSONObject;

import java.io.File;

/**
 * 应用更新与安装
 */
public class APKHelper {

	/**
	 * 更新目录下的版本文件：{"version":"1.05","apkName":"box.apk","required":"0"}
	 */
	public static String VERSION_FILE = "version.json";

	/** 检查更新：配置了新接口时走 VersionUpdateUtil，否则读取更新目录下的版本文件 */
	public static void checkUpdate(Activity activity, OnUpdateLisenter onUpdateLisenter) {
		update(activity, ASFApplicationN.UPDATA_BASE_URL, onUpdateLisenter);
	}

	public static void update(final Activity activity, final String updateBaseUrl, final OnUpdateLisenter onUpdateLisenter) {
		// A configured new check URL takes precedence, and the updateBaseUrl argument is then not
		// used.
		if (StringHelper.isNotNullAndEmpty(Feature.FEATURE_CHECK_UPDATE_NEW_URL)) {
			VersionUpdateUtil.update(activity, onUpdateLisenter);
			return;
		}
		if (StringHelper.isNullOrEmpty(updateBaseUrl)) {
			if (onUpdateLisenter != null) {
				onUpdateLisenter.succeed(false);
			}
			return;
		}
		TaskPoolExecutor.getInstance().execute(new TaskItem() {
			// Stays null when the download fails, and update() treats that as no update.
			String resultData;

			@Override
			public void doing() {
				try {
					resultData = new HttpClient().doGet(updateBaseUrl + VERSION_FILE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update(Result result) {
				boolean hasUpdate = false;
				try {
					if (StringHelper.isNotNullAndEmpty(resultData)) {
						JSONObject json = new JSONObject(resultData);
						// Versions are compared as floats. "1.05" parses to 1.05 and beats an
						// installed 1.04, but "1.10" parses to 1.1, which is above 1.05. A missing
						// version reads as "0".
						float version = Float.parseFloat(JSONHelper.getString(json, "version", "0"));
						if (version > (float) ASFApplicationN.getVersion()) {
							// Once this is set, the listener is handed to Update, and the
							// succeed(false) call below is skipped.
							hasUpdate = true;
							String apkName = JSONHelper.getString(json, "apkName", ASFApplicationN.ID + ".apk");
							String required = JSONHelper.getString(json, "required", "0");
							// The update is required only for the exact strings "1" or "true";
							// values such as "TRUE" or "yes" leave it optional.
							Update update = new Update(activity, updateBaseUrl, apkName, "1".equals(required) || "true".equals(required));
							update.setOnUpdateLisenter(onUpdateLisenter);
							update.update();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!hasUpdate && onUpdateLisenter != null) {
					onUpdateLisenter.succeed(false);
				}
			}
		});
	}

	/** 未安装时从 assets 复制安装包并安装 */
	public static void installFromAssets(Context context, String assetApkName, String packageName) {
		// Nothing is copied when the package is already installed. A null or empty packageName
		// never counts as installed, so the copy then goes ahead.
		if (isInstanll(context, packageName)) {
			return;
		}
		File file = new File(ASFApplicationN.getExternalWorkDir() + assetApkName);
		try {
			FileHelper.copyAndCloseStream(context.getAssets().open(assetApkName), file);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy returns without installing.
			return;
		}
		install(context, file);
	}

	public static boolean isInstanll(Context context, String packageName) {
		return StringHelper.isNotNullAndEmpty(packageName) && new XJavascriptInterface(context).existApp(packageName);
	}

	/** 打开系统安装界面（调用方都传入 Activity） */
	public static void install(Context context, File file) {
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException.
		Update.installApk((Activity) context, file);
	}
}
