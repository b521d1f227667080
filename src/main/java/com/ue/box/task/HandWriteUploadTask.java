/*
 * Uploads the file list through HttpClientEx.uploadFile, optionally requests sendUrl, and reports
 * to the Cordova page through one final PluginResult. doing does the network work and stores a
 * Result; update turns it into a JSON object. The volatile shutdown flag is checked before the
 * upload, before the send request and before the callback.
 */
package com.ue.box.task;

import android.app.Activity;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.util.StringHelper;
import com.ue.oa.http.HttpClientEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传保存后的文件（含手写签批文件）到 saveUrl；成功且有 sendUrl 时再请求 sendUrl，结果回给页面
 */
public class HandWriteUploadTask extends TaskItem {
	private CallbackContext callbackContext;
	private Activity context;
	private String sendUrl;
	private String saveUrl;
	private List<String> files;
	private String type;
	private volatile boolean shutdown = false;

	public HandWriteUploadTask(CallbackContext callbackContext, Activity context, String sendUrl, String saveUrl,
			List<String> files, String type) {
		this.callbackContext = callbackContext;
		this.context = context;
		this.sendUrl = sendUrl;
		this.saveUrl = saveUrl;
		// Copies the list so later changes by the caller do not affect the upload; a null list
		// throws here.
		this.files = new ArrayList<String>(files);
		this.type = type;
	}

	@Override
	public void doing() {
		if (shutdown) {
			return;
		}
		Result result = HttpClientEx.uploadFile(context, saveUrl, files.toArray(new String[0]), null);
		// sendUrl is requested only after a successful upload, when not shut down and when set;
		// its response replaces the upload data.
		if (result != null && result.getResult() && !shutdown && StringHelper.isNotNullAndEmpty(sendUrl)) {
			try {
				result.setData(HttpClientEx.doGet(sendUrl));
			} catch (Exception e) {
				e.printStackTrace();
				// A failing send request marks the whole task as failed, even though the files
				// were uploaded.
				result.setResult(false);
			}
		}
		setResult(result);
	}

	@Override
	public void update(Result result) {
		if (shutdown || callbackContext == null) {
			return;
		}
		boolean success = result != null && result.getResult();
		JSONObject back = new JSONObject();
		try {
			back.put("action", "upload");
			back.put("result", success ? "success" : "error");
			back.put("message", success ? "上传成功" : "上传失败");
			if (type != null) {
				back.put("type", type);
			}
			// data is included only on success, as its string form.
			if (success && result.getData() != null) {
				back.put("data", result.getData().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginResult pluginResult = new PluginResult(success ? PluginResult.Status.OK : PluginResult.Status.ERROR, back);
		// Keep-callback false ends the page callback after this single result.
		pluginResult.setKeepCallback(false);
		callbackContext.sendPluginResult(pluginResult);
	}

	/**
	 * 停止：未开始的上传不再进行，结果不再回给页面
	 */
	public void shutdown() {
		shutdown = true;
	}
}
