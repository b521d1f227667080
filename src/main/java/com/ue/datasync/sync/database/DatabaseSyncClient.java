/*
 * Upgrades the local SQLite schema to the server's database version and reports the outcome to
 * observers as a SyncResult. sync asks getVersion for the server version. If that is higher than
 * BoxApplication.databaseVersion, it downloads the upgrade XML, parses it with DatabaseXMLParser,
 * sorts the items with DatabaseVersionComparator and runs each newer item through doSync in its
 * own transaction. The stored version moves forward after every committed item.
 */
package com.ue.datasync.sync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ue.asf.task.Value;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.db.DBManager;
import com.ue.box.db.SQLUtils;
import com.ue.box.utils.JSONHelper;
import com.ue.datasync.dao.SyncSettingDAO;
import com.ue.datasync.entity.DatabaseVersionItem;
import com.ue.datasync.entity.SyncResult;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.NetworkClient;
import com.ue.datasync.util.LogUtil;
import com.ue.datasync.util.Utils;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库同步
 * 1. 第1步，判断并执行变更文件的升级
 * 2. 通过Observer模式进行通讯
 *
 */
public class DatabaseSyncClient extends BaseDataSync {
	private Context context;
	private DBManager dbManager;
	/**
	 * Kept between calls. When Constants.GET_DATABASE_VERSION is off, sync compares against the
	 * previous fetch, or against -1 if no fetch has happened.
	 */
	private float newVersion = -1.0f;
	public DatabaseSyncClient(Context context){
		this.context = context;
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * 遍历多个版本，按照从小到大顺序执行SQL
	 */
	@Override
	public void sync(Object obj) {
		int refreshType = 1;
		SyncResult syncResult ;
		if(obj instanceof Integer){
			refreshType = (Integer)obj;
		}
		// 是否进行版本号获取
		if(Constants.GET_DATABASE_VERSION){
			newVersion = getVersion(refreshType);
			// getVersion has already sent the failure of an unreadable reply
			if(Float.isNaN(newVersion)){
				return;
			}
		}
		// Only a strictly higher server version starts an upgrade. The -1 fallback from getVersion
		// passes only if the local version is below -1; otherwise success is reported with no
		// change.
		if(newVersion > BoxApplication.databaseVersion){
			try {
				//执行数据库同步
				SQLiteDatabase database = dbManager.openDatabase();
				String content = NetworkClient.getDatabaseUpdateString(context);
				if(StringHelper.isNotNullAndEmpty(content)){
					StringReader reader = new StringReader(content);
					DatabaseXMLParser parser = new DatabaseXMLParser(reader);
					@SuppressWarnings("unchecked")
					List<DatabaseVersionItem> databaseItemList = (List<DatabaseVersionItem>) parser.parseXML();
					/*按照从小到大的顺序进行升级*/
					Collections.sort(databaseItemList, new DatabaseVersionComparator());
					// Example: local 1.0 and items 3.0, 1.0, 2.0 sort to 1.0, 2.0, 3.0. Then 1.0
					// is skipped and 2.0 runs, and 3.0 is checked against the 2.0 just stored.
					for(DatabaseVersionItem item : databaseItemList){
						// 比较版本号，只有大才需要更新
						if(item.getVersion() > BoxApplication.databaseVersion) {
							List<String> sqlList = SQLUtils.getSQL(item.getData());
							boolean doSync = doSync(database,sqlList);
							if(doSync){
								//设定当前的版本号，
								BoxApplication.databaseVersion = item.getVersion();
								SyncSettingDAO syncDao = new SyncSettingDAO(context);
								syncDao.setDatabaseVersion(BoxApplication.databaseVersion);
								String logContent = "数据库版本号为:" + BoxApplication.databaseVersion + ",升级成功,执行SQL数:" + sqlList.size();
								LogUtil.printLog(logContent);
							}else {
								String logContent = "数据库版本号为:" + BoxApplication.databaseVersion + ",目标版本号为:" + newVersion + ",当前执行版本号:" + item.getVersion() + ",升级失败,停止后续版本更新";
								LogUtil.printLog(logContent);
								// Later items are not attempted and the local version stays at the
								// last committed one; the finally block still closes the database.
								this.notifyObservers(new SyncResult(false, logContent, refreshType));
								return;
							}
						}
					}
				}
			} catch (Exception e) {
				syncResult = new SyncResult(false, e.toString(), refreshType);
				this.notifyObservers(syncResult);
				e.printStackTrace();
				return;
			}finally{
				dbManager.closeDatabase();
			}
		}else{
			LogUtil.printLog("未发现数据库版本更新.当前版本:" + BoxApplication.databaseVersion + ",服务器版本:" + newVersion);
		}
		/*结束*/
		syncResult = new SyncResult(true, "ok", refreshType);
		this.notifyObservers(syncResult);
	}

	/**
	 * 执行变更文件中的SQL
	 */
	private boolean doSync(SQLiteDatabase database, List<String> sqlList) {
		// Every statement runs even after one fails, so each error gets logged. The transaction is
		// committed only when none failed; otherwise endTransaction rolls back the whole item. An
		// empty list returns true.
		int errCount = 0;
		database.beginTransaction();
		String strSql = "";
		for(String sql : sqlList){
			try {
				strSql += sql + "\n";
				database.execSQL(sql);
			} catch (Exception e) {
				errCount ++;
				LogUtil.printLog(Utils.getStackTraceString(e));
			}
		}
		LogUtil.printLog("执行SQL:" + strSql);
		if(errCount == 0){
			database.setTransactionSuccessful();
		}else {
			LogUtil.printLog("数据库升级出错,错误SQL数:" + errCount);
		}
		database.endTransaction();
		return errCount == 0;
	}
	
	/**
	 * 获取服务器的数据库版本号
	 */
	private float getVersion(int refreshType){
		SyncResult syncResult = null;
		// Stays -1 for an empty reply or an unreadable databaseVersion field. NaN is returned only
		// when a JSONException escapes, after observers have already been told of the failure.
		float version = -1.0f;
		try {
			String result = NetworkClient.getDatabaseVersion(context);
			if (StringHelper.isNotNullAndEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				try {
					version = Value.getFloat(JSONHelper.getString(jsonObject, "databaseVersion"), -1.0f);
				}catch (Exception ex){
					version = -1.0f;
					ex.printStackTrace();
				}
			}
		} catch (JSONException e) {
			//通知版本号获取失败
			syncResult = new SyncResult(false, e.toString(), refreshType);
			this.notifyObservers(syncResult);
			e.printStackTrace();
			version = Float.NaN;
		}
		return version;
	}
}
