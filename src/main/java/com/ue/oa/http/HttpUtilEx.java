/*
 * Wraps the HttpClientEx GET and POST calls for UI code, so that any exception becomes an empty or
 * null result and, if asked, a toast with a timeout, failure or unauthorized message. doGet and
 * the two doPost overloads do the transport and the error mapping. getContent, submitContent,
 * submit2 and submitWithContent first check the network and, outside test mode, can toast that it
 * is unavailable. The Result and JSONObject variants parse the returned text, and submit2 and
 * submitWithContent send the payload as a single __DATA field. submit reduces a Result to its
 * boolean.
 */
package com.ue.oa.http;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.task.Result;
import com.ue.asf.util.MD5;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.connection.NetworkUtils;
import com.ue.box.util.ResourceUtils;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;
import com.ue.oa.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class HttpUtilEx {

	private static String tempDir = ASFApplicationN.getWorkDir() + "temp/";

	/**
	 * Returns the response body, or the empty string when any exception is thrown. errID stays 0
	 * on success, so a toast appears only when isFailNotify is set and one of the catches picked a
	 * message id.
	 */
	public static String doGet(Context context, boolean isFailNotify, String url) {
		String result = "";
		int errID = 0;
		try {
			// Both timeout types extend IOException, so they must be caught before it. Otherwise
			// the later catches would be unreachable and the code would not compile.
			result = HttpClientEx.doGet(url);
		} catch (ConnectTimeoutException tx) {
			tx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (SocketTimeoutException sx) {
			sx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (IOException ix) {
			ix.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} catch (UnauthorizedRequestException ux) {
			ux.printStackTrace();
			errID = R.string.request_unauthorized;
		} catch (Exception ex) {
			ex.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} finally {
			if (isFailNotify && errID > 0)
				SystemUtils.showToastOnUIThread(context, errID);
		}
		return result;
	}

	/**
	 * Returns null when the body is empty, which includes every request failure because doPost
	 * returns the empty string then. It also returns null when the body is not valid JSON.
	 */
	public static JSONObject doPostJSON(Context context, boolean isFailNotify,
			String uri, Map<String, String> entity) {
		JSONObject ret = null;
		String json = doPost(context, isFailNotify, uri, entity);
		if (StringHelper.isNotNullAndEmpty(json))
			try {
				ret = new JSONObject(json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return ret;
	}

	/**
	 * Works like doPostJSON but builds a Result, and returns null on an empty body or when the
	 * Result constructor throws.
	 */
	public static Result doPostResult(Context context, boolean isFailNotify,
			String uri, Map<String, String> entity) {
		Result ret = null;
		String json = doPost(context, isFailNotify, uri, entity);
		if (StringHelper.isNotNullAndEmpty(json))
			try {
				ret = new Result(json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		return ret;
	}

	public static String doPost(Context context, boolean isFailNotify,
			String requestUri, Map<String, String> entity) {
		String result = "";
		int errID = 0;

		try {
			String uri = null;
			// An empty or qualified requestUri, as judged by Utils.isQualifiedUrl, is passed on as
			// is. Any other value leaves uri null before HttpClientEx.doPost is called.
			if (StringHelper.isNullOrEmpty(requestUri)
					|| Utils.isQualifiedUrl(requestUri))
				uri = requestUri;
			result = HttpClientEx.doPost(uri, entity);
		} catch (ConnectTimeoutException tx) {
			tx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (SocketTimeoutException sx) {
			sx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (IOException ix) {
			ix.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} catch (UnauthorizedRequestException ux) {
			ux.printStackTrace();
			errID = R.string.request_unauthorized;
		} catch (Exception ex) {
			ex.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} finally {
			if (isFailNotify && errID > 0)
				SystemUtils.showToastOnUIThread(context, errID);
		}
		return result;
	}

	public static String doPost(Context context, boolean isFailNotify,
			String uri, String entity) {
		String result = "";
		int errID = 0;

		try {
			// Uses the same error mapping as the map overload, but sends the entity string and
			// passes uri on without the qualification check.
			result = HttpClientEx.doPost(uri, entity);
		} catch (ConnectTimeoutException tx) {
			tx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (SocketTimeoutException sx) {
			sx.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_timeout);
		} catch (IOException ix) {
			ix.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} catch (UnauthorizedRequestException ux) {
			ux.printStackTrace();
			errID = R.string.request_unauthorized;
		} catch (Exception ex) {
			ex.printStackTrace();
			errID = ResourceUtils.getInstance().getStringId(
					R.string.request_fail);
		} finally {
			if (isFailNotify && errID > 0)
				SystemUtils.showToastOnUIThread(context, errID);
		}
		return result;
	}

	/*******
	 * 
	 * 
	 * @param context
	 *            上下文对象
	 * @param uri
	 *            content请求uri
	 * @return 返回Result结果集，如果出错返回null
	 */
	public static Result getResult(Context context, String uri) {
		Result ret = null;

		// getContent toasts on failure. A null from it (no network) and an empty body or
		// unparsable text all end in a null Result.
		String json = getContent(context, uri);
		if (StringHelper.isNotNullAndEmpty(json)) {
			try {
				ret = new Result(json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 根据请求uri获取相应的内容，失败时通知
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestUri
	 *            请求uri
	 * @return 返回内容，如果网络不可用返回null
	 */
	public static String getContent(Context context, String requestUri) {
		// Defaults isFailNotify to true, so both a missing network and a failed request toast.
		return getContent(context, requestUri, true);
	}

	/**
	 * 根据请求uri获取相应的内容，该接口会先检测网络是否可用
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestUri
	 *            请求uri
	 * @param isFailNotify
	 *            是否失败时通知(true:通知，false:不通知)
	 * @return 返回内容，如果网络不可用返回null
	 */
	public static String getContent(Context context, String requestUri,
			boolean isFailNotify) {
		// null is returned only when the network check fails. A failed request after a passing
		// check yields the empty string from doGet, so callers can tell the two cases apart.
		String ret = null;

		// 检测网络情况
		if (NetworkUtils.checkNetwork(context)) {
			String uri = "";
			// Uses the same rule as doPost: a null, empty or qualified requestUri is kept, and
			// anything else becomes the empty string passed to doGet.
			if (StringHelper.isNullOrEmpty(requestUri)
					|| Utils.isQualifiedUrl(requestUri))
				uri = requestUri;
			ret = doGet(context, isFailNotify, uri);
		} else {
			// 如果不是测试状态，则通知网络不可用
			if (!Feature.TEST && isFailNotify)
				SystemUtils.showToastOnUIThread(context,
						R.string.network_unavailable);
		}

		return ret;
	}

	public static String submitContent(Context context, String uri,
			Map<String, String> params, boolean async) {
		// Always toasts on request failure. The empty-string failure value from doPost is turned
		// into null, so null covers no context, no network, and failed or empty responses.
		String ret = null;
		if (context != null && NetworkUtils.checkNetwork(context)) {
			ret = doPost(context, true, uri, params);
			if (!StringHelper.isNotNullAndEmpty(ret)) {
				ret = null;
			}
		} else {
			// 如果不是测试状态，则通知网络不可用
			if (!Feature.TEST)
				SystemUtils.showToastOnUIThread(context, ResourceUtils
						.getInstance().getStringId(R.string.network_unavailable));
		}
		return ret;
	}
	
	public static Result submitResult(Context context, String uri,
			Map<String, String> params, boolean async){
		Result ret = null;
		// null when submitContent returns null or the Result constructor throws.
		String strResult= submitContent(context, uri, params, async);
		if (StringHelper.isNotNullAndEmpty(strResult))
			try {
				ret = new Result(strResult);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		return ret;
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param action
	 *            逻辑交互描述uri
	 * @param data
	 *            逻辑交互数据(json格式)
	 * @param extras
	 *            扩展参数
	 */
	public static boolean submit(Context context, String action, String data,
			Bundle extras) {
		// Delegates with async set to false.
		return submit(context, action, data, false, extras);
	}

	public static Result submit2(Context context, String action, String data,
			boolean async, Bundle extras) {
		Result ret = null;

		String uri = "";
		// 再检测网络
		if (context != null && NetworkUtils.checkNetwork(context)) {
			// uri takes the action when it is null, empty or qualified; any other action leaves
			// uri as the empty string.
			if (StringHelper.isNullOrEmpty(action)
					|| Utils.isQualifiedUrl(action))
				uri = action;
			Map<String, String> params = new HashMap<String, String>();
			// The whole data string goes under one key; for example, data {"id":1} becomes params
			// {__DATA={"id":1}}.
			params.put("__DATA", data);

			boolean isFailNotify = true;
			// extras can turn off request-failure toasts with isFailNotify=false; missing extras
			// or a missing key keep them on. The network-unavailable toast below ignores this
			// flag.
			if (extras != null)
				isFailNotify = extras.getBoolean("isFailNotify", true);

			String json = doPost(context, isFailNotify, uri, params);
			if (StringHelper.isNotNullAndEmpty(json))
				try {
					ret = new Result(json);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		} else {
			// 如果不是测试状态，则通知网络不可用
			if (!Feature.TEST)
				SystemUtils.showToastOnUIThread(context, ResourceUtils
						.getInstance().getStringId(R.string.network_unavailable));
		}

		return ret;
	}

	public static Result submit2(Context context, String action, String data,
			Bundle extras) {
		// Delegates with async set to false.
		return submit2(context, action, data, false, extras);
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param action
	 *            逻辑交互描述uri
	 * @param data
	 *            逻辑交互数据(json格式)
	 * @param async
	 *            true:异步，false:同步
	 * @param extras
	 *            扩展参数
	 */
	public static boolean submit(Context context, String action, String data,
			boolean async, Bundle extras) {
		// false both for a null Result (no network, failed request or unparsable body) and for a
		// Result whose getResult is false.
		Result ret = submit2(context, action, data, async, extras);
		return ret != null ? ret.getResult() : false;
	}

	/**
	 * 根据逻辑交互描述uri和交互数据获取相应的结果集，该接口会先检测网络是否可用
	 * 
	 * @param context
	 *            上下文对象
	 * @param action
	 *            逻辑交互描述uri
	 * @param data
	 *            逻辑交互数据(json格式)
	 * @param extras
	 *            扩展参数
	 * @return
	 */
	public static JSONObject submitWithContent(Context context, String action,
			String data, Bundle extras) {
		JSONObject ret = null;

		String uri = action;
		String cacheFileName = MD5.getMD5(action + "_" + data);

		// 检测网络
		if (NetworkUtils.checkNetwork(context)) {
			String url = "";
			// Unlike the other methods, this check needs a non-empty and qualified action;
			// anything else posts to the empty url.
			if (StringHelper.isNotNullAndEmpty(uri)
					&& Utils.isQualifiedUrl(uri))
				url = uri;
			Map<String, String> params = new HashMap<String, String>();
			params.put("__DATA", data);

			String json = doPost(context, true, url, params);

			// A non-empty body that fails to parse gives an empty JSONObject, not null. null means
			// no network or an empty body, which includes request failures.
			if (StringHelper.isNotNullAndEmpty(json)) {
				ret = new JSONObject();
				try {
					ret = new JSONObject(json);
				} catch (Exception ex) {
					ret = new JSONObject();
					ex.printStackTrace();
				}
			}

		} else {
			// 如果不是测试状态，则通知网络不可用
			if (!Feature.TEST)
				SystemUtils.showToastOnUIThread(context, ResourceUtils
						.getInstance().getStringId(R.string.network_unavailable));
		}

		return ret;
	}

}
