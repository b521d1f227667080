/*
 * Task whose doing step performs the GET to deleteUrl and stores a Result, and whose update step
 * shows a toast for success or failure.
 */
package com.ue.box.task;

import android.app.Activity;
import android.widget.Toast;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.StringHelper;
import com.ue.oa.http.HttpClientEx;

/**
 * 请求 deleteUrl 删除服务端的手写签批
 */
public class DeleteHandWriteTask extends TaskItem {
	private Activity context;
	private String deleteUrl;

	public DeleteHandWriteTask(Activity context, String deleteUrl) {
		this.context = context;
		this.deleteUrl = deleteUrl;
	}

	@Override
	public void doing() {
		Result result = new Result();
		// A null or empty URL skips the request, and an exception is only logged, so in both cases
		// setResult(true) never runs.
		if (StringHelper.isNotNullAndEmpty(deleteUrl)) {
			try {
				result.setData(HttpClientEx.doGet(deleteUrl));
				result.setResult(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(result);
	}

	@Override
	public void update(Result result) {
		// No toast once the activity is finishing or gone.
		if (context == null || context.isFinishing()) {
			return;
		}
		// Success depends only on getResult(); the response body stored as data is not inspected.
		boolean success = result != null && result.getResult();
		Toast.makeText(context, success ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
	}
}
