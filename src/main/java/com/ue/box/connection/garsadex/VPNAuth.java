/*
 * Drives an SSL VPN session through the GarsadexAuth library and reports its state to observers as
 * integer codes. init stores the context and runs initVPN, which configures the library, resolves
 * Constants.VPN_HOST on a worker thread and calls vpnInit. The library then answers through
 * vpnCallback, whose init-success case starts doVpnLogin with Constants.VPN_AUTH_TYPE. Login
 * results, online and offline events and relogin results update the static flags VPN_INIT,
 * VPN_CONECTION and VPN_LOGINING and reach observers through notifyStatusChanged: 1 when
 * connected, -1 on failure, and -2 after quit or going offline. login starts a new attempt only
 * after init has succeeded and while no connection or attempt is active.
 */
package com.ue.box.connection.garsadex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexNbAuth;
import com.ue.asf.util.FileHelper;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.util.DeviceUtils;
import com.ue.box.util.ResourceUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

public class VPNAuth extends Observable implements IVpnDelegate {
	private static final String TAG = VPNAuth.class.getSimpleName();

	// ////////////////////////////深信服SSLVPN适用
	private InetAddress m_iAddr = null;
	private Context context;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * These three flags are static, so every VPNAuth instance shares them; login reads them to
	 * decide whether to start an attempt, and the callbacks reset them.
	 */
	public static boolean VPN_INIT = false;
	public static boolean VPN_CONECTION = false;
	public static boolean VPN_LOGINING = false;

	/**
	 * Told to turn off with setting(context, false, null) when a login call fails, and on auth
	 * failure under the conditions checked in vpnCallback.
	 */
	private IConnectionManager connectionManager;

	public VPNAuth(IConnectionManager iConnectionManager) {
		this.connectionManager = iConnectionManager;
	}

	public void init(Context context, final ConnectionListening conn) {
		this.context = context;
		initVPN();
	}

	public void terminate() {
		quit();
	}

	@SuppressLint("NewApi")
	private void initVPN() {
		// 此处为初始化流程,可根据需要添加线程
		Log.e(TAG, "init()");
		// Marks an attempt as in progress before the library starts, so login() will not begin a
		// second one while init is pending; VPN_INIT becomes true only in vpnCallback's
		// init-success case.
		VPN_CONECTION = false;
		VPN_LOGINING = true;
		VPN_INIT = false;
		try {
			final GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
			// The library's init is skipped when BoxApplication.self is not an Application, but
			// the timeout parameter and initSslVpn still run.
			if ((BoxApplication.self instanceof Application)) {
				garsadexAuth.init((Application) BoxApplication.self,
						this.context,
						this, 1);
			}

			// 认证连接超时时间设置.
			garsadexAuth.setLoginParam(
					"Auth.Connect.timeout",
					String.valueOf(15));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化vpn
		if (initSslVpn() == false) {
			Log.e(TAG, "init ssl vpn fail.");
			return;
		}
	};

	/**
	 * Stores the device ICCID as Constants.VPN_SPID, but only when ctx is both an Activity and a
	 * SimAuthable; any other context is just logged.
	 */
	public void initSim(final Context ctx) {
		Log.i("initSim():", " context = " + ctx);
		if ((ctx instanceof Activity) && (ctx instanceof SimAuthable)) {
			Constants.VPN_SPID = DeviceUtils.getICCID(ctx);
		} else {
			Log.i("initSim(): fail ",
					" not Activity or SimAuthable");
		}

	}

	/**
	 * Logs out and quits through the GarsadexNbAuth instance, clears all three flags and sends -2
	 * to observers; terminate calls this.
	 */
	public void quit() {
		// 须在主动注销时候调用,注销vpn
		Log.e(TAG, "quit()");

		GarsadexNbAuth.getInstance_2().vpnLogout();
		GarsadexNbAuth.getInstance_2().vpnQuit();
		VPN_INIT = false;
		VPN_CONECTION = false;
		VPN_LOGINING = false;
		this.notifyStatusChanged(-2);
	}

	/**
	 * Resolves the VPN host, converts its address to a long and passes it with Constants.VPN_PORT
	 * to vpnInit; returns true only when vpnInit accepts them.
	 */
	private boolean initSslVpn() {
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();

		// 初始化vpn地址的获取部分
		m_iAddr = null;

		// 在子线程中解析VPN主机地址
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					m_iAddr = InetAddress.getByName(Constants.VPN_HOST);
					Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			// If the wait is interrupted, execution goes on with m_iAddr possibly still null, and
			// the check below turns that into false.
			t.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
			Log.d(TAG, "vpn host error");
			return false;
		}

		long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());

		int port = Constants.VPN_PORT;

		try {
			// 第1步，初始化vpn地址选择
			if (!garsadexAuth.vpnInit(host, port)) {
				Log.d(TAG,
						"vpn init fail, errno is " + garsadexAuth.vpnGeterr());
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 初始化流程完成.
		return true;
	}

	/**
	 * Sets the login parameters for the given auth type and calls vpnLogin with it. Type 0 uses
	 * csh/csh.p12 under the SD path with VPNConstants.VPN_CERT_PASSWORD, 1 uses Constants.VPN_USER
	 * and VPN_PASSWORD, 2 sets the message code, and 3 sets nothing. A true return only means the
	 * call was accepted; the outcome is handled in vpnCallback.
	 */
	private void doVpnLogin(int authType) {
		// 第2步,根据认证方式进行登录.
		Log.d(TAG, "doVpnLogin authType " + authType);
        Log.i("[VPN-doVpnLogin-1]",  authType + "");

		String certPath = null;
		String certPasswd = null;
		String userKey = null;
		String userValue = null;
		String passwordKey = null;
		String passwordValue = null;
		String smsCode = null;
		boolean ret = false;
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();

		// 针对登录,首先需要进行相应设置
		switch (authType) {
		// 证书认证登录.
		case 0:
			certPasswd = VPNConstants.VPN_CERT_PASSWORD;// 初始化证书口令
			// 设置证书路径,sd卡下面csh/csh.p12
			certPath = FileHelper.getSDPath() + "csh/csh.p12";
			garsadexAuth.setLoginParam("CertAuth.Certs.PassWord",
					certPasswd);
			garsadexAuth.setLoginParam("CertAuth.Certs.P12File",
					certPath);
			ret = garsadexAuth.vpnLogin(0);
			break;

		// 短信认证登录.
		case 2:
			garsadexAuth.setLoginParam("Message.Auth.Code", smsCode);
			ret = garsadexAuth.vpnLogin(2);
			break;

		// 用户名密码认证登录.
		case 1:
			// A null or empty user name or password is sent as the literal text NULL, not as an
			// empty value.
			userValue = StringHelper
					.isNullOrEmpty(Constants.VPN_USER) ? "NULL"
					: Constants.VPN_USER;
			passwordValue = StringHelper
					.isNullOrEmpty(Constants.VPN_PASSWORD) ? "NULL"
					: Constants.VPN_PASSWORD;

			userKey = "NamePasswordAuth.name";
			passwordKey = "NamePasswordAuth.password";
			// 设置登录用户名
			garsadexAuth.setLoginParam(userKey, userValue);
			// 设置登录密码
			garsadexAuth.setLoginParam(passwordKey, passwordValue);
			ret = garsadexAuth.vpnLogin(1);
			break;

		case 3:
			ret = garsadexAuth.vpnLogin(3);
			break;

		// An unknown type leaves ret false, so it takes the failure path below: VPN_LOGINING
		// cleared, -1 sent, connection manager turned off.
		default:
			Log.w(TAG, "default authType " + authType);
			break;
		}

		if (ret) {
			Log.i(TAG, "doVpnLogin():success to call login method");
		} else {
			VPN_LOGINING = false;
			this.notifyStatusChanged(-1);
			this.connectionManager.setting(context, false, null);
			Log.i(TAG, "doVpnLogin():fail to call login method");
		}
	}

	// VPN状态回调
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
		// Maps each result code from the library to flag updates and an observer code; cases 1 and
		// 2 can chain on to doVpnLogin.
		switch (vpnResult) {
		// RESULT_VPN_INIT_SUCCESS
		case 1:
			VPN_INIT = true;

			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is "
					+ garsadexAuth.vpnQueryStatus());

			// 支持多种认证方式,比如用户名和密码,sms等,通过authType来判断
			Log.i("[VPN]VPN_INIT_SUCCESS",Constants.VPN_AUTH_TYPE + "");

			// Login starts automatically after a successful init only when Constants.VPN_ENABLE is
			// set.
			if (Constants.VPN_ENABLE) {
				doVpnLogin(Constants.VPN_AUTH_TYPE);
			}
			break;

		// RESULT_VPN_INIT_FAIL
		case -2:
			VPN_LOGINING = false;
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + garsadexAuth.vpnGeterr());
			this.notifyStatusChanged(-1);
			break;

		// RESULT_VPN_AUTH_SUCCESS
		case 2:
			VPN_LOGINING = false;
			// authType 17 marks the final auth step; it reports a connection only when
			// getModuleUsed() returns 1, and otherwise this case sends no status.
			if (authType == 17) { // 认证的最终结果返回成功。
				Log.i(TAG, "welcome to garsadex sslvpn!");

				int moduleUsed = GarsadexAuth.getInstance().getModuleUsed();
				if (moduleUsed == 1) {
					this.connectionSucceed();
				}
			} else { // 需要继续下一步认证
				Log.i(TAG,
						"auth success, and need next auth, next auth type is "
								+ authType);
				// Any other authType is a further auth step: type 2 only shows a toast asking for
				// the code, while other types run doVpnLogin again.
				if (authType == 2) {

					Toast.makeText(context, "you need send sms code.", Toast.LENGTH_LONG)
							.show();
				} else {
					doVpnLogin(authType);
				}
			}
			break;

		// RESULT_VPN_AUTH_FAIL
		case -1:
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG,
					"RESULT_VPN_AUTH_FAIL, error is " + garsadexAuth.vpnGeterr());
			this.notifyStatusChanged(-1);
			// setting(context, false, null) is called only when FEATURE_VPN_CONNECT_WAIT is on and
			// the manager is not in SIM mode.
			if (Constants.FEATURE_VPN_CONNECT_WAIT
					&& !GarsadexVPNManager.isSIMType()) {
				this.connectionManager.setting(context, false, null);
			}

			break;

		// RESULT_VPN_AUTH_CANCEL
		case 4:
			Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
			VPN_LOGINING = false;
			break;

		// RESULT_VPN_AUTH_LOGOUT
		case 3:
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			VPN_LOGINING = false;
			ENABLE_LOGOUT_NOTIFY = true;
			break;

		// online
		case 12:
			Log.i(TAG, "online");
			this.connectionSucceed();
			break;

		// offline
		case 13:
			VPN_CONECTION = false;
			Log.i(TAG, "offline");
			this.notifyStatusChanged(-2);
			break;

		// RESULT_VPN_L3VPN_SUCCESS
		case 5:
			Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
			this.connectionSucceed();
			break;

		// RESULT_VPN_L3VPN_FAIL
		case -3:
			Log.i(TAG,
					"RESULT_VPN_L3VPN_FAIL, error is " + garsadexAuth.vpnGeterr());
			this.notifyStatusChanged(-1);
			break;

		// Any unlisted result clears both flags and sends -1.
		default:
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "default result, vpn result is " + vpnResult);
			this.notifyStatusChanged(-1);
			break;
		}
	}

	public void vpnRndCodeCallback(final byte[] data) {

	}

	/**
	 * Starts a login only when init has succeeded and there is neither a connection nor an attempt
	 * in progress. Otherwise it reports the state at once: 1 if connected, -1 for any other
	 * combination. A call made mid-attempt therefore gets -1. When VPN is disabled, nothing is
	 * sent.
	 */
	public void login(final ConnectionListening conn) {
		if (Constants.VPN_ENABLE) {
			if (VPN_INIT && !VPN_CONECTION && !VPN_LOGINING) {
				VPN_LOGINING = true;
				Log.i(TAG, "login...");
				doVpnLogin(Constants.VPN_AUTH_TYPE);
			} else {
				Log.i(TAG, "vpn login:VPN_INIT=" + VPN_INIT
						+ " VPN_CONECTION=" + VPN_CONECTION + " VPN_LOGINING="
						+ VPN_LOGINING);
				if (VPN_INIT && VPN_CONECTION) {
					this.notifyStatusChanged(1);
				} else {
					this.notifyStatusChanged(-1);
				}
			}
		} else {
			Log.i(TAG, "VPN未启用: VPN_ENABLE=" + Constants.VPN_ENABLE);
		}
	}

	private boolean ENABLE_LOGOUT_NOTIFY = true;

	/**
	 * Does nothing unless connected; it clears both flags before calling vpnLogout, and this
	 * method itself sends no status to observers.
	 */
	public void logout(boolean needshow) {
		if (VPN_CONECTION) {
			ENABLE_LOGOUT_NOTIFY = needshow;
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			GarsadexNbAuth.getInstance_2().vpnLogout();
		}
	}

	/**
	 * Shared by the auth-success, online, L3VPN-success and relogin-success paths: marks the
	 * session connected and sends 1.
	 */
	private void connectionSucceed() {
		VPN_CONECTION = true;
		VPN_LOGINING = false;
		this.notifyStatusChanged(1);
	}

	@Override
	public void reloginCallback(int reloginStatus, int reloginResult) {
		// Status 0 marks the start of an automatic relogin and is only logged; status 1 marks its
		// end, where a reloginResult of -1 counts as success and any other value as failure.
		switch (reloginStatus) {
		// 开始自动重新登录
		case 0: {
			Log.e(TAG, "relogin callback start relogin start ...");
			break;
		}
		// 自动重新登录结束
		case 1: {
			Log.e(TAG, "relogin callback end relogin ...");
			if (reloginResult == -1) {
				Log.e(TAG, "relogin callback, relogin success!");
				this.connectionSucceed();
			} else {
				Log.e(TAG, "relogin callback, relogin failed");
				VPN_CONECTION = false;
				VPN_LOGINING = false;
				this.notifyStatusChanged(-1);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * setChanged must come first, because Observable skips notifying when its changed flag is
	 * unset; status is autoboxed to an Integer for observers.
	 */
	public void notifyStatusChanged(int status) {
		this.setChanged();

		notifyObservers(status);
	}

}
