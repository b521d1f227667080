/*
 * Routes many named actions from the page to native helpers. These cover fingerprint lock settings
 * kept under a shared-preference flag, Dianju screens, app and package checks, badges, VPN
 * screens, step counts, network-state timing and EventBus notices. Every unmatched action is
 * handed to SafeLoginUtil. Actions that open another screen keep their callback in a shared field,
 * and onActivityResult answers it when that screen returns, matching request codes 365,
 * DIANJU_SEND_REQUEST_CODE and VPN_CHANGE_REQUEST_CODE.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.ue.box.EventBusModel;
import com.ue.box.activity.VPNLoginActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.connection.common.VPNUtil;
import com.ue.box.connection.garsadex.VPNSettingActivity;
import com.ue.box.connection.ui.VPNChangePasswordActivity;
import com.ue.box.util.AppUtils;
import com.ue.box.util.FingerHelper;
import com.ue.box.util.HMSBadgeUtil;
import com.ue.box.util.LocalSharedPreference;
import com.ue.box.util.NetAccessUtils;
import com.ue.box.util.StepManager;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.JSONHelper;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.dianju.DianjuViewActivity;
import com.ue.oa.http.HttpClientEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.DianjuPluginHelper;
import xsf.util.MainHelper;
import xsf.util.SafeLoginUtil;
import xsf.util.TransferDownload;

public class CommonPlugin extends CordovaPlugin {

    public  final static int VPN_CHANGE_REQUEST_CODE = 214;

    public static final int DIANJU_SEND_REQUEST_CODE = 321;
    /**
     * Shared by setFingerprint, dianJuSdk, dianJuTabSdk and changeVPNPassword; each call
     * overwrites it, so only the most recent of these pending requests is answered in
     * onActivityResult.
     */
    private CallbackContext callbackContext;
    private FingerHelper mFingerHelper;
    private Activity mActivity;
    private LocalSharedPreference mLocalSharedPreference;

    private void initProgress(){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(cordova.getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("请稍后...");
        }
    }

    public ProgressDialog progressDialog;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        super.initialize(cordova, webView);
        // The dialog is created once here, with the Cordova activity as its context.
        initProgress();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Refreshed on every call so later branches and onActivityResult use the current activity;
        // the next line publishes this plugin instance in a static field of DroidGapActivity.
        mActivity = cordova.getActivity();
        DroidGapActivity.mCordovaPlugin = this;
        if ("setFingerprint".equals(action)) {
            mLocalSharedPreference = new LocalSharedPreference(webView.getContext());
            this.callbackContext = callbackContext;
            // Fingerprint checks need API 23 or later; older devices and devices without
            // fingerprint support get an error right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerHelper = new FingerHelper(webView.getContext());
                boolean isSurport = mFingerHelper.hasSupportFingerprints();
                if (isSurport) {
                    boolean hasEnrolled = mFingerHelper.hasEnrolledFinger();
                    boolean keyguardSecure = mFingerHelper.isKeyguardSecure();
                    // Both an enrolled finger and a secured lock screen are needed; if either is
                    // missing the user is offered system settings, and the stored callback is
                    // answered later in onActivityResult under request code 365.
                    if (hasEnrolled && keyguardSecure) {
                        mLocalSharedPreference.setData("HAS_FINGER_LOCK",true);
                        callbackContext.success();
                    } else {
                        startSetting();
                    }
                } else {
                    callbackContext.error("暂不支持指纹");
                }
            } else {
                callbackContext.error("暂不支持指纹");
            }

        } else if ("cancerFingerprint".equals(action)) {
            mLocalSharedPreference = new LocalSharedPreference(webView.getContext());
            // Replies with setData's boolean as the text "true" or "false", not as a JSON boolean.
            boolean b = mLocalSharedPreference.setData("HAS_FINGER_LOCK",false);
            callbackContext.success(b + "");
        }else if ("getStatus".equals(action)){
            mLocalSharedPreference = new LocalSharedPreference(webView.getContext());
            // Reads the stored flag, false when it was never set, and replies with it as text.
            boolean b = mLocalSharedPreference.getData("HAS_FINGER_LOCK", false);
            callbackContext.success(b+"");
        }else if (action.equals("dianJuSdk")){
            // The first argument is JSON text, not an object, so it is parsed here; the callback
            // is kept for DianjuPluginHelper.onActivityResult when the screen returns with
            // RESULT_OK.
            String param = (String) args.get(0);
            JSONObject jsonObject = new JSONObject(param);
            this.callbackContext = callbackContext;
            DianjuPluginHelper.openDianju(cordova, jsonObject, callbackContext);
        }else if(action.equals("dianJuTabSdk")) {
            String param = (String) args.get(0);
            JSONObject jsonObject = new JSONObject(param);
            this.callbackContext = callbackContext;
            DianjuPluginHelper.openDianjuTab(cordova,jsonObject,callbackContext,webView);
        }else if(action.equals("openAppByScheme")) {
            JSONObject params = JSONHelper.getJSONObject(args,0);
            // callbackContext is not passed on, so this branch sends no result to the page.
            MainHelper.openApp(cordova.getActivity(),params);
        }else if(action.equals("checkPackage")){
            String packageName = args.getString(0);
            boolean isInstalled = MainHelper.checkPackage(packageName, cordova.getActivity());
            callbackContext.success(isInstalled+"");
        }
        else if (action.equals("setAppBadge")) {
            JSONObject params = JSONHelper.getJSONObject(args,0);
            // A missing count becomes 0; the reply is always the text "true".
            int count = JSONHelper.getInt(params,"count",0);
            HMSBadgeUtil.addBadge(cordova.getActivity(), count);
            callbackContext.success("true");
        }else if(action.equals("SystemTools")){
            // Here the first argument must be an array, and AppUtils answers through the callback
            // itself.
            JSONArray params = args.getJSONArray(0);
            AppUtils.getData(cordova.getActivity(), params, callbackContext);
        }else if(action.equals("VPNSetting")) {
            VPNUtil.startVPNSetting(cordova.getActivity());
        }else if(action.equals("changeVPNPassword")){
            Intent toIntent = new Intent(cordova.getActivity(), VPNChangePasswordActivity.class);
            this.callbackContext = callbackContext;
            // The result arrives in onActivityResult under VPN_CHANGE_REQUEST_CODE; only RESULT_OK
            // clears the current URL, reloads and answers success.
            cordova.getActivity().startActivityForResult(toIntent, VPN_CHANGE_REQUEST_CODE);
        }else if(action.equals("getStepCount")){
            int stepCount = StepManager.getStepCount();
            // Sent as a number, unlike the boolean replies above, which are sent as text.
            callbackContext.success(stepCount);
        }else if (action.equals("openVPNLoginPage")){
            //打开VPN登录页面
            JSONObject params = JSONHelper.getJSONObject(args,0);
            String toast_message = JSONHelper.getString(params,"toast_message");
            String current_username = JSONHelper.getString(params,"current_username");
            Intent loginIntent = new Intent(cordova.getActivity(), VPNLoginActivity.class);
            loginIntent.putExtra("TOAST_MESSAGE", toast_message);
            loginIntent.putExtra("CURRENT_USERNAME", current_username);
            // Request code 110 matches none of the codes checked in onActivityResult, so its
            // result goes to SafeLoginUtil; the page gets success as soon as the screen starts,
            // not after login.
            cordova.getActivity().startActivityForResult(loginIntent, 110);
            callbackContext.success();
        }else if ("reload".equals(action)){
            //刷新webview
            EventBus.getDefault().post(new EventBusModel("reload"));
        }else if("getNetState".equals(action)){
            // The keep-callback flag leaves the page's callback open for later results; the timer
            // started next receives it and is stopped in onDestroy.
            PluginResult result = new PluginResult(PluginResult.Status.OK,"getNetState");
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            NetAccessUtils.startTimer(callbackContext);
        }else if("closeActivity".equals(action)){
            JSONObject params = JSONHelper.getJSONObject(args,0);
            // The parameters are posted as their JSON text, so only EventBus subscribers taking a
            // String receive them; no reply is sent.
            EventBus.getDefault().post(params.toString());
        }else if ("goVPNSettingActivity".equals(action)){
            // mActivity was set at the top of this method, so this check fails only when Cordova
            // has no activity; success is sent before the current activity is finished.
            if (mActivity!=null){
                Intent intent = new Intent(mActivity,VPNSettingActivity.class);
                mActivity.startActivity(intent);
                callbackContext.success();
                mActivity.finish();
            }
        }
        else {
            // Every action not matched above goes here, and since the method then returns true,
            // Cordova never reports an unknown action for this plugin.
            SafeLoginUtil.execute(cordova.getActivity(),action,args,callbackContext);
        }
        return true;
    }

    /**
     * Without storage permission it requests it and answers an error, with no retry.
     */
    private void download(final String url, final String title, final boolean canEdit, final String uploadUrl, final CallbackContext callbackContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10023);
                callbackContext.error("没有权限");
                return;
            }
        }
        progressDialog.show();
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                long start_time = System.currentTimeMillis();
                HttpClientEx http = new HttpClientEx();
                String filePath = ASFApplicationN.getTempDir() + "file/" + title;

                long end_time = System.currentTimeMillis();

                try {
                    if (TransferDownload.download(cordova, url, filePath, webView, new TransferDownload.DownloadResultCallback() {
                        @Override
                        public void result(boolean success, String result, long total_length) {
                            Log.i("adasdasda", total_length + "");
                        }
                    })) {
                        int time = (int) ((end_time-start_time)/1000);

                        Log.i("adadsasdads",time+"");
                        mHandler.sendEmptyMessage(0);
                        Intent intent = new Intent(webView.getContext(), DianjuViewActivity.class);
                        intent.putExtra("canEdit", canEdit);
                        intent.putExtra("TITLE", title);
                        intent.putExtra("PATH", filePath);
                        intent.putExtra("UPLOADURL", uploadUrl);
                        cordova.getActivity().startActivityForResult(intent, DIANJU_SEND_REQUEST_CODE);
                        JSONObject jsonObject = new JSONObject();
                        JSONHelper.put(jsonObject, "message", "dianjuOpenSuccess");
                        JSONHelper.put(jsonObject, "result", true);
                        JSONHelper.put(jsonObject, "type", "open");
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject.toString());
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        JSONHelper.put(jsonObject, "message", "dianjuOpenError");
                        JSONHelper.put(jsonObject, "result", false);
                        JSONHelper.put(jsonObject, "type", "open");
                        callbackContext.error(jsonObject.toString());
                        SystemUtils.showToastOnUIThread(cordova.getActivity(), "文件下载失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message 0 dismisses the progress dialog; any other code is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void startSetting() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(webView.getContext());
        dialogBuilder.setTitle("请开启指纹解锁");
        dialogBuilder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // Settings is launched with request code 365 only when the web view's context is a
                // DroidGapActivity.
                if (webView.getContext() instanceof DroidGapActivity) {
                    ((DroidGapActivity) webView.getContext()).startActivityForResult(intent, 365);
                }
            }
        });
        dialogBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.create().show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is ignored here and enrollment is checked again instead; if mFingerHelper is
        // null, both flags stay false and an error is sent.
        if (requestCode == 365) {
            boolean hasEnrolled = false;
            boolean keyguardSecure = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mFingerHelper != null) {
                    hasEnrolled = mFingerHelper.hasEnrolledFinger();
                    keyguardSecure = mFingerHelper.isKeyguardSecure();
                }
                if (hasEnrolled && keyguardSecure){
                    boolean b = mLocalSharedPreference.setData("HAS_FINGER_LOCK",true);
                    callbackContext.success(b+"");
                    SystemUtils.showToastOnUIThread(webView.getContext(),"设置成功");
                }else {
                    SystemUtils.showToastOnUIThread(webView.getContext(),"设置失败");
                    callbackContext.error("设置失败");
                }
            }
        }else if (requestCode == DIANJU_SEND_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            DianjuPluginHelper.onActivityResult(intent,callbackContext);
        }else if(requestCode == VPN_CHANGE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // Clearing currentUrl and posting the reload event run on the UI thread; the success
            // reply below is sent without waiting for them.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DroidGapActivity.currentUrl = "";
                    EventBus.getDefault().post(new EventBusModel("reload"));
                }
            });
            callbackContext.success();
        }else {
            SafeLoginUtil.onActivityResult(requestCode,resultCode,intent);
        }
    }


    @Override
    public void onDestroy() {
        // Stops the timer started by getNetState before Cordova tears the plugin down.
        NetAccessUtils.stopTimer();
        SafeLoginUtil.onDestory();
        super.onDestroy();
    }
}
