/*
 * Runs TaskItem work on pool threads and hands each finished item back to a Handler, which calls
 * the item's update with its current Result on the thread whose Looper the Handler is bound to.
 * One shared instance and one static executor serve all callers. After shutdown or shutdownNow
 * that same executor stays shut, so later submits are rejected by ThreadPoolExecutor with
 * RejectedExecutionException.
 */
package com.ue.asf.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ue.asf.util.Config;
import com.ue.asf.util.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPoolExecutor {
	private static String logTag = "AbTaskPool";
	private static final boolean debug = Config.DEBUG;
	private static TaskPoolExecutor instance = null;
	private static int poolSize = 5;
	private static ExecutorService executor = null;

	static {
		poolSize = SystemUtils.getNumCores();
		instance = new TaskPoolExecutor(poolSize * 5);
	}

	protected TaskPoolExecutor(int poolSize) {
		// The pool has no core threads, no practical maximum, a 60-second idle timeout and a
		// SynchronousQueue: each task either takes an idle thread or starts a new one, and nothing
		// waits in a queue.
		executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
				                          60L, TimeUnit.SECONDS,
				                          new SynchronousQueue<Runnable>());
	}

	public static synchronized TaskPoolExecutor getInstance() {
		return instance;
	}

	/**
	 * 执行事务
	 * 
	 * @param item
	 */
	public void execute(final TaskItem item) {
		executor.submit(new Runnable() {
			public final void run() {
				// If doing() throws, update() still runs, with a failed Result holding the exception's
				// message.
				try {
					item.doing();
					// On success the Result passed to update is whatever the item stored through
					// setResult during doing(), which may be null.
					Message message = handler.obtainMessage();
					message.obj = item;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					item.setResult(new Result(false, e.getMessage()));
					handler.sendMessage(handler.obtainMessage(0, item));
				}
			}
		});
	}

	public static ExecutorService getExecutorService() {
		return executor;
	}

	/**
	 * 关闭线程池(立即)
	 */
	public void shutdownNow() {
		if (!executor.isTerminated()) {
			executor.shutdownNow();
			listenShutdown();
		}
	}

	/**
	 * 关闭线程池
	 */
	public void shutdown() {
		if (!executor.isTerminated()) {
			executor.shutdown();
			listenShutdown();
		}
	}

	/**
	 * 监听线程池关闭状态
	 */
	public void listenShutdown() {
		try {
			// Polls every millisecond and blocks the caller until every running task has ended.
			while (!executor.awaitTermination(1, TimeUnit.MILLISECONDS)) {
				if (debug) {
					Log.d(logTag, "线程池未关闭");
				}
			}
			if (debug) {
				Log.d(logTag, "线程池已关闭");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the no-argument Handler constructor during class initialization, so it binds to
	 * the Looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if ((msg != null) && (msg.obj != null)) {
				TaskItem item = (TaskItem) msg.obj;
				item.update(item.getResult()); //数据更新完毕
			}
		}
	};
}
