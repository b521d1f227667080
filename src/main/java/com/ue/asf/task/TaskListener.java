package com.ue.asf.task;

/**
 * 任务监听器
 * 
 *
 */
public class TaskListener {
	/***
	 * doing:业务处理过程(运行在线程池)
	 * 
	 * @return void
	 */
	public void doing() {
	}

	/***
	 * update:更新界面完毕处理(运行在UI Handler)
	 * 
	 * @param result
	 * @return void
	 */
	public void update(Result result) {
	}

}
