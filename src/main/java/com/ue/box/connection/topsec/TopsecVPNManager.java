/*
 * Logs in to a VPN through VpnClient and reports the outcome to observers as status 1 or -1.
 * connection and reConnection both go through connectionImpl. It loads the host and credentials
 * from Constants, adds the listener as an Observer, then calls Initialize, which performs the
 * login. The login callback feeds notifyStatusChanged.
 */
package com.ue.box.connection.topsec;

import android.content.Context;
import android.content.Intent;

import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.garsadex.Constants;
import com.vpn.client.VpnClient;

import java.util.Observable;

public class TopsecVPNManager extends Observable implements IConnectionManager{

	Context mContext;
	
	private String VPN_HOST = "";
	// VPN 用户名
	private String VPN_USERNAME = "";
	// VPN 密码
	private String VPN_PASSWORD = "";

	@Override
	public void init(Context context) {
		
				
	}
	
	@Override
	public void connection(Context context,
			ConnectionListening connection) {
		connectionImpl(context, connection, false);
	}
	
	@Override
	public void reConnection(Context context, ConnectionListening connection) {
		connectionImpl(context, connection, true);
	}
	
	private void connectionImpl(Context context, ConnectionListening connection, boolean logoutFlag) {
		mContext = context;
		
		// The credentials are re-read on each connect, so the values in Constants at call time are
		// the ones used for the login.
		VPN_USERNAME = Constants.VPN_USER;
		VPN_PASSWORD = Constants.VPN_PASSWORD;
		VPN_HOST = Constants.VPN_HOST;
		
		if (connection != null) {
			this.addObserver(connection);
		}

		// The listener is registered before the login starts, so it can receive the result even if
		// the callback fires quickly.
		this.Initialize();
		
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
		// Initialize uses the fields set by connectionImpl, so calling it first would log in with
		// empty strings.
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
	
	private void connectionSucceed() {
		this.notifyStatusChanged(1);
	}

	public void connectionFailed() {
		this.notifyStatusChanged(-1);
	}

	public void notifyStatusChanged(int status) {
		// setChanged must come before notifyObservers, or observers would not be notified.
		this.setChanged();
		this.notifyObservers(status);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void finishActivity() {
		
	}
	
}
