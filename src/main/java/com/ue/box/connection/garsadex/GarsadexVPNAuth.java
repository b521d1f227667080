/*
 * Drives the Garsadex SSL VPN SDK. init resolves the VPN host on a worker thread and calls vpnInit
 * with that address and port. The SDK later answers through vpnCallback, whose init-success case
 * starts doVpnLogin with the configured auth type when VPN is enabled. Auth, online, offline and
 * relogin callbacks update the static flags VPN_INIT, VPN_CONECTION and VPN_LOGINING, which
 * GarsadexVPNManager reads to choose between init and login, and they pass status codes to
 * observers. login does nothing useful until the init callback has set VPN_INIT.
 */
package com.ue.box.connection.garsadex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexNbAuth;
import com.ue.asf.util.Config;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.IConnectionManager;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.common.VPNUtil;
import com.ue.oa.util.DeviceUtils;
import com.ue.oa.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

/**
 * Receives the Garsadex SDK callbacks and passes them on as Observable notifications. The status
 * goes as the argument: 1 connected, -1 failed, -2 offline.
 */
public class GarsadexVPNAuth extends Observable implements IVpnDelegate {


	private static final String TAG = GarsadexVPNAuth.class.getSimpleName();
	/** VPN是否已连接 */
	public static boolean VPN_CONECTION = false;
	/**
	 * True while an init or login is in flight; login will not start another while it is set.
	 */
	public static boolean VPN_LOGINING = false;
	/**
	 * Set only by the init-success callback, and it decides whether GarsadexVPNManager logs in or
	 * initialises.
	 */
	public static boolean VPN_INIT = false;
	

	private Context context;

	/**
	 * Controls only the toast on the next logout callback; logout(false) clears it, and the
	 * callback sets it back to true.
	 */
	private boolean ENABLE_LOGOUT_NOTIFY = true;

	/**
	 * Written by the resolver thread in initSslVpn and read after join, which makes the write
	 * visible here.
	 */
	private InetAddress m_iAddr = null;
	private IConnectionManager connectionManager;

	public GarsadexVPNAuth(IConnectionManager connectionManager){
		// Kept so a failed login can open the manager's VPN setting screen.
		this.connectionManager = connectionManager;
	}
	
	/**
	 * Stores the context and initialises the SDK. VPN_INIT is set by the init callback.
	 */
	public void init(Context context, ConnectionListening connListening) {
		// Must be set before initVPN, because the SDK init and every toast use it.
		this.context = context;
		initVPN();
	}

	public void terminate() {
		quit();

	}

	private void initVPN() {
		Log.e(TAG, "init()");
		// All three flags are reset; VPN_LOGINING stays true until a callback or a failure below
		// clears it.
		VPN_CONECTION = false;
		VPN_LOGINING = true;
		VPN_INIT = false;
		// Exceptions from the SDK init or setLoginParam are only printed, so the code still goes
		// on to initSslVpn.
		try {
			GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
			// The SDK init is skipped unless the application object is an Application, but the
			// host lookup and vpnInit below still run.
			if (BoxApplication.self instanceof Application) {
				garsadexAuth.init((Application) BoxApplication.self, this.context, this, 1);
			}
			garsadexAuth.setLoginParam("Auth.Connect.timeout", 15 + "");// 设置TNA连接超时时长
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// False means the host did not resolve or vpnInit failed; observers get -1 at once and no
		// init callback is awaited.
		if (!initSslVpn()) {
			Log.e(TAG, "init ssl vpn fail.");
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
			return;
		}
	}

	public void initSim(Context context) {
		LogUtil.printVPNLog("initSim(): context = " + context);
		// The ICCID is read only when the context is both an Activity and SimAuthable; otherwise
		// VPN_SPID keeps its old value.
		if (context instanceof Activity && context instanceof SimAuthable) {
			Constants.VPN_SPID = DeviceUtils.getICCID(context);
		} else {
			LogUtil.printVPNLog("initSim(): fail , not Activity or SimAuthable");
		}
	}

	public void quit() {
	}

	private boolean initSslVpn() {
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
		m_iAddr = null;
		// The lookup runs on a new thread, but join below makes the caller wait for it all the
		// same.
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
		// 阻塞当前线程
		try {
			// If interrupted, join returns early and m_iAddr may still be null, which also gives
			// false.
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 从线程中获取到ip地址
		if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
			Log.d(TAG, "vpn host error");
			return false;
		} else {

			// vpnInit takes the address as the long from VpnCommon.ipToLong and the port from
			// Constants.VPN_PORT, 443 unless changed.
			long host = VpnCommon.ipToLong(m_iAddr.getHostAddress());
			int port = Constants.VPN_PORT;
			try {
				// True only means the SDK took the request; the real outcome comes later in
				// vpnCallback as result 1 or -2.
				if (!garsadexAuth.vpnInit(host, port)) {
					Log.d(TAG, "vpn init fail, errno is " + garsadexAuth.vpnGeterr());
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * 执行VPN登录
	 */
	private void doVpnLogin(int authType) {
		// Each branch sets the SDK login parameters for its type, then calls vpnLogin with the
		// same number; the result arrives later in vpnCallback.
		Log.d(TAG, "doVpnLogin authType " + authType);
		LogUtil.printVPNLog("[VPN-doVpnLogin-1]" + authType);

		boolean ret = false;
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
		switch (authType) {
		case 0: {// 证书认证
			// The certificate path and password come from VPNConstants, not from Constants in this
			// package.
			String certPath = VPNConstants.VPN_CERT_PATH;
			String certPasswd = VPNConstants.VPN_CERT_PASSWORD;
			String log = "[VPN-doVpnLogin-2]";
			log += "Constants.VPN_CERT_PASSWORD=******\n";
			log += "certPath=" + certPath;
			LogUtil.printVPNLog(log);
			garsadexAuth.setLoginParam("CertAuth.Certs.PassWord", certPasswd);
			garsadexAuth.setLoginParam("CertAuth.Certs.P12File", certPath);
			ret = garsadexAuth.vpnLogin(0);
		}
			break;
		case 1: {// 用户名密码认证
			// A null or empty user name or password is sent as the literal text NULL instead of
			// being left unset.
			String name = StringHelper.isNullOrEmpty(Constants.VPN_USER) ? "NULL" : Constants.VPN_USER;
			String password = StringHelper.isNullOrEmpty(Constants.VPN_PASSWORD) ? "NULL" : Constants.VPN_PASSWORD;
			String nameKey = "NamePasswordAuth.name";
			String passwordKey = "NamePasswordAuth.password";
			garsadexAuth.setLoginParam(nameKey, name);
			garsadexAuth.setLoginParam(passwordKey, password);
			ret = garsadexAuth.vpnLogin(1);
		}
			break;
		case 2: {// 短信验证码认证
			String smsCodeKey = "Message.Auth.Code";
			String smsCode = null;
			garsadexAuth.setLoginParam(smsCodeKey, smsCode);
			ret = garsadexAuth.vpnLogin(2);
		}
			break;
		case 3: {
			ret = garsadexAuth.vpnLogin(3);
		}
			break;
		// An unknown type leaves ret false, so it takes the failure path below.
		default:
			Log.w(TAG, "default authType " + authType);
			break;
		}
		// ret only tells whether the SDK accepted the call, not whether authentication succeeded.
		if (ret) {
			Log.i(TAG, "doVpnLogin():success to call login method");
		} else {
			// On refusal, the flag is cleared, observers get -1 and the manager opens its setting
			// screen with a null listener.
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
			connectionManager.setting(context, false, null);
			Log.i(TAG, "doVpnLogin():fail to call login method");
		}
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		GarsadexAuth garsadexAuth = GarsadexAuth.getInstance();
		// Any result not listed falls to the default case, which clears both flags and reports -1.
		switch (vpnResult) {
		case 5: {// L3VPN启动成功
			Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
			VPNUtil.displayToast(context, TAG, "L3VPN启动成功");
			connectionSucceed();
		}
			break;

		case -3: {// L3VPN启动失败
			Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + garsadexAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "L3VPN启动失败,错误信息:" + garsadexAuth.vpnGeterr());
			notifyStatusChanged(-1);
		}
			break;

		case 1: {// 初始化成功
			// This is the only place VPN_INIT becomes true; with VPN enabled, the first login
			// starts here, after the SDK has initialised.
			VPN_INIT = true;
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + garsadexAuth.vpnQueryStatus());
			if (Config.DEBUG)
				VPNUtil.displayToast(context, TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + garsadexAuth.vpnQueryStatus());

			if (Config.DEBUG)
				VPNUtil.displayToast(context, TAG, "VPN登录中...，类型:" + authType);
			else
				VPNUtil.displayToast(context, TAG, "VPN登录中...");

			LogUtil.printVPNLog("[VPN]RESULT_VPN_INIT_SUCCESS" + Constants.VPN_AUTH_TYPE);
			if (Constants.VPN_ENABLE)// 启动VPN登录,并使用配置的登录方式进行登录
				doVpnLogin(Constants.VPN_AUTH_TYPE);
		}
			break;

		case -2: {// 初始化失败
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + garsadexAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "VPN初始化失败,错误信息:" + garsadexAuth.vpnGeterr());
			VPN_LOGINING = false;
			notifyStatusChanged(-1);
		}
			break;

		case -1: {// 认证失败
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + garsadexAuth.vpnGeterr());
			VPNUtil.displayToast(context, TAG, "VPN登录失败: " + garsadexAuth.vpnGeterr());
			notifyStatusChanged(-1);
			// After an auth failure the manager's setting screen is opened as well, with a null
			// listener.
			connectionManager.setting(context, false, null);
		}
			break;

		case 3: {// 退出
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			if (ENABLE_LOGOUT_NOTIFY)
				VPNUtil.displayToast(context, TAG, "VPN退出成功");

			VPN_LOGINING = false;
			// Reset here so a silent logout from a reconnect suppresses only its own toast.
			ENABLE_LOGOUT_NOTIFY = true;
		}
			break;

		case 12: {// 在线
			Log.i(TAG, "online");
			VPNUtil.displayToast(context, TAG, "VPN已连接");
			connectionSucceed();
		}
			break;

		case 13: {// 离线
			// Offline is reported as -2, apart from the -1 failure status, so observers can tell a
			// drop from a failed attempt.
			VPN_CONECTION = false;
			Log.i(TAG, "offline");
			VPNUtil.displayToast(context, TAG, "VPN已断开连接");
			notifyStatusChanged(-2);
		}
			break;

		case 4: {
			Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
			VPNUtil.displayToast(context, TAG, "VPN认证取消");
			// A cancel clears the login flag but notifies no observer.
			VPN_LOGINING = false;
		}
			break;

		case 2: {// RESULT_VPN_AUTH_SUCCESS
			VPN_LOGINING = false;
			// 17 ends the login; any other value is the next auth type the server asks for,
			// handled in the else branch.
			if (authType == 17) {
				Log.i(TAG, "welcome to garsadex sslvpn!");
				VPNUtil.displayToast(context, TAG, "VPN登录成功");
				// The connection is marked up here only when getModuleUsed returns 1; otherwise it
				// waits for the L3VPN or online result.
				if (GarsadexAuth.getInstance().getModuleUsed() == 1)
					connectionSucceed();

				if(VPNConstants.FEATURE_VPN_CONNECT_WAIT)
					VPNUtil.finishWaitActivity();
			} else {// 二次登录认证
				Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
				if (Config.DEBUG) {
					VPNUtil.displayToast(context, TAG, "VPN登录中...，类型:" + authType);
				} else
					VPNUtil.displayToast(context, TAG, "VPN登录中...");

				// For type 2 the login waits for an SMS code; any other type logs in again at once
				// with the requested type.
				if (authType == 2) {// 二次认证:等待短信验证码中
					Toast.makeText(context, "you need send sms code.", Toast.LENGTH_LONG).show();
				} else
					doVpnLogin(authType);
			}
		}
			break;

		default: {
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			Log.i(TAG, "default result, vpn result is " + vpnResult);
			notifyStatusChanged(-1);
		}
			break;
		}

	}

	/**
	 * 执行VPN登录
	 */
	public void login(ConnectionListening connListening) {
		// With VPN disabled nothing is notified, so the listener hears nothing from this call.
		if (Constants.VPN_ENABLE) {
			// A login starts only after init, while not connected and not already logging in;
			// otherwise the current state is reported. For example, a second call during a login
			// gets -1, while a call when connected gets 1.
			if (VPN_INIT && !VPN_CONECTION && !VPN_LOGINING) {
				VPN_LOGINING = true;
				Log.i(TAG, "login...");
				doVpnLogin(Constants.VPN_AUTH_TYPE);
			} else {
				Log.i(TAG, "vpn login:VPN_INIT=" + VPN_INIT + " VPN_CONECTION=" + VPN_CONECTION + " VPN_LOGINING=" + VPN_LOGINING);
				if (VPN_INIT && VPN_CONECTION) {
					notifyStatusChanged(1);
				} else {
					notifyStatusChanged(-1);
				}
			}
		} else {
			Log.i(TAG, "VPN未启用: VPN_ENABLE=" + Constants.VPN_ENABLE);
		}
	}

	public void logout(boolean enableNotify) {
		// Does nothing unless connected; the flags are cleared before vpnLogout, so the logout
		// callback finds them already reset.
		if (VPN_CONECTION) {
			ENABLE_LOGOUT_NOTIFY = enableNotify;
			VPN_CONECTION = false;
			VPN_LOGINING = false;
			GarsadexNbAuth.getInstance_2().vpnLogout();
		}
	}

	private void connectionSucceed() {
		VPN_CONECTION = true;
		VPN_LOGINING = false;
		// 成功连接，通知观察者
		notifyStatusChanged(1);
	}

	@Override
	public void reloginCallback(int reloginStatus, int reloginResult) {
		// VPN重连结果回调
		if (reloginStatus == 0) {// 开始重连
			Log.e(TAG, "relogin callback start relogin start ...");
		} else if (reloginStatus == 1) {
			Log.e(TAG, "relogin callback end relogin ...");
			// A relogin result of -1 is handled as success here; any other value is handled as
			// failure.
			if (reloginResult == -1) {
				Log.e(TAG, "relogin callback, relogin success!");
				connectionSucceed();
			} else {
				Log.e(TAG, "relogin callback, relogin failed");
				VPN_CONECTION = false;
				VPN_LOGINING = false;
				notifyStatusChanged(-1);
			}
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] data) {

	}

	/**
	 * 通知状态改变
	 */
	public void notifyStatusChanged(int status) {
		// Without setChanged, notifyObservers does nothing; observers are called on this thread
		// with the status as an Integer.
		setChanged();
		notifyObservers(status);
	}

}
