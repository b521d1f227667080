/*
 * Downloads pending data tasks from the server in pages and applies them to the local database.
 * sync asks for the task count and requests one page at a time. doSync parses each page with
 * DownloadXMLParser into a DataRowsSet, and processTask then runs each task in its own
 * transaction. A task is committed only after the server confirms its completion, and the first
 * failing task or page stops the download. Each path through sync reports one SyncResult to
 * observers.
 */
package com.ue.datasync.sync.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.task.Result;
import com.ue.asf.util.StringHelper;
import com.ue.box.db.DBManager;
import com.ue.datasync.dao.DataSyncDAO;
import com.ue.datasync.entity.SyncResult;
import com.ue.datasync.entity.db.Action;
import com.ue.datasync.entity.db.DataRow;
import com.ue.datasync.entity.db.DataRows;
import com.ue.datasync.entity.db.DataRowsSet;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.DataHelper;
import com.ue.datasync.sync.common.NetworkClient;
import com.ue.datasync.util.LogUtil;
import com.ue.datasync.util.Utils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

/**
 * 1.下载数据并执行
 * 2.更新已执行的任务结果
 *
 */
public class DataDownloadClient extends BaseDataSync {
	private static final String TAG = DataDownloadClient.class.getSimpleName();
	
	private Context context;
	private DBManager dbManager;

	public DataDownloadClient(Context context){
		this.context = context;
		dbManager = DBManager.getInstance(context);
	}

	@Override
	public void sync(Object obj) {
		int refreshType = 2;
		if(obj instanceof Integer){
			refreshType = (Integer)obj;
		}
		//获取任务数
		int taskCount = NetworkClient.getTaskCount(context);
		//分页下载的个数
		int times = (Constants.FETCH_TASK_COUNT - 1 + taskCount) / Constants.FETCH_TASK_COUNT;
		//服务器没有可以下载的任务
		if(taskCount == 0){
			Log.i(TAG, "未发现下载任务");
			SyncResult syncResult = new SyncResult(true, "未发现下载任务", refreshType);
			this.notifyObservers(syncResult);
			return ;
		}
		Log.i(TAG, "待下载任务数:" + taskCount);
		SyncResult syncResult;
		try {
			SQLiteDatabase database = dbManager.openDatabase();
			for(int index = 0; index < times; index ++){
				int pageSize = 0;
				if(index == times - 1){
					// The last page takes the remainder, 45 - 2 * 20 = 5 in the example above.
					pageSize = taskCount - (times - 1) * Constants.FETCH_TASK_COUNT;
				}else{
					pageSize =  Constants.FETCH_TASK_COUNT;
				}
				// Only the page size is sent, with no offset or page index.
				String content = NetworkClient.getTasks(context,pageSize);
				boolean isSuccess = doSync(database,content);
				if(!isSuccess){
					Log.e(TAG, "下载有数据出错，停止下载");
					syncResult = new SyncResult(false, "下载有数据出错，停止下载", refreshType);
					this.notifyObservers(syncResult);
					return;
				}
			}
			syncResult = new SyncResult(true, "OK", refreshType);
			this.notifyObservers(syncResult);
		} catch (Exception e) {
			syncResult = new SyncResult(false, e.toString(), refreshType);
			this.notifyObservers(syncResult);
			e.printStackTrace();
		} finally {
			dbManager.closeDatabase();
		}


	}


	/**
	 * 开始同步
	 */
	private boolean doSync(SQLiteDatabase database, String content) {
		DataSyncDAO dataSyncDao = new DataSyncDAO(context);
		InputStream inputStream = null;
		StringReader reader = null;
		DataRowsSet ds = null;

		// An empty page counts as a failure, so sync stops and reports the error.
		if(StringHelper.isNullOrEmpty(content)){
			Log.i(TAG, "同步内容为空");
			return false;

		}
		try {
			reader = new StringReader(content);
			DownloadXMLParser xmlParser = new DownloadXMLParser(reader);
			ds = (DataRowsSet) xmlParser.parseXML();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.printLog(Utils.getStackTraceString(e));
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(ds != null){
			List<DataRows> dataRowsList = ds.getDataRows();
			// The first task that fails ends the page, and the tasks after it are left
			// unprocessed.
			for(DataRows dataRows : dataRowsList){
				boolean isSuccess = this.processTask(database, dataSyncDao, dataRows);
				if(!isSuccess){
					return false;
				}
			}
		}else{
			Log.e(TAG, "XML解析出错");
		}

		return true;
	}


	/**
	 * 执行服务器下载的SQL任务
	 */
	public boolean processTask(SQLiteDatabase database, DataSyncDAO dataSyncDao, DataRows dataRows) {
		boolean flag  = false;
		boolean webResult = false;
		int errCount = 0;
		int count = 0;
		String taskId = dataRows.getTaskId();
		String operation = dataRows.getOperation();
		List<DataRow> dataRowList = dataRows.getDataRowList();
		// A task with no rows opens no transaction and returns false, which also stops the
		// download.
		if(dataRowList.size() > 0){
			try{
				database.beginTransaction();
				for(DataRow dataRow : dataRowList){
					List<Action> actions = DataHelper.generateSQLs(operation,dataRow);
					// Rows for which DataHelper returns no actions are skipped without counting as
					// success or error.
					if(actions != null){
						for(Action action : actions){
							boolean isSuccess = DataHelper.executeAction(database ,dataSyncDao,action);
							if(isSuccess){
								count++;
							}else{
								errCount++;
							}
						}
					}
				}
				//本地执行成功，可以执行web更新操作
				if(errCount == 0){
					flag = true;
				}else{
					flag = false;
				}
				// Completion is reported to the server only when every local action succeeded.
				if(flag){
					Result result = NetworkClient.completeTasks(context,taskId);
					if(result != null && result.getResult()){
						webResult = true;
					}
					System.out.println("DataDownloadClient_processTask\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd" + result);
				}
				//本地执行成功，服务器执行成功才提交
				if(flag && webResult){
					database.setTransactionSuccessful();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				LogUtil.printLog(Utils.getStackTraceString(ex));
			}finally{
				database.endTransaction();
			}
		}else{
			if(Constants.DEBUG){
				Log.e(TAG, "processTask(): 任务SQL为空");
			}
		}
		
		if(Constants.DEBUG){

			String strResult = (flag && webResult) ? "成功" : "失败";
			String logContent = "下载任务执行" + strResult + ":ID=" + dataRows.getTaskId() + ",OPERATION=" + dataRows.getOperation() + ",successCount=" + count + ",errorCount=" + errCount + ",服务器执行结果=" + webResult;
			LogUtil.printLog(logContent);
		}

		// True only when both the local actions and the server's completion call succeeded.
		return flag && webResult;
	}

}
