/*
 * Pulls a change set from the server, writes it into the local SQLite database and tells observers
 * whether the run succeeded. sync() fetches the response text, turns it into a JSONObject and
 * opens the database for doSync(). doSync() has JSONParser split the payload into one DataRows
 * group per table and applies each group through processDataRows(). It stores the server TIMESTAMP
 * as the last sync time only when every group succeeds, then sends a single SyncResult to
 * observers.
 */
package com.ue.datasync.sync.retrieve;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ue.asf.util.DateHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.config.Project;
import com.ue.box.db.DBManager;
import com.ue.datasync.dao.DataSyncDAO;
import com.ue.datasync.dao.SyncSettingDAO;
import com.ue.datasync.entity.SyncResult;
import com.ue.datasync.entity.db.Action;
import com.ue.datasync.entity.db.DataRow;
import com.ue.datasync.entity.db.DataRows;
import com.ue.datasync.entity.db.DataRowsSet;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.DataHelper;
import com.ue.datasync.sync.common.NetworkClient;
import com.ue.datasync.sync.download.DataDownloadClient;
import com.ue.datasync.util.LogUtil;
import com.ue.datasync.util.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取同步数据
 */
public class DataRetrieveClient extends BaseDataSync {
    private static final String TAG = DataDownloadClient.class.getSimpleName();
    private Context context;
    private DBManager dbManager;

    /**
     * The DBManager comes from getInstance(context); sync() pairs each openDatabase() with a
     * closeDatabase() through it.
     */
    public DataRetrieveClient(Context context) {
        this.context = context;
        dbManager = DBManager.getInstance(context);
    }

    @Override
    public void sync(Object object) {
        // 默认同步类型
        int syncType = 4;
        // A null or non-Integer argument keeps the default type 4, and whichever value results is
        // copied into every SyncResult this run sends.
        if (object instanceof Integer) {
            syncType = (Integer) object;
        }

        String data = "";

        // Project.PROJECT_CELAP picks the chat retrieval call instead of the general one; both
        // return the raw response text.
        if (Project.PROJECT_CELAP) {
            data = NetworkClient.retrieveChatData(context);
        } else {
            data = NetworkClient.retrieveData(context);
        }
        JSONObject jsonObject = null;
        // An empty response or malformed JSON leaves jsonObject null, which doSync reports as a
        // "JSON解析出错" failure.
        try {
            if (StringHelper.isNotNullAndEmpty(data)) {
                jsonObject = new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The finally block closes the database even if opening or syncing throws. Exceptions
            // are only printed, so a throw inside doSync before it notifies leaves observers with
            // no result.
            SQLiteDatabase db = dbManager.openDatabase();
            doSync(db, jsonObject, syncType);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
    }

    /**
     * Reads the table groups out of the payload, applies them one by one, and sends exactly one
     * SyncResult for whichever branch is taken.
     */
    private void doSync(SQLiteDatabase db, JSONObject jsonObject, int syncType) {
        DataSyncDAO dataSyncDao = new DataSyncDAO(context);

        if (jsonObject != null) {
            JSONParser parser = new JSONParser();
            DataRowsSet ds = parser.parseJSON(jsonObject);
            if (ds != null) {
                int errorCount = 0;
                // Each group is committed in its own transaction, so a failing table does not undo
                // tables applied before it; errorCount counts failed tables, not failed rows.
                for (DataRows dataRows : ds.getDataRows()) {
                    boolean success = processDataRows(db, dataSyncDao, dataRows);
                    if (!success) {
                        errorCount++;
                    }
                }

                SyncResult result;

                // A payload with no table groups also reaches this branch, so it advances the sync
                // time and reports success. Any failed table leaves the stored time unchanged.
                if (errorCount == 0) {
                    // 更新同步时间戳(下次同步从这时间戳开始)
                    String syncTime;
                    // If the payload had no TIMESTAMP key, the device's current time is stored
                    // instead.
                    if (StringHelper.isNullOrEmpty(parser.getLastSyncTime())) {
                        syncTime = DateHelper.formatDateTime(new Date());
                    } else {
                        syncTime = parser.getLastSyncTime();
                    }
                    SyncSettingDAO settingDAO = new SyncSettingDAO(context);
                    settingDAO.setLastSyncTime(syncTime);
                    // 同步从服务器成功完成
                    result = new SyncResult(true, "同步完成", syncType);
                    notifyObservers(result);

                } else {
                    // 同步从服务器失败
                    result = new SyncResult(false, "失败：" + errorCount, syncType);
                    notifyObservers(result);
                }
            } else {
                // 未能解析出datarows
                // 同步从服务器失败
                SyncResult result = new SyncResult(false, "JSON解析出错", syncType);
                notifyObservers(result);
                Log.e(TAG, "JSON解析出错");
            }
        } else {
            // 数据为空或不是JSON，同步从服务器失败
            notifyObservers(new SyncResult(false, "JSON解析出错", syncType));
        }
    }

    /**
     * 处理任务数据
     * 
     * @param db
     * @param dataSyncDao
     * @param dataRows
     */
    public synchronized boolean processDataRows(SQLiteDatabase db, DataSyncDAO dataSyncDao, DataRows dataRows) {
        boolean result = true;

        List<DataRow> dataRowList = dataRows.getDataRowList();

        int successCount = 0;
        int errorCount = 0;
        String strResult = null;

        String operation = dataRows.getOperation();

        List<Action> actionList = null;

        // An empty row list opens no transaction and returns true, so an empty table never counts
        // as a failure.
        if (dataRowList.size() > 0) {
            try {
                // All actions for this table run in one transaction, which also batches the
                // writes.
                db.beginTransaction();

                for (DataRow dataRow : dataRowList) {
                    // DataHelper.generateSQLs expands the group's operation and one row into zero
                    // or more actions; a null list adds nothing to either count.
                    actionList = DataHelper.generateSQLs(operation, dataRow);

                    if (actionList != null) {
                        for (Action action : actionList) {
                            boolean success = DataHelper.executeAction(db, dataSyncDao, action);
                            if (success) {
                                successCount++;
                            } else {
                                errorCount++;
                            }
                        }
                    }
                }

                if (errorCount == 0) {
                    result = true;
                } else {
                    result = false;
                }

                // The transaction is marked successful even when errorCount > 0, so the actions
                // that succeeded are committed while the method returns false. Only an exception
                // skips this line, and endTransaction then rolls back the whole table.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                LogUtil.printLog(Utils.getStackTraceString(e));
            } finally {
                db.endTransaction();
            }

        } else {
            if (Constants.DEBUG) {
                Log.e(TAG, "processDataRows(): 任务SQL为空");
            }
        }
        // In debug builds, one summary line per table is written with its counts; an exception
        // partway through leaves the counts at the point it was thrown.
        if (Constants.DEBUG) {
            if (errorCount == 0) {
                strResult = "执行成功";
            } else {
                strResult = "执行失败";
            }
            String logContent = "DataRetrieveClient:" + strResult + ":Table=" + dataRows.getTaskId() + ",successCount="
                    + successCount + ",errorCount=" + errorCount;
            LogUtil.printLog(logContent);
        }

        return result;
    }

}
