/*
 * Connects through the Garsadex SDK. connection and reConnection both go through connectionImpl,
 * which registers the listener on one shared GarsadexVPNAuth, checks network and VPN settings,
 * then starts SDK init or, once VPN_INIT is set, logs in. init must run first so that this
 * GarsadexVPNAuth becomes the SDK delegate and receives its callbacks. With no network, the
 * setting screen opens and observers get -3.
 */
package com.ue.box.connection.garsadex;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsadex.ssl.GarsadexAuth;
import com.ue.box.R;
import com.ue.box.activity.SplashActivity;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.NetworkUtils;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.util.SystemUtils;

/**
 * The GarsadexVPNAuth is created on first use and shared by all calls. Listeners added in
 * connectionImpl stay registered until destroy drops that instance.
 */
public class GarsadexVPNManager implements IConnectionManager{
	private static final String TAG = GarsadexVPNManager.class.getSimpleName();
	private GarsadexVPNAuth vpnAuth;
	
	
	@Override
	public void init(Context context) {
		setDelegate(this);
	}

	@Override
	public void connection(Context context, ConnectionListening connListening) {
		connectionImpl(context, connListening, false);
	}
	@Override
	public void reConnection(Context context, ConnectionListening connection) {
		connectionImpl(context, connection, true);
	}
	private void connectionImpl(Context context, ConnectionListening connListening, boolean isReConnect){
		Log.i(TAG, "VPNHelper.doLogin() context = " + context);

		// A null context returns without notifying anyone, the listener included.
		if (context == null) {
			return;
		}
		if(connListening!=null){
			// Observable ignores a listener that is already registered, so repeated calls with the
			// same listener are not notified twice.
			getVPNAuth().addObserver(connListening);
		}
		
		// With FEATURE_VPN_OFFLINE on, the attempt goes ahead even when checkNetwork finds no
		// network.
		if (NetworkUtils.checkNetwork(context) || VPNConstants.FEATURE_VPN_OFFLINE) {
			if(VPNUtil.isVPNEnable()){
				// The wait screen opens only when not already initialised and connected, the wait
				// feature is on, and the type is not SIM.
				if (!(GarsadexVPNAuth.VPN_INIT && GarsadexVPNAuth.VPN_CONECTION)) {
					if (VPNConstants.FEATURE_VPN_CONNECT_WAIT && !isSIMType()){
						VPNUtil.startVPNWaitActivity(context);
					}
				}
				
				
				if(GarsadexVPNManager.isSIMType()){
					// For the SIM type, the ICCID is read from SplashActivity before init or
					// login.
					getVPNAuth().initSim(SplashActivity.getInstance());
				}
				
				// Once initialised, a reconnect first logs out silently, then logs in. Before
				// init, init starts the SDK and the login follows its init callback.
				if(GarsadexVPNAuth.VPN_INIT){
					if(isReConnect){
						getVPNAuth().logout(false);
					}
					getVPNAuth().login(connListening);
				}else{
					getVPNAuth().init(context, connListening);
				}
			}
		}else{
			this.setting(context, false, connListening);
			String msg = SystemUtils.getString(context, R.string.network_unavailable);
			VPNUtil.displayToast(context, TAG, msg);
			// -3 is sent only on this no-network path; GarsadexVPNAuth itself sends only 1, -1 and
			// -2.
			getVPNAuth().notifyStatusChanged(-3);
		}
	}
	
	@Override
	public void setting(Context context, boolean vpnBackgroundConn, ConnectionListening connListening) {
		Log.i(TAG, "delay setting() context = " + context);

		// With the wait flag on, the listener goes to VPNUtil.setting; otherwise the VPN settings
		// screen opens and the listener is not used.
		if (Constants.FEATURE_VPN_CONNECT_WAIT) {
			VPNUtil.setting(context, connListening);
		} else {
			VPNUtil.startVPNSetting(context, true);
		}

	}
	
	@Override
	public void close(Context context, ConnectionListening connection) {
		// Logout shows its toast, but no status reaches the listener, since the logout callback
		// does not notify observers.
		getVPNAuth().logout(true);
	}
	
	@Override
	public void destroy(Context context) {
		getVPNAuth().quit();
		// The next getVPNAuth builds a new instance, which is not the SDK delegate until
		// setDelegate runs again.
		vpnAuth = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
	
	@Override
	public void finishActivity() {
		
	}
	
	public static boolean isSIMType() {
		// True only when VPN is enabled and VPN_AUTH_TYPE is exactly 16.
		return VPNUtil.isVPNEnable() && Constants.VPN_AUTH_TYPE == 16;
	}

	public GarsadexVPNAuth getVPNAuth(){
		// Created on first use, with this manager passed in for its setting callbacks.
		if(vpnAuth == null){
			vpnAuth = new GarsadexVPNAuth(this);
		}
		return vpnAuth;
	}


    public static void onSimAuthResult(IConnectionManager connManager, Context context, int requestCode, int resultCode, Intent data) {
    }
	
	public static void resetVPNConnectionState() {
		// Clears only the login flag, so a later login call is no longer refused as already in
		// progress.
		GarsadexVPNAuth.VPN_LOGINING = false;
	}

	public static void unbindKeyService(Context context) {
	}

	/**
	 * Only a GarsadexVPNManager becomes the SDK delegate, and this creates its GarsadexVPNAuth if
	 * needed. Other managers are ignored.
	 */
	public static void setDelegate(IConnectionManager connManager){
		if (connManager instanceof GarsadexVPNManager) {
			GarsadexVPNManager connMan = (GarsadexVPNManager)connManager;
			
			GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
			if (garsadexAuth != null) {
				garsadexAuth.setDelegate(connMan.getVPNAuth());
				Log.i(TAG, "set delegate :" + TAG);
			} 
		}
	}

}
