/*
 * Connects through VpnClient with the host, user and password from Constants, and reports the
 * outcome to listeners through java.util.Observable. connection and reConnection log in the same
 * way. Each call registers the listener, starts the login, and in the callback broadcasts 1 for
 * RESULT_OK or -1 for any other code.
 */
package com.ue.oa.module.connection.hillstone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.garsadex.Constants;
import com.vpn.client.VpnClient;

import java.util.Observable;

/**
 * 山石VPN连接相关操作管理类
 */
public class HillstoneVPNManager extends Observable implements
		IConnectionManager {

	@Override
	public void init(Context context) {
	}

	@Override
	public void connection(Context context, ConnectionListening listening) {
		connectionImpl(context, listening, false);
	}

	@Override
	public void reConnection(Context context, ConnectionListening listening) {
		connectionImpl(context, listening, true);
	}
	
	@Override
	public void close(Context context, ConnectionListening listening) {
	}

	@Override
	public void destroy(Context context) {
	}

	@Override
	public void setting(Context context, boolean vpnBackgroundConn,
			ConnectionListening listening) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
	};
	
	@Override
	public void finishActivity() {
	};

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}

	private void connectionImpl(Context context,
			ConnectionListening listening, boolean isLogout) {
		if (listening != null) {
			// addObserver skips a listener that is already registered, so repeated connects with
			// the same listener still notify it once per result.
			addObserver(listening);
		}
		new VpnClient(Constants.VPN_HOST).login(Constants.VPN_USER, Constants.VPN_PASSWORD,
				new VpnClient.ResultListener() {
			@Override
			public void onResult(int code) {
				notifyStatusChanged(code == VpnClient.RESULT_OK ? 1 : -1);
			}
		});
	}

	public void notifyStatusChanged(int status) {
		// setChanged must come first; without it notifyObservers sends nothing.
		this.setChanged();
		this.notifyObservers(Integer.valueOf(status));
	}

}
