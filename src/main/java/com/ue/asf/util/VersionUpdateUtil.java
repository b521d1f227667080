/*
 * Checks a server for a newer build of the installed app and, when one is offered, hands a
 * download link to Update. update() queues a TaskItem on TaskPoolExecutor. Its doing() posts the
 * package name and the local version code to the update endpoint and keeps the reply in a field.
 * Its update(Result) parses that field: an isUpdate of "1" passes the link and the caller's
 * listener to Update, and anything else reports succeed(false).
 */
package com.ue.asf.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ue.asf.activity.util.Update;
import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.box.util.OnUpdateLisenter;
import com.ue.box.utils.JSONHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.http.HttpClient;

import org.json.JSONObject;

public class VersionUpdateUtil {

	/**
	 * Returns 0 when the package manager cannot resolve this app's own package name, so the server
	 * then sees versionCode=0.
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static void update(final Activity context, final OnUpdateLisenter onUpdateLisenter) {
		TaskItem taskItem = new TaskItem() {
			// Starts empty, so if the request throws, update(Result) finds an empty string and
			// takes the no-update branch.
			String resultData = "";

			@Override
			public void doing() {
				try {
					HttpClient httpClient = new HttpClient();
					resultData = httpClient.postStream(Feature.FEATURE_CHECK_UPDATE_NEW_URL
							+ "mobile/api/appVersionInfo?packageName=" + context.getPackageName() + "&versionCode=" + getVersionCode(context));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update(Result result) {
				if (StringHelper.isNotNullAndEmpty(resultData)) {
					try {
						JSONObject jsonData = new JSONObject(resultData);
						JSONObject data = JSONHelper.getJSONObject(jsonData,"data");
						int state = JSONHelper.getInt(jsonData,"state");
						String isUpdate = JSONHelper.getString(data, "isUpdate", "");
						String isForced = JSONHelper.getString(data, "isForced", "");
						String appVersionId = JSONHelper.getString(data, "appVersionId", "");
						String versionCode = JSONHelper.getString(data, "versionCode", "");
						String versionName = JSONHelper.getString(data, "versionName", "");
						// The download link reuses the same server base as the check, keyed only
						// by appVersionId; the saved file is named appVersionId plus ".apk".
						String updateUrl = Feature.FEATURE_CHECK_UPDATE_NEW_URL+"mobile/api/downloadApp?appVersionId="+appVersionId;
						if (StringHelper.isNotNullAndEmpty(isUpdate) && isUpdate.equals("1")) {
							// 有更新
							Update update = new Update(context, updateUrl,appVersionId+".apk", isForced.equals("1"));
							update.setOnUpdateLisenter(onUpdateLisenter); // 更新监听器
							update.update();
						} else {
							if (onUpdateLisenter != null) {
								if (onUpdateLisenter != null) {
									onUpdateLisenter.succeed(false);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (onUpdateLisenter != null) {
					// 请求失败，按无更新继续
					onUpdateLisenter.succeed(false);
				}
			}
		};
		TaskPoolExecutor.getInstance().execute(taskItem);

	}
}
