/*
 * Logs in to a VPN through VpnClient and reports the outcome to observers. Both connection and
 * reConnection go through connectionImpl, which loads the host and credentials from Constants,
 * registers the listener as an Observer, and then calls connectVpn. The login callback turns
 * RESULT_OK into status 1, with a toast, and any other code into status -1. Both statuses reach
 * observers through notifyStatusChanged.
 */
package com.ue.box.connection.spvpn;

import android.content.Context;
import android.content.Intent;

import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.util.SystemUtils;
import com.vpn.client.VpnClient;

import java.util.Observable;

/**
 * 	VPN连接管理器，连接管理
 */
@SuppressWarnings("deprecation")
public class SPVPNManager extends Observable implements IConnectionManager {
	public final static int REQUEST_NC_CODE = 1234;

	Context mContext;

	private String VPN_HOST = "";

	// VPN 用户名
	private String VPN_USERNAME = "";

	// VPN 密码
	private String VPN_PASSWORD = "";

	private ConnectionListening listening;

	private static final String TAG = "SPVPNManager";

	@Override
	public void init(Context context) {
		VPNUtil.initVPNConfig(context);
	}

	@Override
	public void connection(Context context, ConnectionListening connection) {
		connectionImpl(context, connection, false);
	}
	
	@Override
	public void reConnection(Context context, ConnectionListening connection) {
		connectionImpl(context, connection, true);
	}
	
	private void connectionImpl(Context context, ConnectionListening connection, boolean logoutFlag) {
		// The host and credentials are copied from Constants on every call, so a change to
		// Constants takes effect on the next connection or reConnection.
		this.listening = connection;
		mContext = context;
		
		VPN_USERNAME = Constants.VPN_USER;
		VPN_PASSWORD = Constants.VPN_PASSWORD;
		VPN_HOST = Constants.VPN_HOST;
		
		if (connection != null) {
			// Observable ignores an observer that is already registered, so reconnecting with the
			// same listener still notifies it once per status change.
			this.addObserver(connection);
		}

		connectVpn();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void finishActivity() {
		
	}

	@Override
	public void setting(Context context, boolean vpnBackgroundConn,
			ConnectionListening connection) {

	}

	@Override
	public void close(Context context, ConnectionListening connection) {

	}

	@Override
	public void destroy(Context context) {

	}

	public void Initialize() {
	}

	public void connectVpn() {
		// A new VpnClient is built for each attempt with the host current at that moment, and the
		// outcome arrives later through the listener rather than as a return value.
		new VpnClient(VPN_HOST).login(VPN_USERNAME, VPN_PASSWORD, new VpnClient.ResultListener() {
			@Override
			public void onResult(int code) {
				if (code == VpnClient.RESULT_OK) {
					connectionSucceed();
				} else {
					connectionFailed();
				}
			}
		});
	}

	private void startTunnel() {
	}

	private void connectionSucceed() {
		// The toast uses mContext, which connectionImpl sets, so connectVpn has to run after a
		// connection or reConnection call.
		SystemUtils.showToastOnUIThread(mContext, "VPN登录成功");
		notifyStatusChanged(1);
	}
	
	public void connectionFailed() {
		notifyStatusChanged(-1);
	}

	public void notifyStatusChanged(int status) {
		// Without setChanged, notifyObservers would not notify anyone; observers receive the
		// status as an Integer argument.
		this.setChanged();
		this.notifyObservers(status);
	}
}
