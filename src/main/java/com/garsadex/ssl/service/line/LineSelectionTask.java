/*
 * Runs one line selection for a URL on its own thread through a native selector. The result goes
 * to a Callback either directly on that thread or by posting to the supplied Handler. start
 * launches the thread once; run creates the native selector, performs the selection and destroys
 * the selector on every path. cancel can be called from another thread: it marks the task
 * cancelled, drops any posted result and asks the native selector to stop. The object's lock
 * guards the cancel flag and the native handle.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.Arrays;

public class LineSelectionTask {

	private static final String TAG = "LineSelectionTask";

    private Thread mThread;

    private boolean mCanceled;
	private boolean mLineChanged;
	private LineResult mLineResult;
	private int mErrorCode = ErrorCode.NONE;

    /**
     * Native selector handle; 0 means none exists. It is only changed under the object's lock, and
     * cancel reads it under the same lock, so cancel never passes a handle that run has already
     * destroyed.
     */
    private long mNativeSelector;
	private final String mInputUrl;
	private final Handler mHandler;
	private final Callback mCallback;
    private final NetworkBean mNetworkBean;
    private  LineSelectManager.UserTaskInfo mUserTaskInfo;

	interface Callback {
		void onSelectLineSuccess(LineResult lineResult, boolean lineChanged, LineSelectManager.UserTaskInfo userInfo);
		void onSelectLineFailed(int errCode, LineSelectManager.UserTaskInfo userInfo);
	}

    public static class ErrorCode {
        public static final int NAME_RESOLVING_FAILED = -6;
        public static final int OUT_OF_MEMORY = -5;
        public static final int ADDR_FORMAT_ERROR = -4;
        public static final int NOT_ADDR = -3;
        public static final int NOT_CONN = -2;
        public static final int URL_EMPTY = -1;
        public static final int NONE = 0;
    }

	public enum TaskType {
        CONNECT,
		LOGIN_FAILED,
        NETWORK_CHANGE,
        CONNECT_FAILED,
        OTHER
	}

    public LineSelectionTask(LineSelectManager.UserTaskInfo userTaskInfo, Callback callback, NetworkBean networkInfo) {
        if (userTaskInfo == null || callback == null || networkInfo == null) {
            throw new IllegalArgumentException("callback cannot be empty/null");
        }
        mUserTaskInfo = userTaskInfo;
        mInputUrl = userTaskInfo.inputUrl;
        mHandler = userTaskInfo.handler;
        mCallback = callback;
        mNetworkBean = networkInfo;
    }

    public synchronized void start() {
        // A task can be used only once; a second start throws instead of running a second
        // selection.
        if (mThread != null) {
            throw new IllegalStateException("cannot start LineSelectionTask twice");
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LineSelectionTask.this.run();
            }
        });
        mThread.start();
    }

    public synchronized void cancel() {
        mCanceled = true;

        // Removes a result that was posted but has not yet run, so no callback arrives after
        // cancelling from the handler's thread.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCallbackRunnable);
        }

        if (mNativeSelector != 0) {
            cancelSelectorNative(mNativeSelector);
        }
    }

    private void run() {

        synchronized (this) {
            // Checked under the lock so that a task cancelled before its thread runs never creates
            // a native selector.
            if (mCanceled) {
                return;
            }

            mNativeSelector = createSelectorNative(mInputUrl);

            // A zero handle from creation is reported as OUT_OF_MEMORY, and there is nothing to
            // destroy.
            if (mNativeSelector == 0) {
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
                return;
            }
        }

        try {
            boolean successful = performLineSelectionNative(mNativeSelector);
            // A false return is also reported as OUT_OF_MEMORY. The finally block frees the
            // selector on every path out of the native call.
            if (!successful) {
                Log.error(TAG, "native callback failed");
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
            }
        } finally {
            synchronized (this) {
                destroySelectorNative(mNativeSelector);
                mNativeSelector = 0;
            }
        }
    }

	private void dispatchSelectLineFailed(int errorCode) {
		Log.error(TAG, "dispatchSelectLineFailed() called with: " + "code = [" + errorCode + "]");
        synchronized (this) {
            // Once the task is cancelled, no failure is delivered. Without a handler, the callback
            // runs on the task's own thread.
            if (mCanceled) {
                return;
            }
        }
		if (mHandler == null) {
            mCallback.onSelectLineFailed(errorCode, mUserTaskInfo);
        } else {
            mErrorCode = errorCode;
            mHandler.post(mCallbackRunnable);
        }
	}

	private void dispatchSelectLineSuccess(String selectedUrl, String ipAddress, int type, String[] candidates) {
        Log.debug(TAG, "dispatchSelectLineSuccess() called with: " + "selectedUrl = [" + selectedUrl + "], ipUrl = [" + ipAddress + "], type = [" + type + "], candidates = [" + Arrays.toString(candidates) + "]");
        // lineChanged compares the new line with the line cached for this network type. For
        // example, cached "a" and selected "b" give true, and equal strings give false.
        String cacheLine = NetworkMonitor.getInstance().getCacheSelectLine(mNetworkBean.networkType);
        boolean lineChanged = !TextUtils.equals(selectedUrl, cacheLine);

        LineResult lineResult = new LineResult(selectedUrl, type, ipAddress, candidates);

        // Only type 2 results are written to the cache. This happens before the cancel check, so a
        // cancelled task still updates the cache.
        if (type == 2) {
            NetworkMonitor.getInstance().updateCacheNetworkInfo(mInputUrl, lineResult, mNetworkBean);
        }

        synchronized (this) {
            if (mCanceled) {
                return;
            }
        }
        if (mHandler == null) {
            mCallback.onSelectLineSuccess(lineResult, lineChanged, mUserTaskInfo);
        } else {
            // The fields read by mCallbackRunnable are set before posting. mErrorCode is reset to
            // NONE so the runnable takes the success branch.
            mErrorCode = ErrorCode.NONE;
            mLineResult = lineResult;
            mLineChanged = lineChanged;
            mHandler.post(mCallbackRunnable);
        }
	}

	/**
	 * Runs on the handler's thread and chooses failure or success by mErrorCode, using the fields
	 * the dispatch methods stored before posting.
	 */
	private final Runnable mCallbackRunnable = new Runnable() {
		@Override
		public void run() {
			if (mErrorCode != ErrorCode.NONE) {
				mCallback.onSelectLineFailed(mErrorCode, mUserTaskInfo);
			} else {
				mCallback.onSelectLineSuccess(mLineResult, mLineChanged, mUserTaskInfo);
			}
		}
	};

    private native long createSelectorNative(String url);
    private native boolean performLineSelectionNative(long nativeSelector);
    private native void destroySelectorNative(long nativeSelector);
    private native void cancelSelectorNative(long nativeSelector);
}
