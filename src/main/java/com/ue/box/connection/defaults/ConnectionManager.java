/*
 * Implements IConnectionManager with no real connection: connect, reconnect and setting each
 * report status 1 to the listener at once, close reports -2, and the lifecycle methods do nothing.
 */
package com.ue.box.connection.defaults;

import android.content.Context;
import android.content.Intent;

import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;

public class ConnectionManager implements IConnectionManager{

	@Override
	public void init(Context context) {
	}

	@Override
	public void setting(Context context, boolean vpnBackgroundConn, ConnectionListening observer) {
		// Reports 1, the same status GarsadexVPNAuth sends on success. The observer is
		// dereferenced, so it must not be null.
		observer.connection(1);
	}

	@Override
	public void connection(Context context, ConnectionListening connListening) {
		// The status is delivered synchronously, before this method returns, so connListening must
		// not be null.
		connListening.connection(1);
	}
	
	@Override
	public void reConnection(Context context, ConnectionListening connection) {
		connection.connection(1);
	}
	
	@Override
	public void close(Context context, ConnectionListening connection) {
		// -2 is the offline status GarsadexVPNAuth sends, so listeners see close as a disconnect.
		connection.connection(-2);
	}

	@Override
	public void destroy(Context context) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void finishActivity() {
		
	}
}
