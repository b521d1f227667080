// Stand-in for the core of the Garsadex SSL VPN SDK (native library, not available). A plain client of
// the VPN gateway at the address given to vpnInit, over HTTP; every result it reports through the
// IVpnDelegate comes from what the gateway answers, never success without asking:
//   init:      GET  http://<ip>:<port>/         any HTTP answer = reachable -> vpnCallback(1, 0), else (-2, 0)
//   login:     POST http://<ip>:<port>/login    form username, password, authType and every login parameter;
//              HTTP 200 = step passed -> (2, next); other status or no answer -> (-1, authType), error text = body.
//              The 200 body may hold key=value lines: next (next auth type, default 17 = done), twfid,
//              phone, countdown, challenge, policy, ticket, ticketEnable, l3vpn (1 = tunnel resources).
//   logout:    POST http://<ip>:<port>/logout   form twfid; HTTP 200 -> vpnCallback(3, 0)
//   sms again: POST http://<ip>:<port>/sms      HTTP 200 = 0 (phone/countdown from the body)
//   rand code: GET  http://<ip>:<port>/randcode  the image bytes -> vpnRndCodeCallback
//   password:  POST http://<ip>:<port>/por/changepwd.csp?cknote=0&type=cs  pripsw, newpsw; reply "0" = changed
// Callbacks arrive on the main thread; requests run one after another on a worker thread.
package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GarsadexAuth {

    /** vpnQueryStatus values. */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_INIT = 1;
    private static final int STATUS_ONLINE = 12;
    private static final int STATUS_OFFLINE = 13;

    private static final int TIMEOUT_MS = 15 * 1000;

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Map<String, String> mLoginParams = new ConcurrentHashMap<String, String>();

    private volatile IVpnDelegate mDelegate;
    private volatile int mModule = 1;
    private volatile String mBaseUrl;
    private volatile int mStatus = STATUS_NONE;
    private volatile String mError = "";
    private volatile String mTwfid = "";
    private volatile Properties mLastReply = new Properties();

    private GarsadexAuth() {
    }

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    /**
     * @param mode 1 web resources (easyapp), 2 with the L3VPN tunnel
     */
    public void init(Application application, Context context, IVpnDelegate delegate, int mode)
            throws SFException {
        if (application == null || delegate == null) {
            throw new SFException("application and delegate must not be null");
        }
        mDelegate = delegate;
        mModule = mode;
        NetworkMonitor.getInstance().init(application);
        new SFError.ErrorDesc();
    }

    public void setDelegate(IVpnDelegate delegate) {
        mDelegate = delegate;
    }

    public int getModuleUsed() {
        return mModule;
    }

    public void setLoginParam(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mLoginParams.remove(key);
        } else {
            mLoginParams.put(key, value);
        }
    }

    /**
     * Starts asking the gateway at ip:port; the answer comes as vpnCallback 1 or -2.
     *
     * @return false when the SDK has no delegate or the address is invalid
     */
    public boolean vpnInit(long ip, int port) {
        if (mDelegate == null) {
            mError = "VPN SDK is not initialised";
            return false;
        }
        if (ip < 0 || ip > 0xFFFFFFFFL || port <= 0 || port > 65535) {
            mError = SFError.getError(SFError.ErrorCode.ERROR_PARAMS_ADDR_OR_PORT);
            return false;
        }
        final String baseUrl = "http://" + ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
                + ((ip >> 8) & 0xff) + "." + (ip & 0xff) + ":" + port;
        mBaseUrl = baseUrl;
        mStatus = STATUS_NONE;
        SettingManager.getInstance().setGlobalValue("global_host", baseUrl);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = request("GET", "/", null);
                if (reply.code > 0) {
                    mStatus = STATUS_INIT;
                    callback(1, 0);
                } else {
                    mError = reply.body;
                    callback(-2, 0);
                }
            }
        });
        return true;
    }

    /**
     * Sends one auth step to the gateway; the answer comes as vpnCallback 2 or -1.
     *
     * @return false when init has not succeeded
     */
    public boolean vpnLogin(final int authType) {
        if (mStatus == STATUS_NONE || mBaseUrl == null) {
            mError = "VPN is not initialised";
            return false;
        }
        final Map<String, String> form = new HashMap<String, String>(mLoginParams);
        form.put("authType", String.valueOf(authType));
        putIfSet(form, "username", mLoginParams.get("NamePasswordAuth.name"));
        putIfSet(form, "password", mLoginParams.get("NamePasswordAuth.password"));
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = request("POST", "/login", form);
                if (reply.code != HttpURLConnection.HTTP_OK) {
                    mError = reply.body;
                    callback(-1, authType);
                    return;
                }
                Properties props = parse(reply.body);
                mLastReply = props;
                int next = parseInt(props.getProperty("next"), 17);
                if (next != 17) {
                    callback(2, next);
                    return;
                }
                mTwfid = props.getProperty("twfid", "");
                boolean l3vpn = "1".equals(props.getProperty("l3vpn"));
                ResourceManager.getInstance().setL3vpnRc(l3vpn);
                String ticket = props.getProperty("ticket");
                String ticketEnable = props.getProperty("ticketEnable");
                if (mModule == 1) {
                    GarsadexAuthForward.getInstance().setTicketInfo("auth.ticket.key", ticket);
                    GarsadexAuthForward.getInstance().setTicketInfo("auth.ticketEnable.key", ticketEnable);
                } else {
                    SystemConfiguration.getInstance().setTicketInfo("auth.ticket.key", ticket);
                    SystemConfiguration.getInstance().setTicketInfo("auth.ticketEnable.key", ticketEnable);
                }
                mStatus = STATUS_ONLINE;
                callback(2, 17);
                if (l3vpn && mModule == 2) {
                    callback(2, 100);
                }
            }
        });
        return true;
    }

    public String vpnGeterr() {
        return mError;
    }

    public int vpnQueryStatus() {
        return mStatus;
    }

    public int queryVpnStatus() {
        return mStatus;
    }

    public String getTwfid() {
        return mTwfid;
    }

    /**
     * Result of the system's VPN consent screen; the stand-in opens no tunnel, so it has nothing
     * to continue.
     */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    /**
     * Asks the gateway for a new SMS code and waits for the answer.
     *
     * @return 0 when the gateway sent one, -1 otherwise
     */
    public int vpnRegetSmsCodeBlock() {
        if (mBaseUrl == null) {
            mError = "VPN is not initialised";
            return -1;
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("twfid", mTwfid);
        putIfSet(form, "username", mLoginParams.get("NamePasswordAuth.name"));
        Reply reply = request("POST", "/sms", form);
        if (reply.code != HttpURLConnection.HTTP_OK) {
            mError = reply.body;
            return -1;
        }
        mLastReply = parse(reply.body);
        return 0;
    }

    /**
     * Asks the gateway for a new graphic code; the image comes through vpnRndCodeCallback.
     *
     * @return 0 when asked, -1 when not initialised
     */
    public int vpnGetRndCode() {
        if (mBaseUrl == null) {
            mError = "VPN is not initialised";
            return -1;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = request("GET", "/randcode", null);
                final IVpnDelegate delegate = mDelegate;
                if (delegate == null) {
                    return;
                }
                if (reply.code != HttpURLConnection.HTTP_OK) {
                    mError = reply.body;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.vpnRndCodeCallback(reply.code == HttpURLConnection.HTTP_OK ? reply.bytes : null);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * Asks the gateway to change the password and waits for the answer.
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
        ChangePasswordResult result = new ChangePasswordResult();
        if (mBaseUrl == null) {
            result.resultStr = "VPN is not initialised";
            return result;
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("pripsw", oldPassword);
        form.put("newpsw", newPassword);
        Reply reply = request("POST", "/por/changepwd.csp?cknote=0&type=cs", form);
        String text = reply.body == null ? "" : reply.body.trim();
        result.isSuccess = reply.code == HttpURLConnection.HTTP_OK && "0".equals(text);
        result.resultStr = text;
        if (result.isSuccess) {
            setLoginParam("NamePasswordAuth.password", newPassword);
        }
        return result;
    }

    /**
     * Asks the gateway to end the session; its answer comes as vpnCallback 3.
     */
    public void vpnLogout() {
        if (mBaseUrl == null) {
            return;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<String, String>();
                form.put("twfid", mTwfid);
                Reply reply = request("POST", "/logout", form);
                if (reply.code != HttpURLConnection.HTTP_OK) {
                    mError = reply.body;
                    return;
                }
                mStatus = STATUS_OFFLINE;
                mTwfid = "";
                callback(3, 0);
            }
        });
    }

    /**
     * Ends the SDK after the requests already queued: a new vpnInit is needed.
     */
    public void vpnQuit() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                mBaseUrl = null;
                mStatus = STATUS_NONE;
                mTwfid = "";
            }
        });
    }

    public String getPasswordPolicy() {
        return mLastReply.getProperty("policy", "");
    }

    public String getSmsPhoneNum() {
        return mLastReply.getProperty("phone", "");
    }

    public String getSmsCountDown() {
        return mLastReply.getProperty("countdown", "0");
    }

    public String getChallengeMessage() {
        return mLastReply.getProperty("challenge", "");
    }

    private void callback(final int result, final int authType) {
        final IVpnDelegate delegate = mDelegate;
        if (delegate == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.vpnCallback(result, authType);
            }
        });
    }

    private static void putIfSet(Map<String, String> form, String key, String value) {
        if (value != null) {
            form.put(key, value);
        }
    }

    private static int parseInt(String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static Properties parse(String body) {
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(body.getBytes("UTF-8")));
        } catch (Exception e) {
            // not key=value text: no details
        }
        return props;
    }

    private static class Reply {
        int code;
        String body = "";
        byte[] bytes = new byte[0];
    }

    /**
     * One request to the gateway; code -1 and the exception text when it did not answer.
     */
    private Reply request(String method, String path, Map<String, String> form) {
        Reply reply = new Reply();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (form != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(sb.toString().getBytes("UTF-8"));
                out.close();
            }
            reply.code = conn.getResponseCode();
            InputStream in = reply.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                in.close();
                reply.bytes = bytes.toByteArray();
                reply.body = new String(reply.bytes, "UTF-8");
            }
            if (reply.code != HttpURLConnection.HTTP_OK && reply.body.trim().length() == 0) {
                reply.body = "HTTP " + reply.code;
            }
        } catch (Exception e) {
            reply.code = -1;
            reply.body = SFError.getError(SFError.ErrorCode.ERROR_NETWORK_CONNECT_FAIL) + " (" + e.getMessage() + ")";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return reply;
    }
}
