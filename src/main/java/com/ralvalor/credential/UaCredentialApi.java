/*
 * Requests an app credential and a user credential from an installed UA client through its content
 * provider and reports every outcome through one callback. A Builder collects the appId, orgId,
 * version and network area code; reqCredential stores the callback, registers a receiver for this
 * package's login broadcast, then makes the first provider call. Each reply must echo a fresh
 * random message id. A "not exists" code sets a flag and, on Android 10 and up, opens the client's
 * login screen, and a later login broadcast repeats the call while that flag holds. release clears
 * the flag and unregisters the receiver.
 */
package com.ralvalor.credential;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvalor.bean.ThirdAppInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * UA客户端调用类
 */
public class UaCredentialApi {
    /**
     * Used to register the receiver, resolve and call the provider, and start the login screen;
     * when it is not an Activity, FLAG_ACTIVITY_NEW_TASK is added before starting.
     */
    private Context mContext;

    /**
     * The constructor replaces this default with the builder's value, which is null when
     * setVersion was never called.
     */
    private String version = "1";

    /**
     * 内部应用id
     */
    private String appId;

    /**
     * 组织机构id
     */
    private String orgId;

    /**
     * 网络区域code
     */
    private String networkAreaCode;
    /**
     * Set by reqCredential; loginUaForCredential and receiveCredential call it on each reported
     * outcome, so it must be set before the first provider call.
     */
    public CredentialReqCallBack credentialReqCallBack;

    //UA客户端包名与登录界面的映射关系
    private static Map<String, String> packageActivityMap = new HashMap<>();
    /**
     * Static and shared by all instances: filled only when isCredentialProviderExist succeeds,
     * then read when the login screen is launched.
     */
    private static String uaacPackageName;
    private static String uaacLoginActivityName;

    static {
        // Only these packages are accepted as owners of the credential provider; the value is the
        // activity opened when the client reports that no credential exists yet.
        packageActivityMap.put("com.ralvalor.uaac", "com.ralvalor.uaac.ui.InitActivity");
        packageActivityMap.put("com.ralvalor.unifyauthorize", "com.ralvalor.unifyauthorize.activity.LoginActivity");
        packageActivityMap.put("com.ralvalor.safeclient", "com.ralvalor.safeclient.frame.SplashActivity");
        packageActivityMap.put("com.ralvalor.jxclient", "com.ralvalor.unifyauthorize.activity.LoginActivity");
    }

    /**
     * Appended to the caller's package name, so for package "a.b" the login action is
     * "a.b.ACTION_LOGIN".
     */
    public static final String ACTION_SUFFIX_UA_LOGIN = ".ACTION_LOGIN";
    public static final String ACTION_UA_LOGOUT = "com.ydjw.ua.ACTION_LOGOUT";

    /**
     * The authority of this URI is used both to find the providing app and as the target of the
     * call.
     */
    public static final String PROVIDER_URI_GET_CREDENTIAL = "content://com.ydjw.ua.getCredential";

    public static final String PARAMS_KEY_UA_MESSAGE_ID = "messageId";
    public static final String PARAMS_KEY_UA_VERSION = "version";
    public static final String PARAMS_KEY_UA_APP_ID = "appId";
    public static final String PARAMS_KEY_UA_ORG_ID = "orgId";

    public static final String PARAMS_KEY_UA_NETWORK_AREA_CODE = "networkAreaCode";

    public static final String PARAMS_KEY_UA_PACKAGE_NAME = "packageName";

    public static final String PARAMS_KEY_UA_RET_CODE = "resultCode";
    public static final String PARAMS_KEY_UA_APP_CREDENTIAL = "appCredential";
    public static final String PARAMS_KEY_UA_USER_CREDENTIAL = "userCredential";
    public static final String PARAMS_KEY_UA_RET_MESSAGE = "message";

    /**
     * 0 delivers credentials, -5 starts the login flow, -7 and -99 are produced locally, and any
     * other code is passed on with the provider's message.
     */
    public static final int PARAMS_KEY_UA_RET_SUCCESS = 0;

    public static final int PARAMS_KEY_UA_RET_ERROR_NOT_EXISTS = -5;

    public static final int PARAMS_KEY_UA_RET_ERROR_PARAMS = -3;

    public static final int PARAMS_KEY_UA_RET_ERROR_OTHER = -99;

    public static final int CREDENTIAL_CLIENT_NOT_INSTALLED = -7;

    public static final String PARAMS_KEY_UA_VERSION_VALUE = "1";

    //UA用户登录信息对象
    public static final String PARAMS_KEY_THIRD_APP_INFO = "third_app_info";

    /**
     * A new UUID per call; a reply whose messageId differs is rejected.
     */
    private String mMessageId;

    /**
     * Becomes true only when the provider answers -5; the receiver retries only while it is true,
     * and each call that finds the provider resets it.
     */
    private boolean notExists = false;

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean registered = false;

    /**
     * Copies the builder's fields without checks; unset values stay null and are sent to the
     * provider as null.
     */
    public UaCredentialApi(Builder builder) {
        mContext = builder.mContext;
        version = builder.version;
        appId = builder.appId;
        orgId = builder.orgId;
        networkAreaCode = builder.networkAreaCode;
    }

    public static class Builder {
        protected String appId;
        protected String orgId;
        protected String version;
        protected String networkAreaCode;
        protected Context mContext;


        public Builder(Context context) {
            this.mContext = context;

        }


        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder setNetworkAreaCode(String networkAreaCode) {
            this.networkAreaCode = networkAreaCode;
            return this;
        }

        public UaCredentialApi build() {
            return new UaCredentialApi(this);
        }

    }

    private BroadcastReceiver uaLoginInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Matches by substring, so only actions containing ".ACTION_LOGIN" retry; the logout
            // action fails this test and is ignored.
            if (action.contains(ACTION_SUFFIX_UA_LOGIN)) {
                if (notExists) {
                    loginUaForCredential(mContext);
                }
            }
        }
    };

    /**
     * The receiver is registered before the first call so that a login completed in the UA client
     * can trigger the retry; release must be called to unregister it.
     */
    public void reqCredential(CredentialReqCallBack credentialReqCallBack) {
        this.credentialReqCallBack = credentialReqCallBack;
        IntentFilter intentFilter = new IntentFilter();
        String action = mContext.getPackageName() + ACTION_SUFFIX_UA_LOGIN;
        intentFilter.addAction(action);
        // The logout action is the package name directly followed by the full logout string, e.g.
        // "a.bcom.ydjw.ua.ACTION_LOGOUT".
        intentFilter.addAction(mContext.getPackageName()+ACTION_UA_LOGOUT);
        mContext.registerReceiver(uaLoginInReceiver, intentFilter);
        registered = true;
        loginUaForCredential(mContext);
    }

    public void release() {
        notExists = false;
        if (!registered) {
            return;
        }
        mContext.unregisterReceiver(uaLoginInReceiver);
        registered = false;
    }

    /**
     * Checks the client, sends the request bundle through ContentResolver.call, validates the
     * reply and hands it to receiveCredential; any failure is reported as a callback code.
     */
    private void loginUaForCredential(Context context) {
        boolean uaClientInstall = isCredentialProviderExist(context);
        if (!uaClientInstall) {
            credentialReqCallBack.onCredentialCallBack(CREDENTIAL_CLIENT_NOT_INSTALLED, "未找到UA客户端", "", "");
            return;
        }
        // Cleared so a later login broadcast retries only if this attempt again returns -5.
        notExists = false;
        String messageId = UUID.randomUUID().toString();
        mMessageId = messageId;
        Uri uri = Uri.parse(PROVIDER_URI_GET_CREDENTIAL);
        ContentResolver resolver = context.getContentResolver();
        Bundle param = new Bundle();
        String pkgName = context.getPackageName();
        param.putString(PARAMS_KEY_UA_MESSAGE_ID, messageId);
        param.putString(PARAMS_KEY_UA_VERSION, version);
        param.putString(PARAMS_KEY_UA_APP_ID, appId);
        param.putString(PARAMS_KEY_UA_ORG_ID, orgId);
        param.putString(PARAMS_KEY_UA_NETWORK_AREA_CODE, networkAreaCode);
        param.putString(PARAMS_KEY_UA_PACKAGE_NAME, pkgName);
        try {
            // The method name is empty and the arg null; the client reads everything from the
            // bundle.
            Bundle bundle = resolver.call(uri, "", null, param);
            if (bundle == null) {
                credentialReqCallBack.onCredentialCallBack(PARAMS_KEY_UA_RET_ERROR_OTHER, "获取应用凭证失败,bundle为空", "", "");
                return;
            }
            String serverMsgId = bundle.getString(PARAMS_KEY_UA_MESSAGE_ID);
            // mMessageId is never null here, so a reply without a messageId also fails this check.
            if (!mMessageId.equals(serverMsgId)) {
                credentialReqCallBack.onCredentialCallBack(PARAMS_KEY_UA_RET_ERROR_OTHER, "获取应用凭证失败,messageId不对应", "", "");
                return;
            }
            receiveCredential(bundle);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            receiveCredentialError(null, e);
        } catch (Exception e) {
            e.printStackTrace();
            receiveCredentialError(null, e);
        }
    }

    private void receiveCredentialError(Bundle bundle, Exception e) {
        // With no exception the message ends after the colon.
        credentialReqCallBack.onCredentialCallBack(PARAMS_KEY_UA_RET_ERROR_OTHER, "调用UA客户端获取凭证接口异常：" + (e == null ? "" : e.getMessage()), "", "");
    }

    private void receiveCredential(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so a reply without resultCode takes the
        // success branch.
        int retCode = bundle.getInt(PARAMS_KEY_UA_RET_CODE);
        if (retCode == PARAMS_KEY_UA_RET_SUCCESS) {
            String appCredential = bundle.getString(PARAMS_KEY_UA_APP_CREDENTIAL);
            String userCredential = bundle.getString(PARAMS_KEY_UA_USER_CREDENTIAL);
            // User credential is passed before app credential, matching the interface order.
            credentialReqCallBack.onCredentialCallBack(retCode, "", userCredential, appCredential);
        } else if (PARAMS_KEY_UA_RET_ERROR_NOT_EXISTS == retCode) {
            // No callback fires on this path; the result arrives only after a login broadcast
            // triggers another call.
            notExists = true;
            // Below Android 10 only the flag is set and nothing is launched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Android 10以及以上版本
                Intent intent = new Intent();
                // Relies on the statics set by isCredentialProviderExist earlier in the same
                // loginUaForCredential call.
                intent.setClassName(uaacPackageName, uaacLoginActivityName);
                ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
                // After the id check this equals mMessageId, letting the client tie the login to
                // this request.
                thirdAppInfo.setMessageId(bundle.getString(PARAMS_KEY_UA_MESSAGE_ID));
                thirdAppInfo.setPackageName(mContext.getPackageName());
                thirdAppInfo.setAppId(this.appId);
                thirdAppInfo.setOrgId(this.orgId);
                thirdAppInfo.setNetworkAreaCode(this.networkAreaCode);
                thirdAppInfo.setVersion(this.version);
                intent.putExtra(PARAMS_KEY_THIRD_APP_INFO, thirdAppInfo);
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        } else {
            // For example -3 is forwarded here together with the provider's own message.
            String errorMsg = bundle.getString(PARAMS_KEY_UA_RET_MESSAGE);
            credentialReqCallBack.onCredentialCallBack(retCode, errorMsg, "", "");
        }
    }

    /**
     * On every failure both credential arguments are empty strings.
     */
    public interface CredentialReqCallBack {
        void onCredentialCallBack(int resultCode, String errorMessage, String userCredential, String appCredential);
    }

    /**
     * Besides the boolean result, a successful lookup records which mapped client package and
     * login activity to use.
     */
    private static boolean isCredentialProviderExist(Context context) {
        PackageManager pm = context.getPackageManager();
        // This finds any installed app that exports the credential provider authority; only the
        // mapped UA client packages count.
        ProviderInfo info = pm.resolveContentProvider(Uri.parse(PROVIDER_URI_GET_CREDENTIAL).getAuthority(), PackageManager.GET_META_DATA);
        // Either miss makes the caller report -7 without contacting any provider.
        if (info == null || !packageActivityMap.containsKey(info.applicationInfo.packageName)) {
            return false;
        }
        uaacPackageName = info.applicationInfo.packageName;
        uaacLoginActivityName = packageActivityMap.get(uaacPackageName);
        return true;
    }


}
