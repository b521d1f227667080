/*
 * Hosts a web view behind BoxAgency and locks or wipes it on a remote device state. The
 * constructor starts a thread that polls Server.activity() every two seconds while the activity is
 * not finishing and reads DEVICE_STATE from the JSON reply. A change to 1 shows the lock page, a
 * change to 2 deletes the work directory and finishes the activity, and a return to 0 reloads the
 * start page. Navigation goes through goUrl, which posts the load onto the shared Handler, and
 * test() gates it on the last recorded state.
 */
package com.ue.box;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.task.Value;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.server.Server;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.oa.config.Feature;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Box {
	/**
	 * Static, so it is bound to the looper of the thread that first loads Box; every page load and
	 * the remove work run there.
	 */
	private static final Handler handler = new Handler();
	private Activity activity;
	private BoxAgency agency;
	private Server server;
	boolean isRuning = true;
	/**
	 * -1 until the server first reports a positive state; test() allows navigation for any value
	 * other than 1 or 2.
	 */
	private int deviceState = -1;
	
	public Box(Activity activity, BoxAgency agency) {
		this.activity = activity;
		this.agency = agency;
		server = new Server(activity);
		// Polling starts inside the constructor, so server and agency must be assigned before this
		// call.
		run();
	}
	
	public void run() {
		new Thread() {
			public void run() {
				// kept across polls: a missing DEVICE_STATE reuses the last value
				int state = 0; 
				while(isRuning && !activity.isFinishing()) {
					try {
						String result = server.activity();
						if(result != null) {
							JSONObject params = new JSONObject(result);
            	
							try {
								state = Value.getInteger(params.getString("DEVICE_STATE"), 0);
							} catch(JSONException e) {}
							// Acts only on a change. For example, deviceState -1 and a reply of 1
							// give deviceState 1 and look(); further replies of 1 do nothing; a
							// later 0 resets it and calls goIndex. A state of 3 is recorded but
							// triggers neither branch.
							if(state > 0 && Box.this.deviceState <= 0) {
    				    	Box.this.deviceState = state;
    				    	if(2 == state) {
    	    	    		remove();
    	    	    		// Stops polling, since remove() finishes the activity.
    	    	    		break;
    	    	    	} else if(1 == state) {
    	    	    		look();
    	    	    	}
							} else if(state == 0 && Box.this.deviceState > 0) {
					    	Box.this.deviceState = 0;
					    	// deviceState is already 0 here, so test() inside goIndex lets the
					    	// start page load.
					    	goIndex();
            	}
            }
					} catch (Exception  e) {
            	e.printStackTrace();
        	}
					
					try {
						// The two-second wait also follows a failed poll or an exception.
						sleep(2000);
					} catch (InterruptedException e) {}
				}
			}
		}.start();
	}
	
	public void goUrl(final String url) {
		// query strings may carry credentials or tokens, so they are not logged
		final String logUrl = url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(ASFApplicationN.ID, "begin:" + logUrl);
				agency.loadUrl(url);
				Log.d(ASFApplicationN.ID, "end:" + logUrl);
			}
		});
	}

	private String getUrl(String url) {

		String accountId = (String) SharedPreferencesUtil.getData("accountId", "");
		return url + accountId;
	}

	public String getIndexUrl() {
		return ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL;
	}

	public void goIndex() {
		goIndex(null);
	}

	/**
	 * The first matching branch wins: welcome page on first run, then login URL plus stored
	 * accountId, then VPN values, then token, else an approve deep link or the plain index.
	 */
	public void goIndex(Uri data) {
		if (test()) {
			if(ASFApplicationN.IS_FIRST_RUNING && StringHelper.isNotNullAndEmpty(ASFApplicationN.WELCOME_URL)) {
				goUrl(ASFApplicationN.WWW_BASE + ASFApplicationN.WELCOME_URL);
			}else if(StringHelper.isNotNullAndEmpty(Feature.FEATURE_LOGIN_URL)){
				String accoutId = (String) SharedPreferencesUtil.getData("accountId", "");
				goUrl(Feature.FEATURE_LOGIN_URL+accoutId);
			}else if (Feature.FEATURE_VPN_PD_LOGIN) {
				String ud = (String) SharedPreferencesUtil.getData("VPN_UN","");
				String pd = (String) SharedPreferencesUtil.getData("VPN_PD","");
				goUrl(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL+"?ud="+ud+"&pd="+pd);
			}else if(Feature.EEDS_DSQ_LOGIN){
				String url = ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL;
				if(StringHelper.isNotNullAndEmpty(BoxApplication.mToken)) {
					url = url + "?token=" + BoxApplication.mToken;
				}
				goUrl(url);
			}else{
				if(data != null && "approve".equals(data.getAuthority())) {
					goWithApprove(data);
				} else {
					goUrl(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL);
				}
			}
		}
	}

	/**
	 * Copies every query pair with key and value encoded, so a=1 and b="x y" give
	 * APPROVE_URL?a=1&b=x%20y. The counter i leaves out the '&' after the last pair, and an empty
	 * query yields APPROVE_URL followed by a bare "?".
	 */
	public void goWithApprove(Uri data) {
		Set<String> query = data.getQueryParameterNames();
		int i = 0, count = query.size();
		StringBuilder url = new StringBuilder(Feature.APPROVE_URL+"?");
		for(String key:data.getQueryParameterNames()) {
			i++;
			url.append(String.format("%1$s=%2$s", Uri.encode(key), Uri.encode(data.getQueryParameter(key))));
			if(i < count) {
				url.append("&");
			}
		}
		goUrl(url.toString());
	}

	public void goAbout() {
		if(test()) {
			goUrl("file:///android_asset/www/about.html");
		}
	}

	/**
	 * Showing the lock or clear page is a side effect of a false result.
	 */
	private boolean test() {
		if(deviceState == 1)
			look();
    else if(deviceState == 2)
    	remove();
    else
    	return true;
		
		return false;
	}

	private void look() {
		goUrl("file:///android_asset/www/error.html#lock");
	}
	
	/**
	 * Runs on the Handler's thread: wipes the work directory, shows the clear page and a toast,
	 * waits two seconds, then finishes the activity. Any exception ends the sequence silently.
	 */
	private void remove() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					File workDir = new File(ASFApplicationN.getWorkDir());
	        if(workDir.exists())
	        	deleteDir(workDir);
	        
	        agency.loadUrl("file:///android_asset/www/error.html#clear");
	        
	        Toast.makeText(activity, "数据已删除，无法使用", Toast.LENGTH_LONG).show();
	        Thread.sleep(2000);
	        activity.finish();
				} catch(Exception e) {}
			}
		});
	}

	/**
	 * Deletes depth-first because File.delete fails on a directory that is not empty. listFiles
	 * returns null for a plain file, so the recursion stops there.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
