/*
 * Pushes queued local sync tasks to the server in pages and reports one SyncResult to observers.
 * sync() counts the queue in TaskDAO and fetches it page by page, handing each page to doSync().
 * doSync() uploads items in order, removes each success from the queue into the sync history, and
 * stops at the first failure, which also ends sync().
 */
package com.ue.datasync.sync.upload;

import android.content.Context;
import android.util.Log;

import com.ue.asf.task.Result;
import com.ue.asf.util.DateHelper;
import com.ue.datasync.dao.TaskDAO;
import com.ue.datasync.entity.SyncItem;
import com.ue.datasync.entity.SyncResult;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.NetworkClient;
import com.ue.datasync.util.LogUtil;

import java.util.Date;
import java.util.List;

/**
 * 上传本地产生的数据同步请求到服务器
 */
public class DataUploadClient extends BaseDataSync {
    private static final String TAG = DataUploadClient.class.getSimpleName();
    private Context context;

    public DataUploadClient(Context context) {
        this.context = context;
    }

    @Override
    public void sync(Object object) {
        TaskDAO taskDao = new TaskDAO(context);

        // 默认同步类型
        int syncType = 3;
        // A null or non-Integer argument keeps the default type 3.
        if (object instanceof Integer) {
            syncType = (Integer) object;
        }

        int count = taskDao.getCount(); // 查询同步任务总量
        // This is ceiling division: with a page size of 20 and 45 queued tasks, (19 + 45) / 20 = 3
        // pages.
        int pages = (Constants.FETCH_TASK_COUNT - 1 + count) / Constants.FETCH_TASK_COUNT;// 查询循环次数
        SyncResult result;
        // An empty queue is reported as success, not failure.
        if (count == 0) {
            result = new SyncResult(true, "未发现上传任务",
                    syncType);
            notifyObservers(result);
            Log.i(TAG, "未发现上传任务");
            return;
        }

        Log.i(TAG, "待上传任务数:" + count);

        List<SyncItem> items = null;
        boolean success = true;
        for (int page = 0; page < pages; page++) {
            int fetchCount = 0;
            // The last page takes the remainder; in the example above that is 45 - 2 × 20 = 5
            // items.
            if (page == pages - 1) {// 最后一页
                fetchCount = count - (pages - 1) * Constants.FETCH_TASK_COUNT;
            } else {
                fetchCount = Constants.FETCH_TASK_COUNT;
            }

            items = taskDao
                    .getSyncItemByCount(fetchCount);

            // Each fetch requests only a count; doSync deletes every uploaded item from the queue
            // before the next page is fetched.
            success = doSync(items, taskDao);

            if (!success) {// 只要出现失败的数据，立刻结束上传
                result = new SyncResult(false, "同步上传有数据出错，停止上传",
                        syncType);
                notifyObservers(result);
                Log.e(TAG, "同步上传有数据出错，停止上传");
                return;
            }
        }

        result = new SyncResult(true, "同步上传完成",
                syncType);
        notifyObservers(result);
    }

    /**
     * 开始上传
     * 
     * @param items
     * @param taskDao
     * @return
     */
    public boolean doSync(List<SyncItem> items, TaskDAO taskDao) {
        // Items are uploaded strictly in list order, and each is handled fully before the next.
        for (final SyncItem item : items) {
            Result result = NetworkClient.doUploadSync(context, item);

            // A null Result (request failed) and a false result are both treated as failure.
            if (result != null && result.getResult()) {
                // 更新成功，删除队列中的对应项
                taskDao.deleteItem(item.getId());
                // 记录到同步历史
                taskDao.insertSyncHistory(item);

                LogUtil.printLog("同步任务上传成功:" + "ID=" + item.getId());
            } else {
                // 更新失败，记录同步失败次数
                taskDao.updateFailTask(item);
                // The attempt number is logged as getSyncTimes() + 1, read from the item after
                // updateFailTask.
                String strLog = "同步任务上传失败:" + "ID=" + item.getId() + ",同步次数"
                        + (item.getSyncTimes() + 1) + ",同步时间:"
                        + DateHelper.formatDateTime(new Date()) + ". ";

                strLog += "失败原因:";
                if (result == null) {
                    strLog += "服务器请求失败。";
                } else {
                    strLog += result.getMessage();
                }
                Log.e(TAG, strLog);
                LogUtil.printLog(strLog);
                // Returning here leaves the rest of this page untried and still queued.
                return false;
            }
        }
        // An empty list uploads nothing and still counts as success.
        if (items.size() == 0) {
            Log.i(TAG, "未发现待上传任务");
        }

        return true;
    }
}
