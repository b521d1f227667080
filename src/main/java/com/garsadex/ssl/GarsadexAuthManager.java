package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.SvpnServiceManager;
import com.garsadex.ssl.service.setting.ResourceManager;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;

/**
 * VPN Authentication manager.
 */
public class GarsadexAuthManager implements IVpnDelegate {

    /** Default VPN Port. */
    private static final int DEFAULT_PORT = 443;

    private static final String TAG = "GarsadexAuthManager";
    private static final String EXCEPTION_LOGIN_RESULT_LISTENER = "LoginResultListener should not be null.";
    private static final String EXCEPTION_RAND_CODE_LISTENER = "RandCodeListener should not be null.";
    private static final String EXCEPTION_STATUS_CHANGE_LISTENER = "StatusChangeListener should not be null.";

    private static final String IP_PATTERN = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";

    /**
     * Eagerly created singleton. All state here, including listeners, login type and SDK mode, is
     * shared by every caller of getInstance.
     */
    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

    /**
     * Last status pushed to listeners, shared statically; it starts offline.
     */
    private static IConstants.VPNStatus sVpnStatus = IConstants.VPNStatus.VPNOFFLINE;

    // LoginResultListener instance, which must be setted before login application
    private WeakReference<LoginResultListener> mLoginResultListener = null;

    // RandCodeListener instance
    private WeakReference<RandCodeListener> mRandCodeListener = null;

    // GarsadexAuth object
    private GarsadexAuth mSFAuth = null;

    // Since all auth type could arised mulit times callbacks, we MUST judge if callback already,
    // when multi callbacks, the callback will be reply void in order to prevent the Login callback invoked many times
    private boolean mIsCallBacked = false;

    /** Default log level. */
    private int mLogLevel = 4;
    /**
     * SDK mode. If SDK is encapsulated into others apps as jar files or used stand alone as
     * apk, this field value is set according this app is encapsulation apk or not.
     */
    private IConstants.SdkMode mSdkMode = IConstants.SdkMode.COMMON;

    /** VPN host string. */
    private String mHostStr = "";

    /**
     * Auth type used for login.
     */
    private int mLoginType = 17;

    /**
     * VPN type value.
     */
    private int mVPNMode = 2;

    /** The Auth Connection Time Out, OPTIONAL. */
    private int mAuthConnectTimeOut = 30;

    /** Record user password for password renew authentication. */
    private String mUserPassword = null;

    /**
     * Session (twfid) cached locally.
     */
    private String mSession = "";

    // Default locale(language), "zh_CN" means Chinese, "en_US" means English.
    private String mDefaultLanguage = "zh_CN";

    // Auto login off
    private boolean mAutoLoginOff = false;

    // L3VPN white list
    private HashSet<String> mL3VPNWhiteList = null;

    interface DNSCallback {
        void doAfterDNSTask(boolean dnsParseSuccess, String vpnHost);
    }

    /**
     * DNS query task.
     */
    private class DNSTask extends AsyncTask<String, Void, Boolean> {
        private DNSCallback mCallback = null;
        private InetAddress inetAddress = null;

        DNSTask(DNSCallback callback){
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String ... params) {
            try {
                inetAddress = InetAddress.getByName(params[0]);
            } catch (UnknownHostException e) {
                Log.error(TAG, "Unknown Host. ", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            String vpnHost = "";

            // The Boolean result is ignored and success is judged by inetAddress. It stays null
            // after UnknownHostException, so the callback receives false and an empty host.
            if(null != inetAddress) {
                vpnHost = inetAddress.getHostAddress();

                if(TextUtils.isEmpty(vpnHost)) {
                    Log.error(TAG, "DNS parse fail! Please check your VPN address or Contact administrator");
                    mCallback.doAfterDNSTask(false, vpnHost);
                } else {
                    mCallback.doAfterDNSTask(true, vpnHost);
                }
            } else {
                mCallback.doAfterDNSTask(false, vpnHost);
            }
        }
    }

    private GarsadexAuthManager() {
        mSFAuth = GarsadexAuth.getInstance();
        if (null == mL3VPNWhiteList) {
            mL3VPNWhiteList = new HashSet<String>();
        }
    }

    /**
     * Get GarsadexAuthManager instance.
     *
     * @return GarsadexAuthManager instance
     */
    public static GarsadexAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Set LoginResultListener, this listener must be setted.<br>
     * Notice: Please not set many listeners in one application!<br>
     *
     * @param listener LoginResultListener
     * @return <code>GarsadexAuthManager</code> Objects
     * @throws SFException SFException
     */
    public GarsadexAuthManager setLoginResultListener(LoginResultListener listener) throws SFException {
        if (listener == null) {
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // Only a weak reference is kept, so a listener with no other reference can be collected
        // before the login result arrives. Calling this again replaces the previous listener.
        mLoginResultListener = new WeakReference<LoginResultListener>(listener);
        return this;
    }

    /**
     * Set RandCode listener.
     *
     * @param randCodeListener RandCodeListener
     * @return <code>GarsadexAuthManager</code>
     * @throws SFException SFException
     */
    public GarsadexAuthManager setRandCodeListener(RandCodeListener randCodeListener) throws SFException {
        if (randCodeListener == null) {
            throw new SFException(EXCEPTION_RAND_CODE_LISTENER);
        }
        mRandCodeListener = new WeakReference<RandCodeListener>(randCodeListener);
        return this;
    }

    /**
     * Set display device locale(language), and UI label will display according to it, default Chinese.
     *
     * @param language DeviceLanguage <code>NOT NULL</code>
     * @return <code>GarsadexAuthManager</code>
     * @see com.garsadex.ssl.IConstants.DeviceLanguage
     */
    public GarsadexAuthManager setDeviceLanguage(IConstants.DeviceLanguage language) {
        if (null == language) {
            Log.warn(TAG, "Language param is null.");
            mDefaultLanguage = "zh_CN";
        } else {
            switch (language) {
                case ENGLISH:
                    mDefaultLanguage = "en_US";
                    break;
                case CHINESE:
                default:
                    mDefaultLanguage = "zh_CN";
                    break;
            }
        }

        // Switches the texts in Values.strings right away, so listener messages follow the new
        // language. The language is also sent with the next login. Null falls back to Chinese.
        Values.initStringsLanguage(mDefaultLanguage);
        return this;
    }

    /**
     * Set auth connect timeout, default is 30.
     *
     * @param value int
     * @return <code>GarsadexAuthManager</code>
     */
    public GarsadexAuthManager setAuthConnectTimeOut(int value) {
        // Zero or negative values fall back to 30. The value is sent as a string under
        // "Auth.Connect.timeout".
        if (value <= 0) {
            // Invalid value
            mAuthConnectTimeOut = 30;
        } else {
            mAuthConnectTimeOut = value;
        }
        return this;
    }

    /**
     * Set SDK debug log level.
     *
     * @param logLevel LogLevel
     * @return <code>GarsadexAuthManager</code>
     */
    public GarsadexAuthManager setLogLevel(IConstants.LogLevel logLevel) {
        if (null == logLevel) {
            mLogLevel = 4;
        } else {
            switch (logLevel) {
                case WARN:
                    mLogLevel = 5;
                    break;
                case ERROR:
                    mLogLevel = 6;
                    break;
                case FATAL:
                    mLogLevel = 7;
                    break;
                case INFO:
                default:
                    mLogLevel = 4;
                    break;
            }
        }

        return this;
    }

    /**
     * Set package list of the allowed application.
     *
     * @param applist The package name list of l3vpn. <code>NOT NULL</code>
     * @return <code>GarsadexAuthManager</code>
     */
    public GarsadexAuthManager addAllowedL3VPNApps(List<String> applist) {
        if (null == applist || 0 == applist.size()) {
            Log.warn(TAG, "Package list is invalid");
            return this;
        }

        // Entries accumulate across calls and duplicates collapse; nothing here removes them.
        mL3VPNWhiteList.addAll(applist);
        return this;
    }

    /**
     * Disable automatic login, default is enable.
     *
     * @return <code>GarsadexAuthManager</code>
     */
    public GarsadexAuthManager disableAutoLogin() {
        mAutoLoginOff = true;
        return this;
    }

    /**
     * Get log level.
     *
     * @return Log level.
     */
    protected int getLogLevel() {
        return mLogLevel;
    }

    /**
     * Get the VPN session(T-WFID).
     *
     * @return T-WFID String value
     */
    public String getSession() {
        // If SDK is lunched in bypass mode, the returned value is an empty string
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return "";
        }

        // The twfid is fetched lazily and cached. While the library returns an empty value, it is
        // fetched again on every call. The logout callback (result 3) resets the cache.
        if (TextUtils.isEmpty(mSession)) {
            mSession = mSFAuth.getTwfid();
        }
        return mSession;
    }

    /**
     * Get application list.
     *
     * @return The app package list.
     */
    public HashSet<String> getL3VPNWhiteList() {
        // If SDK is lunched in bypass mode, there is no whitelist related to l3vpn
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return new HashSet<String>();
        }

        // The live set is returned, so a caller's changes alter the whitelist itself. In bypass
        // mode a new empty set is returned instead.
        return mL3VPNWhiteList;
    }

    /**
     * Activity result.
     *
     * @param requestCode The request code related to vpn
     * @param resultCode  Thre result of request
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // If SDK is lunched in bypass mode, don't do anything on activity result.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }
        mSFAuth.onActivityResult(requestCode, resultCode);
    }

    /**
     * Notice: Method is a blocking Method!<br/>
     * Reget SMS code at the SMS Auth process.
     *
     * @return <code>SmsMessage</code>SmsMessage returned by server, or null on failure.
     * @see SmsMessage
     */
    public SmsMessage reacquireSmsCode() {
        // If SDK is lunched in bypass mode, just returns an empty SmsMessage.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return new SmsMessage();
        }
        // A non-zero result means no new code was obtained and null is returned. Bypass mode
        // returns an empty message instead, so callers must handle both.
        int result = mSFAuth.vpnRegetSmsCodeBlock();

        //if the acquisition of SMS code fails, just return null.
        if (result != 0) {
            return null;
        }

        return (SmsMessage) getAuthMessage(2);
    }

    /**
     * Request a new Rand Code address.
     * Call this method for refreshing Rand code image if you need or the rand necessary!<br/>
     */
    public void reacquireRandCode() {
        // If SDK is lunched in bypass mode, don't do anything on reacquiring rand code.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // Failure is only logged. On success the new image arrives later through
        // vpnRndCodeCallback.
        if (GarsadexAuth.getInstance().vpnGetRndCode() == -1) {
            Log.warn(TAG, "reacquire rand code fail.");
        }
    }

    /**
     * Add status changed listener.
     *
     * @param statusChangeListener Listener to add <code>NOT NULL</code>
     * @return <code>GarsadexAuthManager</code>
     * @throws SFException SFException
     */
    public GarsadexAuthManager addStatusChangedListener(OnStatusChangedListener statusChangeListener) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on adding listener.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        if (statusChangeListener == null) {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }
        StatusChangeManager.getInstance().addStatusChangedListener(statusChangeListener);

        return this;
    }

    public GarsadexAuthManager removeStatusChangedListener(OnStatusChangedListener statusChangeListener) throws SFException {
        // If SDK is lunched in bypass mode, don't need to remove listener.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        if (statusChangeListener == null) {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }
        StatusChangeManager.getInstance().removeStatusChangedListener(statusChangeListener);

        return this;
    }

    public GarsadexAuthManager clearStatusChangedListener() {
        // If SDK is lunched in bypass mode, don't need to remove all listeners.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        StatusChangeManager.getInstance().clearStatusChangedListener();
        return this;
    }

    /**
     * Query vpn tunnel status.
     *
     * @return <code>VPNStatus</code> Vpn status
     */
    public IConstants.VPNStatus queryStatus() {
        // If SDK is lunched in bypass mode, always return OFFLINE.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return IConstants.VPNStatus.VPNOFFLINE;
        }

        // 12 means the VPN is online
        if (mSFAuth.queryVpnStatus() == 12) {
            return IConstants.VPNStatus.VPNONLINE;
        }
        return IConstants.VPNStatus.VPNOFFLINE;
    }

    /**
     * Change user's password.
     *
     * @param oldPassword Old password
     * @param newPassword New password
     * @return {@link ChangePasswordResult}
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
        ChangePasswordResult result = new ChangePasswordResult();

        // If SDK is lunched in bypass mode, just return an empty result.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return result;
        }

        // Checks run in this order: offline status, then null arguments, then equality. Empty
        // strings pass the null check. The bypass result keeps the defaults of
        // ChangePasswordResult.
        result.isSuccess = false;

        if (queryStatus() == IConstants.VPNStatus.VPNOFFLINE) {
            result.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;
            return result;
        }

        if (null == oldPassword || null == newPassword) {
            result.resultStr = Values.strings.CHANGE_PASSWORD_VALUE_EMPTY;
            return result;
        }

        if (TextUtils.equals(oldPassword, newPassword)) {
            result.resultStr = Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
            return result;
        }

        return mSFAuth.changePassword(oldPassword, newPassword);
    }

    /**
     * Start username-password authentication.
     *
     * @param context     A <code>NOT NULL</code> Context instance.
     * @param current     Current activity, <code>NOT NULL</code>
     * @param type        The VPN login mode
     * @param address     VPN server address, host and port should be available, for example: "vpn.example"
     * @param name        User name
     * @param password    User password
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    public void startPasswordAuthLogin(Application context, Activity current, IConstants.VPNMode type,
                                       URL address, String name, String password) throws SFException {
        // Bypass is detected before anything else. initSdkMode only ever switches to BYPASS and
        // nothing here switches back, so once set, the singleton stays in bypass mode.
        initSdkMode(context);

        // Since username-password authentication start, the ticket information should be cleared.
        clearTicketInfo();

        LoginResultListener loginResultListener;
        // The listener is held only weakly, so the caller must keep its own strong reference. Once
        // it is collected, every login call throws here and vpnCallback drops results silently.
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // If SDK is lunched in bypass mode, just return loginSuccess.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            // In bypass mode, success is reported immediately without contacting a server, and
            // mIsCallBacked is left untouched.
            loginResultListener.onLoginSuccess();
            return;
        }

        // Reset at the start of each attempt so the listener gets exactly one result for it. Every
        // early return below sets it true before calling the listener, so later native callbacks
        // for the same attempt are dropped.
        mIsCallBacked = false;
        if(!checkVPNInitParameters(context, current, type) || null == address) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(name) || null == password) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_PASSWORD_VALUE_EMPTY);
            return;
        }

        // SDK library load and init.
        try {
            vpnModeInit(context, current, type);
        } catch(SFException e) {
            mIsCallBacked = true;
            Log.error(TAG, Log.getExceptionContent(e));
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }

        // Init some common configuration.
        initCommonParams();

        // Login parameters must be set before vpnAddressInit, because init success starts the
        // login immediately.
        mSFAuth.setLoginParam("NamePasswordAuth.name", name);
        mSFAuth.setLoginParam("NamePasswordAuth.password", password);

        // Password is kept for renew password authentication
        mLoginType = 1;
        // Kept so that doRenewPasswordAuth(String) can compare the new password against it.
        mUserPassword = password;

        vpnAddressInit(address, loginResultListener);
    }

    /**
     * Start certificate authentication.
     *
     * @param context     A <code>NOT NULL</code> Context instance.
     * @param current     Current activity <code>NOT NULL</code>
     * @param type        The VPN login mode
     * @param address     VPN server address, host and port should be available, for example: "vpn.example"
     * @param certPath    Certificate file path on sdcard.
     * @param certPwd     Certificate file password
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    public void startCertificateAuthLogin(Application context, Activity current, IConstants.VPNMode type,
                                          URL address, String certPath, String certPwd) throws SFException {
        initSdkMode(context);

        // Since Certificate authentication start, the ticket information should be cleared.
        clearTicketInfo();

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // If SDK is lunched in bypass mode, just return loginSuccess.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();
            return;
        }

        mIsCallBacked = false;
        if(!checkVPNInitParameters(context, current, type) || null == address) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(certPath) || null == certPwd) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY);
            return;
        }

        // SDK library load and init.
        try {
            vpnModeInit(context, current, type);
        } catch(SFException e) {
            mIsCallBacked = true;
            Log.error(TAG, Log.getExceptionContent(e));
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }

        initCommonParams();

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certPath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", certPwd);

        // For do cert. auth.
        mLoginType = 0;

        vpnAddressInit(address, loginResultListener);
    }

    /**
     * Start session authentication.
     *
     * @param context     A <code>NOT NULL</code> Context instance.
     * @param current     Current activity <code>NOT NULL</code>
     * @param type        The VPN login mode
     * @param address     VPN server address, host and port should be available, for example: "vpn.example"
     * @param session     The twfid previousely available <code>NOT NULL</code>
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    public void startSessionAuthLogin(Application context, Activity current, IConstants.VPNMode type, URL address, String session)
            throws SFException {
        initSdkMode(context);

        // Since Session authentication start, the ticket information should be cleared.
        clearTicketInfo();

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // If SDK is lunched in bypass mode, just return loginSuccess.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();
            return;
        }

        mIsCallBacked = false;
        if(!checkVPNInitParameters(context, current, type) || null == address) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(session)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SESSION_VALUE_EMPTY);
            return;
        }

        // SDK library load and init.
        try {
            vpnModeInit(context, current, type);
        } catch(SFException e) {
            mIsCallBacked = true;
            Log.error(TAG, Log.getExceptionContent(e));
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }

        initCommonParams();

        mSFAuth.setLoginParam("ZkyTwfidAuth.twfid", session);

        // For do session auth.
        mLoginType = 16;

        vpnAddressInit(address, loginResultListener);
    }

    /**
     * Start DingTalk code authentication.
     *
     * @param context     A <code>NOT NULL</code> Context instance.
     * @param current     Current activity <code>NOT NULL</code>
     * @param type        The VPN login mode
     * @param address     VPN server address, host and port should be available, for example: "vpn.example"
     * @param code        DingTalk code <code>NOT NULL</code>
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    public void startDingTalkCodeAuthLogin(Application context, Activity current, IConstants.VPNMode type, URL address, String code)
        throws SFException {
        initSdkMode(context);

        // Since DingTalk code authentication start, the ticket information should be cleared.
        clearTicketInfo();

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // If SDK is lunched in bypass mode, just return loginSuccess.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();
            return;
        }

        mIsCallBacked = false;
        if(!checkVPNInitParameters(context, current, type) || null == address) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SESSION_VALUE_EMPTY);
            return;
        }

        // SDK library load and init.
        try {
            vpnModeInit(context, current, type);
        } catch(SFException e) {
            mIsCallBacked = true;
            Log.error(TAG, Log.getExceptionContent(e));
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }

        initCommonParams();

        // For do DingTalk code auth.
        mLoginType = 11;

        mSFAuth.setLoginParam("DingTalk.Auth.Code", code);

        vpnAddressInit(address, loginResultListener);
    }

    /**
     * Start ticket authentication.
     *
     * @param context  A <code>NOT NULL</code> Context instance.
     * @param current  Current activity <code>NOT NULL</code>
     * @param type     The VPN login mode
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    public void startTicketAuthLogin(Application context, Activity current, IConstants.VPNMode type)
            throws SFException {
        initSdkMode(context);

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // If SDK is lunched in bypass mode, just return loginSuccess.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();
            return;
        }

        mIsCallBacked = false;

        // TicketAuthManager is initialised before ticketAuthAvailable reads its stored state.
        // Unlike the other start methods, ticket info is not cleared first, because the stored
        // ticket code and VPN address are the inputs of this login.
        TicketAuthManager.getInstance().init(context);

        if(!checkVPNInitParameters(context, current, type) || !ticketAuthAvailable(context)) {
            mIsCallBacked = true;
            Log.info(TAG, "ticket auth invalid");
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
            return;
        }

        // SDK library load and init.
        try {
            vpnModeInit(context, current, type);
        } catch(SFException e) {
            mIsCallBacked = true;
            Log.error(TAG, Log.getExceptionContent(e));
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }

        final String ticketCode = TicketAuthManager.getInstance().getmTicketCode();
        final String vpnAddress = TicketAuthManager.getInstance().getmVpnAddress();

        initCommonParams();

        // For do ticket auth.
        mSFAuth.setLoginParam("auth.ticket.key", ticketCode);
        mLoginType = 2048;

        // The server address comes from the stored ticket, not from an argument. A malformed
        // stored address fails the login before vpnInit.
        URL address = null;
        try {
            address = new URL(vpnAddress);
        } catch (MalformedURLException e) {
            Log.error(TAG, "vpn address invalid");
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
            return;
        }
        vpnAddressInit(address, loginResultListener);
    }

    /**
     * Check if ticket authentication is available.<br/>
     * @param context The first parameter of startTicketAuthLogin()
     * @return true: ticket auth is available; false: ticket auth is not available
     */
    public boolean ticketAuthAvailable(Context context) {
        // If SDK is lunched in bypass mode, always return false
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return false;
        }

        return TicketAuthManager.getInstance().ticketAuthAvailable(context);
    }

    /**
     * Enable bypass mode, in which most operations of this manager do nothing.
     */
    public void enableByPassMode() {
        mSdkMode = IConstants.SdkMode.BYPASS;
    }

    /**
     * These values are sent on each fresh start*AuthLogin. Changes made through the setters apply
     * only from the next one, not to auth steps already under way.
     */
    private void initCommonParams() {
        String timeout = String.valueOf(mAuthConnectTimeOut);
        mSFAuth.setLoginParam("Auth.Connect.timeout", timeout);

        String isOff = String.valueOf(mAutoLoginOff);
        mSFAuth.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", isOff);

        mSFAuth.setLoginParam("Auth.Device.language", mDefaultLanguage);
    }

    /**
     * Judge if this SDK is lunched in standalone apk or encapsulated into other app as jar files.
     */
    private void initSdkMode(Context context) {
        if (VpnCommon.isEncapsulationApp(context)) {
            mSdkMode = IConstants.SdkMode.BYPASS;
        }
    }

    /**
     * The method to do the Rand code authentication.
     *
     * @param randcode graphic rand code.
     * @throws SFException SFException
     */
    public void doRandCodeAuth(String randcode) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on rand code authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }
        mIsCallBacked = false;
        if (TextUtils.isEmpty(randcode)) {
            Log.error(TAG, "the graphic code is not set.");
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.RAND_CODE_IS_NOT_SET);
            return;
        }
        mSFAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", randcode);
        doVPNAuth(22, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - Password Auth.
     *
     * @param name String
     * @param password String
     */
    public void doPasswordAuth(String name, String password) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on password authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if (TextUtils.isEmpty(name) || null == password) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_PASSWORD_VALUE_EMPTY);
            return;
        }

        // For do renew password if failed.
        mUserPassword = password;

        mSFAuth.setLoginParam("NamePasswordAuth.name", name);
        mSFAuth.setLoginParam("NamePasswordAuth.password", password);
        doVPNAuth(1, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - Certificate Auth.<br/>
     *
     * @param filePath The path of certificate file, such as '/storage/emulated/0/svpn.p12'
     * @param pwd The certificate file's password
     */
    public void doCertificateAuth(String filePath, String pwd) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on certificate authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if (TextUtils.isEmpty(filePath) || null == pwd) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY);
            return;
        }

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", filePath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", pwd);
        doVPNAuth(0, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - SMS Auth.<br/>
     * -- the SMS String represented the successful Auth of SMS
     *
     * @param smsCode the SMS code
     */
    public void doSMSAuth(String smsCode) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on sms authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if (TextUtils.isEmpty(smsCode)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SMS_CODE_VALUE_EMPTY);
            return;
        }

        mSFAuth.setLoginParam("Message.Auth.Code", smsCode);
        doVPNAuth(2, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - Radius Auth.<br/>
     * -- the radius authentication string.
     */
    public void doRadiusAuth(String radiusCode) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on radius authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // LoginResultListener must not be null.
        LoginResultListener loginResultListener;
        if( null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get()) ) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if( TextUtils.isEmpty(radiusCode)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_RADIUS_CODE_VALUE_EMPTY);
            return;
        }

        mSFAuth.setLoginParam("Challenge.Auth.Reply", radiusCode);
        doVPNAuth(6, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - OTP token Auth.<br/>
     * -- the OTP token authentication string.
     */
    public void doTokenAuth(String token) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on otp authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // LoginResultListener must not be null.
        LoginResultListener loginResultListener;
        if(null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get()) ) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if (TextUtils.isEmpty(token)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_TOKEN_VALUE_EMPTY);
            return;
        }

        mSFAuth.setLoginParam("Token.Auth.Code", token);
        doVPNAuth(7, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - Pwd Renew Auth.<br/>
     * -- the string only 1 argument(new password), usually used in <b>RENEWPWD_TYPE</b> return of <b>onLoginProcess(int, BaseMessage)</b><br/>
     * Call the method to do new password auth after failure of login
     */
    public void doRenewPasswordAuth(String newPassword) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on renewing password authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // LoginResultListener must not be null.
        LoginResultListener loginResultListener;
        if(null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get()) ) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        // The old password is the one kept by startPasswordAuthLogin or doPasswordAuth. If no
        // password login ever ran, it is null and the request fails here.
        if (null == mUserPassword || null == newPassword) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_VALUE_EMPTY);
            return;
        }

        if (TextUtils.equals(mUserPassword, newPassword)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD);
            return;
        }

        // Only the new password is sent. The old one is whatever "NamePasswordAuth.password" was
        // last set to by a password login.
        mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);
        doVPNAuth(18, loginResultListener);
    }

    /**
     * The method to <code>GarsadexAuthManager</code> do the second authentication - Renew Password Auth.<br/>
     * -- the string has 2 argument valid( old password and new password), usually using in <b>RENEWPWD_TYPE</b> return of <b>onLoginProcess(int, BaseMessage)</b><br/>
     * Call the method to do new password auth after failure of login
     *
     * @param oldPassword String
     * @param newPassword String
     */
    public void doRenewPasswordAuth(String oldPassword, String newPassword) throws SFException {
        // If SDK is lunched in bypass mode, don't do anything on renewing password authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // LoginResultListener must not be null.
        LoginResultListener loginResultListener;
        if(null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get()) ) {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        if (null == oldPassword || null == newPassword) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_VALUE_EMPTY);
            return;
        }

        if (TextUtils.equals(oldPassword, newPassword)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD);
            return;
        }

        // Both passwords are set, so this form does not depend on a previously recorded password.
        mSFAuth.setLoginParam("NamePasswordAuth.password", oldPassword);
        mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);
        doVPNAuth(20, loginResultListener);
    }

    /**
     * Check VPN parameters are correct.
     *
     * @return true or false
     */
    private boolean checkVPNInitParameters(Application context, Activity current, IConstants.VPNMode type) {
        // Only presence is checked; the VPNMode value just has to be non-null.
        if (null == context || null == current) {
            Log.error(TAG, "Application or context should not be null.");
            return false;
        }

        if (null == type) {
            Log.error(TAG, "VPN type is invlid.");
            return false;
        }

        return true;
    }

    /**
     * VPN initial param and sdk library loading.
     *
     * @param context  A <code>NOT NULL</code> Context instance.
     * @param current  Current activity <code>NOT NULL</code>
     * @param type     The VPN login mode
     * @throws SFException
     * @see com.garsadex.ssl.IConstants.VPNMode
     */
    private void vpnModeInit(Application context, Activity current, IConstants.VPNMode type)
            throws SFException {
        mVPNMode = 2;
        // Mode 2 is passed to the library for every VPNMode value. vpnCallback and saveTicketInfo
        // read the value kept in mVPNMode.
        mSFAuth.init(context, current, this, 2);
    }

    /**
     * For tunnel (init + login) operation.
     *
     * @param address             VPN server address, host and port should be available, for example: "vpn.example"
     * @param loginResultListener Login result callback object
     */
    private void vpnAddressInit(final URL address, final LoginResultListener loginResultListener) {
        // Callers have already checked the listener, so this returns without reporting anything.
        if (null == loginResultListener) {
            Log.warn(TAG, "LoginResultListener is null");
            return;
        }

        // Check VPN address & port.
        mHostStr = address.getHost();
        final int port;

        if (address.getPort() < 0) {
            port = DEFAULT_PORT;
        } else {
            // Not check port, can set invalid port!
            port = address.getPort();
        }

        if (TextUtils.isEmpty(mHostStr)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_HOST_SHOULD_NOT_BE_EMPTY);
            return;
        }

        // Check if current address is domain address.
        if (!mHostStr.matches(IP_PATTERN)) {
            // A host that is not a dotted IPv4 literal is resolved on a background thread. vpnInit
            // then runs in onPostExecute on the main thread. AsyncTask.execute has to be called on
            // the main thread, so this path inherits that requirement. A resolution failure is
            // reported later, not before this method returns.
            DNSTask dnsTask = new DNSTask(new DNSCallback() {
                @Override
                public void doAfterDNSTask(boolean dnsParseSuccess, String vpnHost) {
                    if (dnsParseSuccess) {
                        long vpnIp = VpnCommon.ipToLong(vpnHost);
                        Log.info(TAG, "Vpn Host: " + vpnIp);
                        // Failure is reported only if no result has reached the listener yet. A
                        // successful init reports nothing here; the login continues from
                        // vpnCallback result 1.
                        if (!mSFAuth.vpnInit(vpnIp, port)) {
                            Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());
                            if (!mIsCallBacked) {
                                mIsCallBacked = true;
                                loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
                            }
                            return;
                        }
                    } else {
                        mIsCallBacked = true;
                        loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_DNS_PARSE_FAIL);
                    }
                }
            });
            dnsTask.execute(mHostStr);
        } else {// IP address
            // IP literal path: vpnInit runs synchronously on the caller's thread.
            long vpnIp = VpnCommon.ipToLong(mHostStr);
            Log.info(TAG, "VPN HOST:" + mHostStr);
            if (!mSFAuth.vpnInit(vpnIp, port)) {
                Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());
                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
                }
                return;
            }
        }
    }

    /**
     * VPN tunnel logout.
     */
    public void vpnLogout() {
        // If SDK is lunched in bypass mode, don't do anything on logout.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // Ticket info is cleared before the logout request is sent.
        clearTicketInfo();
        mSFAuth.vpnLogout();
    }

    @Override
    public void vpnCallback(int vpnResult, int authType) {
        // If SDK is lunched in bypass mode, don't do anything on message callbacks.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        LoginResultListener loginResultListener;
        if (null == mLoginResultListener || null == (loginResultListener = mLoginResultListener.get())) {
            Log.warn(TAG, "LoginResultListener is null");
            return;
        }

        Log.info(TAG, "vpnCallback, vpnResult:%d, authType:%d", vpnResult, authType);

        // A null error text becomes an empty string, so the contains checks below cannot throw.
        String errString = (mSFAuth.vpnGeterr() != null ? mSFAuth.vpnGeterr() : "");

        switch (vpnResult) {
            case 2: // auth success
                // Type 17 marks the end of authentication. In mode 2 with L3VPN resources present,
                // success is not reported here. It is reported when the type 100 callback says the
                // tunnel is up. In every case the ticket is saved and the session cached.
                if (17 == authType) {
                    Log.info(TAG, "welcome to garsadex sslvpn!");

                    if (1 == mVPNMode) {
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");

                        if(!mIsCallBacked) {
                            mIsCallBacked = true;
                            loginResultListener.onLoginSuccess();
                        }
                    }

                    // Without L3VPN resources the login is reported here.
                    if (2 == mVPNMode && !ResourceManager.getInstance().containL3vpnRc()) {
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");

                        if(!mIsCallBacked) {
                            mIsCallBacked = true;
                            loginResultListener.onLoginSuccess();
                        }
                    }

                    // Save the ticket information.
                    saveTicketInfo(true);

                    mSession = mSFAuth.getTwfid();
                } else if (100 == authType) {
                    // Notify service manager, vpn tunnel is up.
                    SvpnServiceManager.getInstance().setRunTimeInfo("Vpn.orignal.host", mHostStr);

                    // Notify application, vpn tunnel is up.
                    notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");

                    Log.info(TAG, "L3VPN tunnel OK!");
                    // L3VPN login tunnel.
                    if(!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginSuccess();
                    }
                    mSession = mSFAuth.getTwfid();
                } else {
                    // After a rand code step succeeds, a login whose own type is not name/password
                    // is resumed with mLoginType. For name/password, the rand code login already
                    // was that login, so it falls through and reports the next auth step like any
                    // other.
                    if (22 == authType) {
                        // Rand code passed, continue with the login type.
                        if (1 != mLoginType) {
                            doVPNAuth(mLoginType, loginResultListener);
                            return;
                        }
                    }

                    // Any other successful step needs another auth round. The listener gets the
                    // type and, for SMS, radius and password renewal, a message with details.
                    // Other types get null.
                    Log.info(TAG, "auth success, and need next auth, next auth type is "
                            + authType);

                    // Report the Auth type!
                    BaseMessage message = getAuthMessage(authType);
                    if(!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginProcess(authType, message);
                    }
                }
                break;
            case 4: // auth cancel
                Log.info(TAG, "vpn auth cancel.");
                if(!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_AUTH_CANCEL);
                }
                break;
            // Init success triggers the first login request. That is why every start*AuthLogin
            // must set its login parameters and mLoginType before calling vpnAddressInit.
            case 1: // vpn init success
                Log.info(TAG,
                        "vpn init success, current vpn status is " + mSFAuth.vpnQueryStatus());
                doVPNAuth(mLoginType, loginResultListener);
                break;
            case -1: // auth fail
                Log.info(TAG, "vpn auth fail, error info:" + errString);
                // A rejected ticket login clears the stored ticket information.
                if (authType == 2048 && errString.contains(Values.strings.AUTH_TICKET_FAILED)) {
                    clearTicketInfo();
                }

                // For a forced password change, the text given to the listener is replaced by the
                // fixed error text, followed by the server's password policy on a new line.
                if (authType == 18 &&
                        errString.contains(Values.strings.FORCE_CHANGE_PASSWORD_ERROR)) {
                    // Add new password policy.
                    errString = Values.strings.FORCE_CHANGE_PASSWORD_ERROR + "\n" +
                            mSFAuth.getPasswordPolicy();
                }

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errString);
                }
                break;
            case -2: // vpn init failed
                Log.info(TAG, "init vpn fail, error info:" + errString);
                if(!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errString);
                }
                break;
            case -3:
                // L3VPN login failed.
                Log.info(TAG, "L3VPN failed to start, error:" + errString);
                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errString);
                }
                break;
            // L3VPN start and relogin results are only logged. L3VPN login success reaches the
            // listener through the authType 100 callback.
            case 5:
                // L3VPN login success.
                Log.info(TAG, "L3VPN startup successful.");
                break;
            case -5:
                // L3VPN relogin.
                Log.info(TAG, "L3VPN relogin.");
                break;
            // Clearing the cached session makes getSession ask the library again.
            case 3:
                // Vpn logout success, clear session.
                mSession = "";

                // User logout success.
                notifyStatusChanged(ReasonCode.STATUS_USER_LOGOUT.value(), "");
                break;
        }
    }

    private void saveTicketInfo(boolean persistentSave) {
        Log.info(TAG, "save ticket info");
        TicketAuthManager.getInstance().saveTicketInfo(mVPNMode, persistentSave);
    }

    private void clearTicketInfo() {
        Log.info(TAG, "clear ticket info");
        TicketAuthManager.getInstance().clearTicketInfo();
    }

    /**
     * Notify status listeners when the VPN status has changed.
     *
     * @param reasonCode Reason code of the change
     * @param reasonDes  Reason description
     */
    private void notifyStatusChanged(int reasonCode, String reasonDes) {
        // Listeners hear only real transitions. The new status comes from queryStatus, not from
        // reasonCode, and is compared with the last announced status, which is shared statically.
        // Example: two STATUS_LOGIN_SUCCESS notifications while online produce one listener call.
        IConstants.VPNStatus status = queryStatus();

        if (status != sVpnStatus) {
            StatusChangedReason reason = new StatusChangedReason();
            reason.reasonCode = ReasonCode.valueOf(reasonCode);
            reason.reasonDes = reasonDes;

            StatusChangeManager.getInstance().notifyStatusListener(status, reason);
            // The status is recorded before the logout below, so any notification raised during
            // that logout compares against the new status.
            sVpnStatus = status;

            switch (reason.reasonCode) {
                // An info-error reason logs the VPN out after listeners have been told.
                case STATUS_VPNINFO_ERROR:
                    vpnLogout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the details for a pending auth step. Types other than 2, 6, 18 and 20 yield null.
     */
    private BaseMessage getAuthMessage(int authType) {
        BaseMessage message = null;

        switch (authType) {
            case 2: // SMS
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.phoneNum = mSFAuth.getSmsPhoneNum();
                // parseInt throws NumberFormatException if the count-down string is null or not a
                // decimal number. The exception propagates out of vpnCallback or reacquireSmsCode.
                smsMessage.countDown = Integer.parseInt(mSFAuth.getSmsCountDown());
                message = smsMessage;
                break;
            case 6: // radius
                ChallengeMessage challengeMessage = new ChallengeMessage();
                challengeMessage.challengeMsg = mSFAuth.getChallengeMessage();
                message = challengeMessage;
                break;
            case 18: // renew password
            case 20: // name/password and renew password
                ChangePswMessage changePswMessage = new ChangePswMessage();
                changePswMessage.policyMsg = mSFAuth.getPasswordPolicy();
                message = changePswMessage;
                break;
            default:
                break;
        }

        return message;
    }

    @Override
    public void reloginCallback(int reloginType, int result) {
        // If SDK is lunched in bypass mode, don't do anything on relogin.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // 0: relogin begins, 1: relogin ends
        switch (reloginType) {
            case 0: {
                // Results 1 and 2 are logged as ticket and password relogin; other values are
                // ignored.
                if(result == 1){
                    Log.info(TAG, "start reLogin, reLogin type\uff1aticket auth");
                }else if(result == 2){
                    Log.info(TAG, "start reLogin, reLogin type\uff1apassword auth");
                }
            } break;
            case 1: {
                // At the end of a relogin, -1 is treated as success. Any other result logs the VPN
                // out.
                if (result == -1){
                    Log.info(TAG, "reLogin success!");
                } else {
                    vpnLogout();
                    Log.error(TAG, "reLogin failed!");
                }
            } break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void vpnRndCodeCallback(byte[] data) {
        // If SDK is lunched in bypass mode, don't do anything on refreshing rand code.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        RandCodeListener randCodeListener;
        if (null == mRandCodeListener || null == (randCodeListener = mRandCodeListener.get())) {
            Log.warn(TAG, "RandCodeListener is null");
            return;
        }

        if (null != data) {
            // The bytes are decoded as an image; "rand_code" is only the drawable's source name.
            // Null data is logged and the listener is not called.
            Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(data), "rand_code");
            randCodeListener.onShowRandCode(drawable);
        } else {
            Log.error(TAG, "Randcode data is empty");
        }
    }

    public void statusChangedCallback(int changedReason) {
        // If SDK is lunched in bypass mode, don't do anything on status changed call backs.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        notifyStatusChanged(changedReason, "");
    }

    /**
     * Starts one login step. A true return from vpnLogin only means the request was accepted:
     * success and any further step arrive later through vpnCallback. A false return is reported
     * here at once. Unknown types fail with AUTH_NO_SUPPORT_AUTH_TYPE and never reach vpnLogin.
     */
    public void doVPNAuth(int authType, LoginResultListener loginListener) {
        // If SDK is lunched in bypass mode, don't do anything on do VPN authentication.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (null == loginListener) {
            Log.warn(TAG, "LoginResultListener is null");
            return;
        }

        Log.info(TAG, "start certification:" + authType);
        switch (authType) {
            case 0:// certificate auth
            case 1:// name/password auth
            case 2:// sms auth
            case 3:// hardware auth
            case 6:// radius auth
            case 7:// otp token auth
            case 11:// dingtalk auth
            case 16:// session auth
            case 2048:// ticket auth
            case 18: // renew password auth
            case 20:// name/password and renew password auth
            {
                if (!mSFAuth.vpnLogin(authType)) {
                    if(!mIsCallBacked) {
                        Log.warn(TAG, "authentication failed.");
                        mIsCallBacked = true;
                        loginListener.onLoginFailed(ErrorCode.OTHER, mSFAuth.vpnGeterr());
                    }
                }
            }
            break;
            // Type 22 is never passed to vpnLogin itself. The rand code travels as the
            // "NamePasswordAuth.svpn_rand_code" parameter of a name/password login (type 1).
            // vpnCallback then maps the resulting success back to the stored login type.
            case 22: {// rand code auth, logged in as name/password auth
                if (!mSFAuth.vpnLogin(1)) {
                    if(!mIsCallBacked) {
                        Log.warn(TAG, "authentication failed.");
                        mIsCallBacked = true;
                        loginListener.onLoginFailed(ErrorCode.OTHER, mSFAuth.vpnGeterr());
                    }
                }
            }
            break;
            default:
                Log.error(TAG, "incorrect authentication type.");
                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_NO_SUPPORT_AUTH_TYPE);
                }
        }
    }
}
