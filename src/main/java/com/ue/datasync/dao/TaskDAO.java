/*
 * Reads and maintains the S_TASK queue of pending sync items, mapping rows to SyncItem objects.
 * Each method opens the database through DBManager and closes it in finally, so every open is
 * paired with a close. A finished item is copied into S_TASK_HISTORY with insertSyncHistory and
 * removed with deleteItem. A failed one has its attempt count and time bumped by updateFailTask.
 * Errors are printed and turned into null, empty, false or 0 results.
 */
package com.ue.datasync.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ue.asf.util.DateHelper;
import com.ue.box.db.DBManager;
import com.ue.datasync.entity.SyncItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDAO {
    /**
     * Status written by insertSyncHistory for every history row, whatever status the item had.
     */
    public static final int TASK_STATUS_SYNCED = 1;

    private DBManager dbManager;

    public TaskDAO(Context context) {
        dbManager = DBManager.getInstance(context);
    }

    public SyncItem getNextItem() {
        SQLiteDatabase db;
        SyncItem syncItem = null;
        Cursor cursor = null;

        // Oldest CREATE_TIME first; among equal creation times, the item with the latest
        // LAST_SYNC_TIME comes first. The limit returns at most one row.
        String sql = "SELECT ID,USER_ID,DEVICE_ID,OPERATION,STATUS, SYNC_INFO,SYNC_TIMES,LAST_SYNC_TIME,CREATE_TIME,RECEIVE_TIME FROM S_TASK ORDER BY CREATE_TIME ASC , LAST_SYNC_TIME DESC  LIMIT 0 , 1";

        try {
            db = dbManager.openDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                syncItem = getItemFromCursor(cursor);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }

        // null when the queue is empty or the query failed.
        return syncItem;
    }

    public boolean hasNext() {
        SQLiteDatabase db;
        int count = 0;

        Cursor cursor = null;

        String sql = "SELECT COUNT(ID) FROM S_TASK";

        try {
            db = dbManager.openDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }

        // A failed query leaves count at 0, so errors read as an empty queue.
        return count > 0;
    }

    public List<SyncItem> getAll() {

        String sql = "SELECT ID,USER_ID,DEVICE_ID,OPERATION,STATUS, SYNC_INFO,SYNC_TIMES,LAST_SYNC_TIME,CREATE_TIME,RECEIVE_TIME FROM S_TASK ORDER BY CREATE_TIME";
        return getAll(sql, null);
    }

    public List<SyncItem> getSyncItemByCount(int count) {
        // The count is appended as text; for example 5 gives "... ORDER BY CREATE_TIME LIMIT 5".
        String sql = "SELECT ID,USER_ID,DEVICE_ID,OPERATION,STATUS, SYNC_INFO,SYNC_TIMES,LAST_SYNC_TIME,CREATE_TIME,RECEIVE_TIME FROM S_TASK ORDER BY CREATE_TIME" + " LIMIT "
                + count;
        return getAll(sql, null);
    }

    public int getCount() {
        // Every row is loaded just to count it. getAll never returns null, so the 0 branch is not
        // reached by it.
        List<SyncItem> items = getAll();
        if (items != null)
            return items.size();
        return 0;
    }

    public List<SyncItem> getAll(String sql, String[] args) {
        SQLiteDatabase db;
        SyncItem syncItem;
        Cursor cursor = null;
        List<SyncItem> list = new ArrayList<SyncItem>();

        try {
            db = dbManager.openDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                syncItem = getItemFromCursor(cursor);
                list.add(syncItem);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
        // Rows read before an error are still returned; a failed open gives an empty list.
        return list;
    }

    private SyncItem getItemFromCursor(Cursor cursor) {
        SyncItem syncItem = new SyncItem();
        // Columns are found by name, so any query passed to getAll must select all ten of these
        // columns.
        syncItem.setId(cursor.getString(cursor.getColumnIndex("ID")));
        syncItem.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
        syncItem.setDeviceId(cursor.getString(cursor.getColumnIndex("DEVICE_ID")));
        syncItem.setOperation(cursor.getString(cursor.getColumnIndex("OPERATION")));
        syncItem.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        syncItem.setSyncInfo(cursor.getString(cursor.getColumnIndex("SYNC_INFO")));
        syncItem.setSyncTimes(cursor.getInt(cursor.getColumnIndex("SYNC_TIMES")));
        syncItem.setLastSyncTime(cursor.getString(cursor.getColumnIndex("LAST_SYNC_TIME")));
        syncItem.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
        syncItem.setReceiveTime(cursor.getString(cursor.getColumnIndex("RECEIVE_TIME")));

        return syncItem;
    }

    /**
     * 删除一个任务
     */
    public boolean deleteItem(String id) {
        int count = 0;
        try {
            SQLiteDatabase db = dbManager.openDatabase();
            // String.valueOf turns a null id into the text "null".
            count = db.delete("S_TASK", "ID = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
        // true only if at least one row was removed.
        return count > 0;
    }

    /**
     * 把已同步的数据插入到历史记录中
     */
    public boolean insertSyncHistory(SyncItem item) {
        int status = TASK_STATUS_SYNCED;
        long id = -1;
        try {
            SQLiteDatabase db = dbManager.openDatabase();

            ContentValues values = new ContentValues();
            values.put("ID", item.getId());
            values.put("USER_ID", item.getUserId());
            values.put("DEVICE_ID", item.getDeviceId());
            values.put("OPERATION", item.getOperation());
            values.put("STATUS", status);
            values.put("SYNC_INFO", item.getSyncInfo());
            values.put("SYNC_TIMES", item.getSyncTimes());
            values.put("LAST_SYNC_TIME", item.getLastSyncTime());
            values.put("CREATE_TIME", item.getCreateTime());
            values.put("RECEIVE_TIME", item.getReceiveTime());

            // insert returns -1 instead of throwing when the row cannot be added, for example on a
            // duplicate ID.
            id = db.insert("S_TASK_HISTORY", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
        return id >= 0;
    }

    /**
     * 更新失败的任务
     */
    public void updateFailTask(SyncItem item) {
        try {
            SQLiteDatabase db = dbManager.openDatabase();

            ContentValues values = new ContentValues();
            // The new count is built from the item's own value, not the stored one; for example an
            // item read with 2 attempts is written back as 3.
            values.put("SYNC_TIMES", item.getSyncTimes() + 1);
            // Stamps the attempt with the current time, formatted by DateHelper.
            values.put("LAST_SYNC_TIME", DateHelper.formatDateTime(new Date()));

            db.update("S_TASK", values, "ID = ?", new String[]{item.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.closeDatabase();
        }
    }
}
