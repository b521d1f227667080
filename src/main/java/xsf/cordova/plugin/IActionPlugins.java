/*
 * Bridges web-page actions to native Android features: file and image downloads, SMS and phone
 * intents, launching other apps, MD5 and SM4 text conversion, ID card recognition from a photo,
 * contact saving, reflective flag setting, cache clearing and WebSocket push control. Each execute
 * call stores its activity and callback context in fields, and the later asynchronous answers
 * (permission results, photo callbacks, the download thread) reply through those fields. The ID
 * card flow is split: the request picks camera or gallery and records the quality, the hosting
 * activity then calls takeSuccess, and that method either returns paths or starts recognition on
 * an I/O thread.
 */
package xsf.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.IFlytek.card.WebIDCard;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.rensatia.service.ForegroundService;
import com.rensatia.utils.BadgeUtils;
import com.rensatia.utils.MediaUtils;
import com.rensatia.websocket.WebSocketUtils;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.utils.Md5Utils;
import com.ue.asf.util.StringHelper;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.util.StringUtils;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.PushUtils;
import com.ue.celap.BaseActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.http.HttpClientEx;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.ContactsUtils;
import xsf.util.DonwloadSaveImg;
import xsf.util.gm.SM4Util;

/**
 * 常用操作插件
 */
public class IActionPlugins extends BaseCordovaPlugin implements MPhotoCallback {
    /**
     * Overwritten on every execute and used to start every intent in this class.
     */
    Activity activity;
    /**
     * Holds the context of the latest execute call, so asynchronous replies go to whichever
     * request came last.
     */
    CallbackContext callbackContext;
    /**
     * Written by the ID card request and read later in takeSuccess: "1" returns image paths
     * unchanged, and any other value sends each image to recognition.
     */
    String quality="0";
    /**
     * Set by the ID card request and read only when images are deleted, so it decides whether the
     * original image file is removed too.
     */
    boolean isCamera = true;//是否是相机；false 相册

    /**
     * Registers this plugin as the activity's photo callback so that takeSuccess, takeFail and
     * takeCancel receive capture results; the cast requires the hosting activity to be a
     * BaseActivity.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        ((BaseActivity) this.cordova.getActivity()).setMPhotoPluginCallback(this);
    }

    @Override
    public void execute(String action, JSONObject data, CallbackContext callbackContext) throws JSONException {
        // Both fields are stored before dispatch because handlers and their later callbacks read
        // the fields rather than only their parameters.
        this.callbackContext = callbackContext;
        this.activity = cordova.getActivity();
        if("downloadPhoto".equals(action)){
            downloadPhoto(data,callbackContext);
        }else if("downloadFile".equals(action)){
            downloadFile(data,callbackContext);
        }else if("savePhoneNumber".equals(action)){
            savePhoneNumber(data,callbackContext);
        } else if ("callPhone".equals(action)) {
            callPhone(data,callbackContext);
        } else if ("openApp".equals(action)) {
            openApp(data,callbackContext);
        } else if ("encrypt".equals(action)) {
            encrypt(data,callbackContext);
        } else if ("decode".equals(action)) {
            decode(data,callbackContext);
        } else if ("getIdentityCardMsg".equals(action)) {
            getIdentityCardMsg(data,callbackContext);
        } else if ("sendSms".equals(action)) {
            sendSms(data,callbackContext);
         }else if ("setFeatureValue".equals(action)) {
            setFeatureValue(data,callbackContext);
        }else if("clearCache".equals(action)){
            clearCache(data,callbackContext);
         }else if("getPushDeviceInfo".equals(action)){
            getPushDeviceInfo(data,callbackContext);
        }else if ("startPushService".equals(action)
                  ||  "startWSpush".equals(action)){
            // Two action names map to each push handler. An action not listed here calls nothing
            // and sends no answer.
            startPushService(data,callbackContext);
        }else if("stopPushService".equals(action)
                 ||"stopWSpush".equals(action)){
            stopPushService(data,callbackContext);
         }

    }

    /**
     * 下载图片
     * @param params
     * @param callbackContext
     */
    private void downloadPhoto( JSONObject params, CallbackContext callbackContext){
        // Runtime permission checks apply only from API 23. A missing grant starts an asynchronous
        // request and fails this call at once, so the page has to call again after the user allows
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                //进行权限请求
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10023);
                callbackContext.error("没有权限");
                return;
            }
        }
        // The work runs on the UI thread. A null params object sends no answer.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        // A missing "url" key throws JSONException, which is returned as the error
                        // text.
                        String url = params.getString("url");
                        DonwloadSaveImg.donwloadImg(activity,url);
                        // Success is reported as soon as donwloadImg returns.
                        callbackContext.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     * @param params
     * @param callbackContext
     */
    private void downloadFile( JSONObject params, CallbackContext callbackContext){
        // Same permission gate as downloadPhoto, using the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                //进行权限请求
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10023);
                callbackContext.error("没有权限");
                return;
            }
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        String url = params.getString("url");
                        // Both "url" and "title" are required keys. The title becomes the file
                        // name under the download directory.
                        String title = params.getString("title");
                        // Calls the public two-argument overload, which answers through the
                        // callbackContext field; that field holds the same object that execute
                        // passed in.
                        downloadFile(url, title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }

    /**
     * 短信
     * @param params
     * @param callbackContext
     */
    private void sendSms(JSONObject params, CallbackContext callbackContext){
        // SENDTO with an "smsto:" URI opens the messaging app with the number and body filled in.
        // Nothing is sent here, and success only means that screen was started.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        String phone = params.getString("phone");
                        String smsBody = params.getString("sms_body");
                        String action="android.intent.action.SENDTO";
                        Uri data=Uri.parse("smsto:"+phone);
                        Intent intent=new Intent(action,data);
                        intent.putExtra("sms_body", smsBody);
                        activity.startActivity(intent);
                        callbackContext.success("跳转成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }

    //身份证识别
    private void getIdentityCardMsg(JSONObject params, CallbackContext callbackContext){
        // Storage and camera permissions are both required, even when the gallery is chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
                ||cordova.getActivity().checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                //进行权限请求
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ,Manifest.permission.CAMERA}, 10023);
                callbackContext.error("没有权限");
                return;
            }
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        // Only type "1" selects the camera; any other value, including blank,
                        // opens the gallery. The quality value is kept in the field so that
                        // takeSuccess can branch on it later.
                        String type = params.getString("type");//0：相册，1：相机
                        quality=params.getString("quality");//0是识别 压缩，1不压缩
                        if(StringUtils.isNotBlank(type)&&("1".equals(type))){
                            isCamera=true;
                            ((BaseActivity) cordova.getActivity()).doCapture(quality);
                        }else {
                            isCamera=false;
                            ((BaseActivity) cordova.getActivity()).doGallery(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Runs recognition on the compressed image on an I/O thread and delivers the result on the
     * main thread. If the payload has no result, the error "result null" is emitted. Both the
     * success and the error branch delete the images afterwards.
     */
    private void getIdentityCardMsg(String compressPath,String originalPath){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                WebIDCard idCard = new WebIDCard();
                WebIDCard.ResponseData respData = idCard.imageContrast(compressPath);
                if (respData.getPayLoad().getResult() != null) {
                    String textBase64 = respData.getPayLoad().getResult().getText();
                    String result = null;
                    // java.util.Base64 exists only from API 26, so older devices decode with
                    // android.util.Base64. The bytes become a String in the platform default
                    // charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        result = new String(Base64.getDecoder().decode(textBase64));
                    } else {
                        result = new String(android.util.Base64.decode(textBase64, android.util.Base64.DEFAULT));
                    }
                    // The decoded text is recognition JSON; it is flattened to a single
                    // type-to-value object before it is emitted.
                    String resultStr = identityjsonToText(result);
                    e.onNext(resultStr);
                    e.onComplete();
                }else {
                    e.onError(new Exception("result null"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String o) throws Exception {
                                   callbackContext.success(o);
                                   deleteIdentityImage(compressPath,originalPath);//删除图片
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   callbackContext.error(throwable.getMessage());
                                   deleteIdentityImage(compressPath,originalPath);//删除图片
                               }
                           }
                );
    }

    /**
     * 返回身份证json
     * @param obj
     * @return
     */
    private String identityjsonToText(String obj){
        com.alibaba.fastjson.JSONObject resultObj=new com.alibaba.fastjson.JSONObject();
        try {
            com.alibaba.fastjson.JSONObject jsonObjects= JSON.parseObject(obj);
            JSONArray dataList=jsonObjects.getJSONArray("object_list");
            com.alibaba.fastjson.JSONObject objectsList=dataList.getJSONObject(0);
            JSONArray pairList=objectsList.getJSONArray("region_list");
            for (int i = 0; i < pairList.size(); i++) {
                com.alibaba.fastjson.JSONObject indexObj=pairList.getJSONObject(i);
                String key=indexObj.getString("type");
                JSONArray text_block_list=indexObj.getJSONArray("text_block_list");
                String value=text_block_list.getJSONObject(0).getString("value");
                resultObj.put(key,value);
            }

        }catch (com.alibaba.fastjson.JSONException e){
            resultObj.put("Nation","");
            resultObj.put("Address","解析错误");
            resultObj.put("Birthday","");
            resultObj.put("Gender","");
            resultObj.put("ID","");
            resultObj.put("Name","");
        }

        return resultObj.toJSONString();
    }

    /**
     * 删除图片
     */
    private void deleteIdentityImage(String compressPath,String originalPath) {
        if (StringUtils.isNotBlank(compressPath)) {
            File file = new File(compressPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        // A gallery pick's original path points at an existing album image, so only a camera
        // shot's original is deleted. Because isCamera is read at this moment, a newer ID card
        // request made before recognition finishes changes the outcome.
        if(isCamera) {//是相机才进行删除操作
            if (StringUtils.isNotBlank(originalPath)) {
                File file = new File(originalPath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE. From API 23, SoulPermission
     * checks or requests the permission and answers asynchronously through the stored callback.
     * Below API 23 the permission was granted at install, so the call starts at once.
     */
    public void callPhone(String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckRequestPermissionListener() {
                @Override
                public void onPermissionOk(Permission permission) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + phoneNum);
                    intent.setData(data);
                    activity.startActivity(intent);
                    callbackContext.success();
                }
                @Override
                public void onPermissionDenied(Permission permission) {
                    SystemUtils.showToast(activity, "权限获取失败");
                    callbackContext.error("权限获取失败");
                }
            });
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            activity.startActivity(intent);
            callbackContext.success();
        }
    }

    /**
     * Same flow as callPhone but with ACTION_DIAL, which opens the dialer with the number filled
     * in and leaves placing the call to the user.
     */
    public void callPhoneToPanel(String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CALL_PHONE, new CheckRequestPermissionListener() {
                @Override
                public void onPermissionOk(Permission permission) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phoneNum);
                    intent.setData(data);
                    activity.startActivity(intent);
                    callbackContext.success();
                }

                @Override
                public void onPermissionDenied(Permission permission) {
                    SystemUtils.showToast(activity, "权限获取失败");
                    callbackContext.error("权限获取失败");
                }
            });
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            activity.startActivity(intent);
            callbackContext.success();
        }
    }

    /**
     * Saves into the "file/" folder under the app temp directory. A null title is rejected before
     * the containment check. For example, title "../x.pdf" resolves outside that folder and fails
     * with "下载失败".
     */
    public void downloadFile(final String url, String title) {
        final String baseDir = ASFApplicationN.getTempDir() + "file/";
        final String localPath = baseDir + title;
        if (title == null || !isInsideDir(new File(baseDir), new File(localPath))) {
            callbackContext.error("下载失败");
            return;
        }
        // mHandler receives message 1 before the worker thread starts and message 0 once the
        // transfer returns, whatever the outcome.
        mHandler.sendEmptyMessage(1);
        new Thread(new Runnable() {
            public void run() {
                HttpClientEx client = new HttpClientEx();
                // The blocking download runs on a plain thread so that the UI thread, which called
                // this method, is not held up.
                boolean isComplete = client.downFile(url, localPath);
                mHandler.sendEmptyMessage(0);
                if (isComplete) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status", "1");
                        object.put("message", "文件下载成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The page receives the local file path, not the status object.
                    callbackContext.success(localPath);
                }else {
                    callbackContext.error("下载失败");
                }
            }
        }).start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops a sibling such as "/t/file2/a" from matching base "/t/file", and the directory itself
     * also fails because it lacks the trailing separator. If the paths cannot be resolved, the
     * result is false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The "sm4" type encrypts through sm4EnOrDecode; any other type returns an MD5 digest of
     * encryptKey. An empty encryptKey is rejected before either branch.
     */
    private void encrypt(JSONObject params,CallbackContext callbackContext){
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        String projectName = getString(params, "proName");
                        String encryptKey = getString(params, "encryptKey");
                        String encryptType = getString(params, "encryptType");
                        if(encryptKey.isEmpty()){
                            callbackContext.error("encryptKey不能为空");
                        }else {
                            String result="";
                            if(StringUtils.isNotBlank(encryptType)&&(encryptType.equals("sm4"))) {//sm4加密
                                result=sm4EnOrDecode(projectName, encryptKey,1,params,callbackContext);
                            }else {//默认md5加密
                                // For that one project name, and only when no type was given, a
                                // fixed suffix is appended before hashing, so the same input
                                // hashes differently than for other projects.
                                if(StringHelper.isNotNullAndEmpty(projectName)&&projectName.equals("YQFKCX")&&StringUtils.isNullOrEmpty(encryptType)){
                                    encryptKey=encryptKey+"YOUR_MD5_SALT";
                                }
                                result= Md5Utils.getMD5(encryptKey);
                            }
                            callbackContext.success(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }
    /**
     * Only decodeType "sm4" produces a value; any other type reaches success with result still
     * null.
     */
    private void decode(JSONObject params,CallbackContext callbackContext){
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        String projectName = getString(params, "proName");
                        String decodeKey = getString(params, "decodeKey");
                        String decodeType = getString(params, "decodeType");
                        if(decodeKey.isEmpty()){
                            callbackContext.error("encryptKey不能为空");
                        }else {
                            String result=null;
                            if(StringUtils.isNotBlank(decodeType)&&(decodeType.equals("sm4"))) {
                                result = sm4EnOrDecode(projectName, decodeKey,2,params,callbackContext);//解码
                            }
                            callbackContext.success(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }

    /**
     * type 1 encrypts and any other value decrypts, both with SM4 in CBC mode with padding. The
     * key and IV come from a fixed pair for one project name, otherwise from "sm4Key" and "sm4Iv"
     * when both are non-blank, and otherwise stay empty strings. A failure is reported through
     * callbackContexts and returns null.
     */
    private String sm4EnOrDecode(String projectName,String text,int type,JSONObject params,CallbackContext callbackContexts){
        String resultValue = null;
        String key="";
        String iv="";
        try {
            if(StringHelper.isNotNullAndEmpty(projectName)&&projectName.equals("YQFKCX")){
                key="YOUR_SM4_KEY_16B";
                iv="YOUR_SM4_IV_16BY";
            }else {
                if(StringUtils.isNotBlank(getString(params,"sm4Key"))&&StringUtils.isNotBlank(getString(params,"sm4Iv"))){
                    key=getString(params,"sm4Key");
                    iv=getString(params,"sm4Iv");
                }
            }
            if(type==1) {
                resultValue = SM4Util.encrypt_Cbc_Padding(text, key,iv);
            }else {
                resultValue= SM4Util.decrypt_Cbc_Padding(text, key,iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContexts.error(e.toString());
        }
        return resultValue;
    }

    /**
     * 打开指定应用程序  没有安装过跳转到下载页
     */
    private void openApp(JSONObject params,CallbackContext callbackContext){
        // appUrl is used as a package name. getLaunchIntentForPackage returns null when that
        // package is not installed or has no launcher entry, and then a fixed download page opens
        // in a browser through ACTION_VIEW.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(params!=null){
                    try {
                        String appUrl = params.getString("appUrl");
                        // The value is discarded, but the call still makes "appDownUrl" a required
                        // key, because a missing key throws JSONException.
                        params.getString("appDownUrl");
                        if(StringHelper.isNotNullAndEmpty(appUrl)) {
                            PackageManager packageManager = activity.getPackageManager();
                            // 通过包名获取要跳转的app的启动页（如果该app没安装，返回的是null）
                            Intent intent = packageManager.getLaunchIntentForPackage(appUrl);
                            if(null != intent){
                                activity.startActivity(intent);
                            }else {
                                //学习强国下载页的链接
                                Uri uri = Uri.parse("https://h5.xuexi.cn/page/download.html");
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(mIntent);
                            }
                            callbackContext.success();
                        }else {
                            callbackContext.error("appUrl不能为空");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }
        });
    }
    /**
     * 拨打电话
     *
     */
    private void callPhone(JSONObject params, CallbackContext callbackContext) {
        // Both "phoneNumber" and "callType" are required keys. callType "1" opens the dialer, and
        // any other value places the call directly; both paths answer later through the
        // callbackContext field.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (params != null) {
                    try {
                        String phoneNumber = params.getString("phoneNumber");
                        String callType=params.getString("callType");
                        if(StringHelper.isNotNullAndEmpty(phoneNumber)){
                            if(StringHelper.isNotNullAndEmpty(callType)&&callType.equals("1")){//跳转拨号页面
                                callPhoneToPanel(phoneNumber);
                            }else {
                                callPhone(phoneNumber);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
            }

        });
    }

    /**
     * 保存新的联系人 or 更新原有联系人
     * @param params
     * @param callbackContext
     */
    private void savePhoneNumber( JSONObject params, CallbackContext callbackContext){
        // Unlike the download actions, this permission check runs inside the UI-thread task. The
        // request code used here differs from the download and ID card one.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (cordova.getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED) {
                        //进行权限请求
                        cordova.getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 10003);
                        callbackContext.error("没有权限");
                        return;
                    }
                }
                String phoneNumber = getString(params, "phoneNumber", "");
                String name = getString(params, "name", "");
                // Missing keys fall back to the defaults, so a missing "type" creates a new
                // contact. Only "0" creates; every other value updates an existing contact.
                String type=getString(params, "type", "0");
                if (StringHelper.isEmpty(phoneNumber)) {
                    callbackContext.error("号码为空");
                    return;
                }
                // 0:新建 1:更新
                if("0".equals(type)) {
                    ContactsUtils.saveNewContact(cordova.getActivity(), phoneNumber, name);
                }else {
                    ContactsUtils.saveExistContact(cordova.getActivity(), phoneNumber, name);
                }
                callbackContext.success();
            }
        });
    }

    /**
     * getField finds only public fields, and set(null, …) works only on static ones. An unknown
     * name, an instance field or a final field throws and is answered with the exception message.
     * For example, {"field":"FACTORY_PUSH_HW","value":true} changes the flag that the push methods
     * check. A field of any type other than the four handled here is left unchanged, yet success
     * is still sent.
     */
    private void setFeatureValue(JSONObject params, CallbackContext callbackContext){
        try {
            Class<Feature> clazz = Feature.class;
            String fieldName = getString(params, "field");
            Field f = clazz.getField(fieldName);
            String type = f.getType().getName();
            if ("boolean".equals(type)) {
                f.set(null, params.getBoolean("value"));
            }
            if ("long".equals(type)) {
                f.set(null, params.getLong("value"));
            }
            if ("int".equals(type)) {
                f.set(null, params.getInt("value"));
            }
            if ("java.lang.String".equals(type)) {
                f.set(null, params.getString("value"));
            }
            callbackContext.success();
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }

    }

    //清理
    private void clearCache(JSONObject params, CallbackContext callbackContext){
        // Only regular files are removed, because deleteFile leaves directories in place. Any
        // exception is swallowed and the call still reports success.
        try {
            //清理内部存储上的缓存
            deleteFile(cordova.getActivity().getCacheDir());
            // The external cache is cleared only while external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//有SD卡，清除外置缓存
                deleteFile(cordova.getActivity().getExternalCacheDir());
            }
            //清除x5内核缓存
            WebStorage.getInstance().deleteAllData();
            //清除系统webView缓存
            android.webkit.WebStorage.getInstance().deleteAllData();
        }catch (Exception e){
            e.printStackTrace();
        }
        callbackContext.success();
    }

    //获取推送设备信息
    private void getPushDeviceInfo(JSONObject params, CallbackContext callbackContext){
        // Returns the JSONObject built by PushUtils unchanged, or the exception message on
        // failure.
        try {
            JSONObject data = PushUtils.INSTANCE.getDeviceInfo(cordova.getActivity());
            callbackContext.success(data);
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * When vendor push is enabled and the device brand matches the name below, the method returns
     * before starting anything, so WebSocket push and vendor push are never both active there.
     */
    private void startPushService(JSONObject params, CallbackContext callbackContext){
        //开启厂商推送的华为设备不使用websocket推送
        if(Feature.FACTORY_PUSH_HW && "huawei".equalsIgnoreCase(Build.BRAND)){
            return ;
        }
        Intent intent = new Intent(cordova.getActivity(), ForegroundService.class);
        // From API 26 a background start needs startForegroundService, after which the service
        // must promptly enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cordova.getActivity().startForegroundService(intent);
        } else {
            cordova.getActivity().startService(intent);
        }
        String userId = getString(params, "userId");
        String token = getString(params, "token");
        // The socket address is the configured base plus userId plus a token query; for example,
        // userId "42" and token "abc" give base + "42?token=abc".
        String url = Feature.WEBSOCKET_PUSH_ADDRESS + userId + "?token=" + token;
        WebSocketUtils.INSTANCE.connect(url);
        //读取声音文件资源
        MediaUtils.INSTANCE.init(cordova.getActivity(), Uri.parse("android.resource://" + cordova.getActivity().getPackageName() + "/raw/notify"));
        callbackContext.success();
    }

    /**
     * Applies the same brand and flag check as startPushService so that start and stop stay
     * paired. It then stops the service, closes the socket, clears the launcher badge and releases
     * the sound player.
     */
    private void stopPushService(JSONObject params, CallbackContext callbackContext){
        //开启厂商推送的华为设备不使用websocket推送
        if(Feature.FACTORY_PUSH_HW && "huawei".equalsIgnoreCase(Build.BRAND)){
            return ;
        }
        Intent intent = new Intent(cordova.getActivity(), ForegroundService.class);
        cordova.getActivity().stopService(intent);
        WebSocketUtils.INSTANCE.release();
        //清除气泡
        BadgeUtils.INSTANCE.clear(cordova.getActivity(), SplashActivity.class);
        MediaUtils.INSTANCE.release();
        callbackContext.success();
    }


    //图片回调
    @Override
    public void takeSuccess(TResult result) {
        // In the uncompressed mode each entry reports the original path under both keys and the
        // whole list is answered once. In the other mode each image starts its own recognition,
        // which answers later; the entries added to the list in that mode stay empty and are never
        // sent.
        List<TImage> tImages;
        tImages = result.getImages();
        if(tImages != null && tImages.size() > 0){
            org.json.JSONArray list = new org.json.JSONArray();
            for(int i = 0; i < tImages.size(); i++){
                JSONObject object = new JSONObject();
                try {
                    // 1是大图，0是压缩后的图
                    if("1".equals(quality)){
                        object.put("compressPath",tImages.get(i).getOriginalPath());
                        object.put("originalPath", tImages.get(i).getOriginalPath());
                    }else {
                        String compressPath = tImages.get(i).getCompressPath();
                        String originalPath= tImages.get(i).getOriginalPath();
                        getIdentityCardMsg(compressPath,originalPath);

                    }
                    list.put(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
            // Only the uncompressed images are answered here; the others answer after recognition.
            if("1".equals(quality)){
                callbackContext.success(list);
            }
        }else {
            callbackContext.error("图片不存在");
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Forwards the picker's failure message as the error.
        callbackContext.error(msg);
    }

    @Override
    public void takeCancel() {
        // Cancelling the capture or the gallery is reported as an error so that the page's pending
        // call ends.
        callbackContext.error("取消");
    }


    /**
     * 递归删除文件或目录
     * @param dir
     * @return
     */
    public boolean deleteFile(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                boolean success = deleteFile(new File(dir, s));
                if (!success) {
                    return false;
                }
            }
            return true;
        } else {
            return dir.delete();
        }
    }

}
