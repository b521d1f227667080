/*
 * Mutable static settings for data sync: debug flags, the timed interval, the server paths for
 * upload, download, retrieve and database updates, the download action names, the batch size, and
 * whether to fetch the database version first.
 */
package com.ue.datasync.sync.common;

/**
 * 数据同步配置
 */
public class Constants {

	public static boolean DEBUG = false;
	public static boolean TEST = false;

	/** 定时同步间隔（毫秒） */
	public static long TIME_SYNC_INTERVAL = 10 * 60 * 1000L;

	/** 上传、下载、获取的地址：完整 URL，或 SERVER_BASE_URL + "action?" 之后的参数 */
	public static String UPLOAD_URL = "appBaseAction=1&syncAction=upload";
	public static String DOWNLOAD_URL = "appBaseAction=1&syncAction=download";
	public static String RETRIEVE_URL = "appBaseAction=1&syncAction=retrieve";

	/** 数据库升级脚本与版本号，接在 UPDATA_BASE_URL 之后 */
	public static String DATABASE_UPDATE_URL = "database_update.xml";
	public static String DATABASE_VERSION_URL = "database_version.json";

	/** 下载动作参数名及其取值 */
	public static String DOWNLOAD_ACTION_KEY = "downloadAction";
	public static String ACTION_GET_TASK_COUNT = "getTaskCount";
	public static String ACTION_GET_TASKS = "getTasks";
	public static String ACTION_COMPLETE_TASKS = "completeTasks";

	/** 每次下载的任务数 */
	public static int FETCH_TASK_COUNT = 20;

	/** 升级数据库前先向服务器取版本号 */
	public static boolean GET_DATABASE_VERSION = true;
}
