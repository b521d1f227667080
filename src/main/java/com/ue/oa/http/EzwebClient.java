/*
 * Static helpers for HTTP work: reading JSON files from the app assets, posting JSON or form maps,
 * uploading files, downloading a file and sending error logs. Upload entry points check the
 * network first and, unless Feature.TEST is set, show a toast on the UI thread when the network is
 * unavailable or the request fails. uploadFile turns path strings into File objects and delegates
 * to the upload overloads, which do the multipart post through HttpClient.
 */
package com.ue.oa.http;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.Result;
import com.ue.asf.util.DateHelper;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.connection.NetworkUtils;
import com.ue.box.util.ResourceUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;
import com.ue.oa.util.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web客户端发送请求类
 * 
 */
public class EzwebClient {
	private static String TAG = EzwebClient.class.getSimpleName();
	public static long timeOffset = 0L;
	
    /**测试用json数据**/
    public static JSONObject getJSONObject(Context context,String assetsName,int page,int rows){
    	// Returns null when the context is null, the asset is empty, or its text is not a JSON
    	// object.
    	JSONObject json=null;
    	if (context != null) {
    		String str = FileHelper.getAssetsFileContext(context, assetsName);
    		if(StringHelper.isNotNullAndEmpty(str)) {
				try {
					json = new JSONObject(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return json;
    }



	public static String upload(Context context ,String base64){
		// Sends the image as the "img" field of a JSON body; a failure to build the JSON is only
		// printed, so the request still goes out.
		String url = "https://ipb.example/api/faceService/retrieve";
		JSONObject json = new JSONObject();
		try {
			json.put("img",base64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return HttpUtilEx.doPost(context, false, url,json.toString());
	}
    
    /**测试用PDFGW的material_main.json数据**/
    public static JSONArray getPDFGWMaterialMain(Context context){
    	JSONArray jsonArray = null;
    	String fileStr = FileHelper.getAssetsFileContext(context, "material_main.json");
    	try {
			// Returns null if the asset text is not a JSON array.
			jsonArray = new JSONArray(fileStr);
		} catch (JSONException e) {
		}
    	return jsonArray;
    }
    
    public static JSONArray getFileJsonArray(Context context,String filename){
    	JSONArray jsonArray = null;
    	String fileStr = FileHelper.getAssetsFileContext(context, filename);
    	try {
    		JSONObject obj = new JSONObject(fileStr);
			// Expects an object with a "rows" array; a parse failure or missing "rows" key gives
			// null.
			jsonArray = obj.getJSONArray("rows");
		} catch (JSONException e) {
		}
    	return jsonArray;
    }
    
    public static JSONObject getFileJsonObject(Context context,String filename){
    	JSONObject json = null;
    	String fileStr = FileHelper.getAssetsFileContext(context, filename);
    	try {
    		// Returns null if the asset text is not a JSON object.
    		json = new JSONObject(fileStr);
		} catch (JSONException e) {
		}
    	return json;
    }
	
	/*******************************************文件上传**************************************/
	
	/**
	 * 手写
	 * @param context 上下文对象
	 * @param url 服务器地址
	 * @param path 本地路径
	 * @return 处理结果
	 */
	public static Result uploadXFormHandWriteDataForAttach(Context context, String url,String[] path){
		// Delegates unchanged to uploadFile.
		return uploadFile(context, url, path);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param context
	 * @param url
	 * @param paths
	 * @return
	 */
	public static Result uploadFile(Context context, String url, String[] paths){
		Result result = null;
		// Without network no request is made and null is returned, unlike upload, which returns a
		// failed Result.
		if (NetworkUtils.checkNetwork(context)) {
			// A BaseActivity context is sent 1 before the upload and 2 after it; other contexts
			// get neither call.
			if (context instanceof BaseActivity) {
	            ((BaseActivity) context).sendInThread(1);
	        }
				
			// Each path becomes one File in the same order, so two paths give a two-element array.
			File[] files = new File[paths.length];
			for(int i = 0; i < paths.length; i++) {
				files[i] = new File(paths[i]);
			}
			result = upload(context, url, files, null);
			if (context instanceof BaseActivity) {
	            ((BaseActivity) context).sendInThread(2);
	        }
		} else {
			if (!Feature.TEST)
				SystemUtils.showToastOnUIThread(context, R.string.network_unavailable);
		}
		return result;
	}
	
	/**
	 * 批量上传文件（封装起来的接口）
	 * 
	 * @param context 上下文对象
	 * @param upUrl 上传地址
	 * @param files 上传的文件
	 * @param extraBundle 附加存储参数
	 * @return 上传结果
	 */
	public static Result upload(Context context, String upUrl, File[] files, Bundle extraBundle){
		// Failure notifications are on and no progress listener is used.
		return upload(context, upUrl, files, true, extraBundle, null);
	}
	
	/**
	 * 批量上传文件
	 * 
	 * @param context 上下文对象
	 * @param upUrl 上传地址
	 * @param files 上传的文件
	 * @param notify 是否失败显示提示信息
	 * @param extraBundle 附加存储参数
	 * @param uploadListener 上传进度监听
	 * @return 上传结果
	 */
	public static Result upload(Context context, String upUrl, File[] files, boolean notify, Bundle extraBundle, UploadProgressListener uploadListener){
		// Preset failure result, returned unchanged when there is no network.
		Result result = new Result(false, "操作失败");
		if (NetworkUtils.checkNetwork(context)) {
			HttpClient client = new HttpClient();
			// The result may be null; that case is handled below with a request-failed toast.
			result = client.postFileForResult(upUrl, files, uploadListener);
			if(Feature.DEBUG){
				String str = "";
				// Joins the file names, one per line, into the debug log text.
				if (files != null) {
					for (File f : files)
						str += f.toString() + "\n";
				}
				String logText = "[EzwebClient.upload()] " + DateHelper.formatDateTime(new Date()) + "\n";
				logText += "url:" + upUrl + "\n";
				logText += "file:" + str + "\n\n";
				logText += "=result:" + result;
            	LogUtil.printLog(logText);
			}
			if(result == null) {
				// notify = false suppresses both failure toasts, leaving the caller to report
				// errors.
				if(!Feature.TEST && notify)
					SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.request_fail));
			}
		} else {
			if (!Feature.TEST && notify)
				SystemUtils.showToastOnUIThread(context, ResourceUtils.getInstance().getStringId(R.string.network_unavailable));
		}
		return result;
	}
	
	/*******************************************文件下载**************************************/
	public static boolean download(String url,String path) {
		HttpClientEx clientEx = new HttpClientEx();
		// Returns whatever HttpClientEx.downFile reports for saving url to path.
		return clientEx.downFile(url, path);
	}
	
	/*******************************************数据处理**************************************/
	/**
	 * 删除手写数据
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static Result deleteHandWriteData(Context context, String url) {
		// Sends the request with no parameters.
		return HttpUtilEx.submit2(context, url, null, null);
	}

	/**
	 * 发送报错信息至服务器
	 *
	 * @param context 上下文对象
	 * @param map 其它参数
	 * @return 处理结果
	 */
	public static String uploadErrorMsg(Context context, Map<String, String> map) {
		String url = "";
		// The log endpoint is derived from WWW_BASE only when it contains "/dist/": a base ending
		// ".../app/dist/" loses "dist/" and gives ".../app/fn/swErrorLog/add".
		if(ASFApplicationN.WWW_BASE.contains("/dist/")) {
			url = ASFApplicationN.WWW_BASE.replace("dist/", "") + "fn/swErrorLog/add";
		}
		// The map entries are sent as the request parameters.
		return HttpUtilEx.doPost(context, false, url, map);
	}
}
