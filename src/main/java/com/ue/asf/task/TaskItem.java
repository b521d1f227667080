package com.ue.asf.task;

/**
 * 任务项
 * 
 *
 */
public abstract class TaskItem {
	private int position;
	private Result result;
	private TaskListener listener;

	public TaskItem() {
	}

	public TaskItem(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * getPosition:位置(修改列表中Item时用)
	 * 
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * setPosition:位置(修改列表中Item时用)
	 * 
	 * @return void
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * getListener 获取事务监听器
	 * 
	 * @return listener 事务监听器
	 */
	public TaskListener getListener() {
		return listener;
	}

	/**
	 * setListener 设置事务监听器
	 * 
	 * @param listener
	 *            事务监听器
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * getResult 获取事务返回结果
	 * 
	 * @return result 事务返回结果
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * setResult 设置事务返回结果
	 * 
	 * @param result
	 *            事务返回结果
	 */
	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Runs on a pool thread when started by TaskPoolExecutor.execute. It does nothing without a
	 * listener.
	 */
	public void doing() {
		if (this.listener != null) {
			this.listener.doing();
		}
	}

	/**
	 * Called on the handler thread with getResult(). The result must be stored with setResult
	 * during doing(), or the listener receives null.
	 */
	public void update(Result result) {
		if (this.listener != null) {
			this.listener.update(result);
		}
	}

}
