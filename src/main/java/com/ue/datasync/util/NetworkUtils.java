/*
 * Sends GET and POST requests through one shared HttpClient, but only when the device has a
 * connected network. A bare action is turned into SERVER_BASE_URL + "action?" + action, while an
 * empty action or a qualified URL is used as is. submit posts the request and parses the body into
 * a Result. checkNetwork asks ConnectivityManager for a connected active network.
 */
package com.ue.datasync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ue.asf.task.Result;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.oa.http.HttpClient;

import java.util.Map;

public class NetworkUtils {

	/**
	 * One client instance serves every static call in this class.
	 */
	private static HttpClient httpService = new HttpClient();

    public static String get(Context context, String action) {

    	String url = null;
    	String strMessage = null;

        // With no context or no connected network, the request is skipped and null is returned.
        if (checkNetwork(context) == true) {
            if(StringHelper.isNullOrEmpty(action) || Utils.isQualifiedUrl(action)){
                url = action;
            }else{
                url = ASFApplicationN.SERVER_BASE_URL + "action?" + action;
            }
            strMessage = httpService.doGet(url);
        }
	    return strMessage;
    }

    public static Result submit(Context context, String action, Map<String, String> params){
    	Result result = null;
    	String strResult = submitContent(context, action, params);
		if(StringHelper.isNotNullAndEmpty(strResult)){
			// A body that Result cannot parse is logged and yields null, the same as an empty or
			// missing response.
			try {
				result = new Result(strResult);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

        return result;
    }

	public static String submitContent(Context context,String action,Map<String,String> params){

		String url = null;
	    String strMessage = null;

		if (checkNetwork(context) == true) {
			if(StringHelper.isNullOrEmpty(action) || Utils.isQualifiedUrl(action)){
                url = action;
            }else{
                url = ASFApplicationN.SERVER_BASE_URL + "action?" + action;
            }
            strMessage = httpService.doPost(url, params);
        }

	    return strMessage;
	}

    public static boolean checkNetwork(Context context) {

	    if (context != null){
	    	ConnectivityManager conn = (ConnectivityManager) context
	        		        	.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (conn != null) {
	            // getActiveNetworkInfo returns null when no network is active, which falls through
	            // to false.
	            NetworkInfo info = conn.getActiveNetworkInfo();
	            if (info != null && info.isConnected()
	            		&& info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
		        }
	    	}
	    }
	    return false;
    }

}
