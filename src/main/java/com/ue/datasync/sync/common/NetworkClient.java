/*
 * Builds each data-sync HTTP request and sends it through NetworkUtils. Most requests add the
 * current user, device and organisation IDs as form parameters. The three task calls share the
 * download URL and differ only in the action value appended to it: getTaskCount asks how many
 * tasks are waiting, getTasks fetches that many, and completeTasks marks the given task IDs done.
 * Upload and retrieve use their own configured URLs with their own parameters. The database
 * version and update calls are plain GETs against a base URL. Each method returns the server's
 * reply directly to its caller.
 */
package com.ue.datasync.sync.common;

import android.content.Context;

import com.ue.asf.task.Result;
import com.ue.asf.task.Value;
import com.ue.asf.util.DateHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.datasync.dao.SyncSettingDAO;
import com.ue.datasync.entity.SyncItem;
import com.ue.datasync.util.DeviceUtils;
import com.ue.datasync.util.NetworkUtils;
import com.ue.oa.util.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据同步网络接口
 */
public class NetworkClient {

	/**
	 * 获取离线选体事务的总数
	 * 
	 * @param context
	 * @return
	 */
	public static int getTaskCount(Context context) {
		// The action key is appended after "&", so DOWNLOAD_URL must already carry a query string;
		// for example, a base ending in "?m=1" becomes "?m=1&" followed by the key, "=" and the
		// action.
		String downloadUrl = Constants.DOWNLOAD_URL + "&" + Constants.DOWNLOAD_ACTION_KEY + "=";
		String urlPath = downloadUrl + Constants.ACTION_GET_TASK_COUNT;
		Map<String, String> param = new HashMap<String, String>();
		param.put("USER_ID", ASFApplicationN.USER_ID);
		param.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
		// 组织id
		param.put("ORG_ID", BoxApplication.ORGANIZE_ID);
		String content = NetworkUtils.submitContent(context, urlPath, param);
		int taskCount = 0;
		try {
			// Everything from the last newline onward is dropped, so "5\n" parses as 5. A null
			// reply throws inside the try, and so does any exception from Value.getInt; in both
			// cases the count stays 0.
			if (content.lastIndexOf("\n") > -1) {
				content = content.substring(0, content.lastIndexOf("\n"));
			}
			taskCount = Value.getInt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskCount;
	}

	/**
	 * 根据事务的总数，将任务下载到本地数据库
	 * 
	 * @param context
	 * @param taskCount
	 * @return
	 */
	public static String getTasks(Context context, int taskCount) {
		String downloadUrl = Constants.DOWNLOAD_URL + "&" + Constants.DOWNLOAD_ACTION_KEY + "=";
		String urlPath = downloadUrl + Constants.ACTION_GET_TASKS;
		Map<String, String> param = new HashMap<String, String>();
		param.put("USER_ID", ASFApplicationN.USER_ID);
		param.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
		// The task total is sent as decimal text, for example 12 becomes "12", so the caller
		// supplies a count such as the one returned by getTaskCount.
		param.put("NUMS", "" + taskCount);
		// 组织id
		param.put("ORG_ID", BoxApplication.ORGANIZE_ID);
		String content = NetworkUtils.submitContent(context, urlPath, param);
		return content;
	}

	/**
	 * 多个事务改为已完成状态
	 * 
	 * @param context
	 * @param taskIDs
	 * @return
	 */
	public static Result completeTasks(Context context, String taskIDs) {
		String downloadUrl = Constants.DOWNLOAD_URL + "&" + Constants.DOWNLOAD_ACTION_KEY + "=";
		String urlPath = downloadUrl + Constants.ACTION_COMPLETE_TASKS;
		Map<String, String> param = new HashMap<String, String>();
		param.put("USER_ID", ASFApplicationN.USER_ID);
		param.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
		// taskIDs is sent exactly as given, so the caller is responsible for its formatting.
		param.put("TASKIDS", taskIDs);
		// 组织id
		param.put("ORG_ID", BoxApplication.ORGANIZE_ID);
		Result result = NetworkUtils.submit(context, urlPath, param);
		return result;
	}

	public static Result doUploadSync(Context context, SyncItem syncItem) {
		String urlPath = Constants.UPLOAD_URL;
		Map<String, String> param = new HashMap<String, String>();
		// Identity fields come from the SyncItem itself rather than from the current application
		// user, so an item keeps the user and device it was recorded with.
		param.put("ID", syncItem.getId());
		param.put("USER_ID", syncItem.getUserId());
		param.put("DEVICE_ID", syncItem.getDeviceId());
		param.put("OPERATION", syncItem.getOperation());
		// 组织id
		param.put("ORG_ID", BoxApplication.ORGANIZE_ID);
		// Wrapping in a Root element gives the payload a single outer element however many
		// fragments the item's sync info holds.
		param.put("SYNC_INFO", "<Root>" + syncItem.getSyncInfo() + "</Root>");
		Result result = NetworkUtils.submit(context, urlPath, param);
		return result;
	}

	public static String retrieveData(Context context) {
		SyncSettingDAO dao = new SyncSettingDAO(context);
		String urlPath = Constants.RETRIEVE_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("USER_ID", ASFApplicationN.USER_ID);
		param.put("DEVICE_ID", DeviceUtils.getDeviceId(context));
		// The last sync time read from SyncSettingDAO is sent unchanged as TIMESTAMP.
		param.put("TIMESTAMP", dao.getLastSyncTime());
		// 组织id
		param.put("ORG_ID", BoxApplication.ORGANIZE_ID);
		String content = NetworkUtils.submitContent(context, urlPath, param);
		return content;
	}

	/**
	 * 拉取聊天数据
	 * 
	 * @param context
	 * @return
	 */
	public static String retrieveChatData(Context context) {
		SyncSettingDAO dao = new SyncSettingDAO(context);
		String urlPath = Constants.RETRIEVE_URL;
		// If the stored time parses to null, begin stays 0. For example, begin 1000 and end 5000
		// (epoch milliseconds) give RETRIEVE_URL + "/1000/5000".
		Date date = DateHelper.parse(dao.getLastSyncTime());
		long begin = 0;
		if (date != null) {
			begin = date.getTime();
		}
		long end = new Date().getTime();
		urlPath += "/" + begin + "/" + end;
		String content = NetworkUtils.get(context, urlPath);
		LogUtil.printLog(content);
		return content;
	}

	public static String getDatabaseUpdateString(Context context) {
		// Both database URLs are relative paths joined onto UPDATA_BASE_URL, while the other
		// endpoints use their constants directly as the full URL.
		String url = ASFApplicationN.UPDATA_BASE_URL + Constants.DATABASE_UPDATE_URL;
		String content = NetworkUtils.get(context, url);
		return content;
	}

	public static String getDatabaseVersion(Context context) {
		String url = ASFApplicationN.UPDATA_BASE_URL + Constants.DATABASE_VERSION_URL;
		String content = NetworkUtils.get(context, url);
		return content;
	}

}
