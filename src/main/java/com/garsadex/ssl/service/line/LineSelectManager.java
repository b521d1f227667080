/*
 * Keeps at most one line-selection task per task type, starts new tasks and passes their results
 * on to the caller's callback. doLineSelectTask first reads the current network information. For
 * CONNECT and NETWORK_CHANGE it may answer straight from the NetworkMonitor cache; otherwise it
 * cancels any running task of the same type, then starts and records a LineSelectionTask. Each
 * task reports back through this class's Callback methods, which drop the type's map entry before
 * forwarding. The single lazily built instance also owns a background handler thread for reconnect
 * work.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garsadex.ssl.service.line.LineSelectionTask.Callback;
import com.garsadex.ssl.service.line.LineSelectionTask.TaskType;
import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.concurrent.ConcurrentHashMap;

public class LineSelectManager implements Callback {

    private static final String TAG = "LineSelectManager";
    private Handler mReconnectHandler = null;
    private static final String RECONNECT_THREAD = "RECONNECT_THREAD";

    /**
     * Maps each task type to its running task. It is a concurrent map because entries are also
     * removed from task callbacks, which run on the task thread when no handler was given.
     */
    private ConcurrentHashMap<TaskType, LineSelectionTask> mSelectTaskMap;
    private boolean inited = false;

    private LineSelectManager() {
        if (!inited) {
            mSelectTaskMap = new ConcurrentHashMap<>();
            initReconnectThread();
            inited = true;
        }
    }

    /**
     * Holder idiom: INSTANCE is created, and the reconnect thread started, only when getInstance
     * first loads this class.
     */
    private static class SingletonHolder {
        private static final LineSelectManager INSTANCE = new LineSelectManager();
    }

    public static final LineSelectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Callback: the method will be used after native selected one line
     */
    @Override
    public void onSelectLineSuccess(LineResult lineResult, boolean lineChanged, UserTaskInfo userInfo) {
        Log.debug(TAG, "select line success, and this line changed:" + lineChanged);
        // Removing the entry before forwarding lets the user's callback start a new task of the
        // same type without that task being cancelled as a duplicate.
        removeSelectTask(userInfo.type);
        userInfo.callback.onSelectLineSuccess(lineResult, lineChanged);
    }

    /**
     * Callback: the method will be used when native select line failed.
     */
    @Override
    public void onSelectLineFailed(int errCode, UserTaskInfo userInfo) {
        Log.error(TAG, "select line failed, error:" + errCode);
        removeSelectTask(userInfo.type);
        userInfo.callback.onSelectLineFailed(errCode);
    }


    /*
     *  init native selector with given addressing;
     *  select line in a synchronous manner using native method.
     *  dispatch select result by posting it to supplied handler. if such handler is null,
     *  runs the callback in the current thread instead.
     */
    public boolean doLineSelectTask(String inputUrl, TaskType taskType, SelectLineCallback callback, Handler handler) {

        if (taskType == null || TextUtils.isEmpty(inputUrl) || callback == null) {
            throw new IllegalArgumentException("inputUrl/callback cannot be empty/null");
        }

        Log.info(TAG, "start line selection, task type:" + taskType);
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        NetworkBean networkBean = monitor.buildNetworkInformation();
        // Without network information no selection is attempted, false is returned and the
        // callback is never invoked.
        if (networkBean == null) {
            return false;
        }

        if ((taskType == TaskType.CONNECT || taskType == TaskType.NETWORK_CHANGE)
                && !monitor.isNeedSelectLine(inputUrl)) { // when CONNECT or NETWORK_CHANGE DO NOT need reselect line

            String[] lines = monitor.getCacheSelectLineWithAddress(networkBean.networkType);
            String[] candidates = monitor.getCacheCandidates(networkBean.networkType);

            // The cache is used only when it holds a line (lines[0]), its address (lines[1]) and
            // at least one candidate. The result is reported as type 2 with lineChanged false,
            // synchronously on the caller's thread, and no task is recorded.
            if (lines != null && lines.length > 1 && candidates.length > 0) {
                LineResult lineResult = new LineResult(lines[0], 2, lines[1], candidates);
                Log.info(TAG, "Do not need select line again.");
                callback.onSelectLineSuccess(lineResult, false);
                return true;
            }
        }

        LineSelectionTask task = mSelectTaskMap.get(taskType);

        // Only one task runs per type. The earlier task is cancelled before it is replaced, so any
        // results it produces later are dropped.
        if (task != null) {
            Log.warn(TAG, "Reduplicate line selection task.");
            task.cancel();
            removeSelectTask(taskType);
        }

        UserTaskInfo userTaskInfo = new UserTaskInfo(inputUrl, taskType, callback, handler);
        LineSelectionTask selectTask = new LineSelectionTask(userTaskInfo, this, networkBean);
        selectTask.start();

        // The task is recorded so that doCancelLineTask and later duplicate requests can find it
        // by type.
        putSelectTask(taskType, selectTask);
        return true;
    }

    /**
     * cancel selected task
     *
     * @param taskType selected task to be canceled
     */
    public void doCancelLineTask(TaskType taskType) {
        LineSelectionTask task = mSelectTaskMap.get(taskType);
        if (task != null) {
            task.cancel();
            removeSelectTask(taskType);
        }
    }

    private void putSelectTask(TaskType taskType, LineSelectionTask task) {
        mSelectTaskMap.put(taskType, task);
    }

    private void removeSelectTask(TaskType taskType) {
        mSelectTaskMap.remove(taskType);
    }

    /**
     * Called once, from the constructor. postReconnectTask queues runnables on this looper, and
     * they run one at a time in posting order.
     */
    private void initReconnectThread() {
        HandlerThread thread = new HandlerThread(RECONNECT_THREAD);
        thread.start();
        mReconnectHandler = new Handler(thread.getLooper());
    }

    public void postReconnectTask(Runnable runnable){
        if (runnable == null) {
            return;
        }
        mReconnectHandler.post(runnable);
    }

    /**
     * Carries the caller's request through the task and back: type picks the map entry to remove,
     * callback receives the result, and handler, when non-null, is where the result is posted.
     */
    static class UserTaskInfo {
        TaskType type;
        String inputUrl;
        SelectLineCallback callback;
        Handler handler;

        UserTaskInfo(String inputUrl, TaskType type, SelectLineCallback callback, Handler handler) {
            this.inputUrl = inputUrl;
            this.type = type;
            this.callback = callback;
            this.handler = handler;
        }
    }
}
