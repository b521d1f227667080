/*
 * Cordova host activity that puts in this package's CordovaInterfaceImpl and CordovaWebViewImpl
 * and turns the "onPageFinished" message into a loadPageFinish(url) call, which subclasses
 * override. makeCordovaInterface keeps the interface it builds, so onMessage can check whether a
 * load listener is set.
 */
package com.ue.celap;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 项目的 Cordova 宿主基类：使用本包的 CordovaInterfaceImpl 与 CordovaWebViewImpl，
 * 页面加载完成时回调 loadPageFinish。init() 由子类在设置好界面和参数后自行调用。
 */
public class CordovaActivity extends org.apache.cordova.CordovaActivity {

    /**
     * 最近一次执行的插件（WPS、Common 等插件把自己放在这里，以便接收结果和事件）
     */
    public static CordovaPlugin mCordovaPlugin;

    /**
     * OpenWebPlugin 打开页面后等待关闭结果
     */
    public static CordovaPlugin OpenWebPlugin;

    /**
     * Set in makeCordovaInterface and null until Cordova calls that method.
     */
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    protected org.apache.cordova.CordovaInterfaceImpl makeCordovaInterface() {
        cordovaInterface = new CordovaInterfaceImpl(this);
        return cordovaInterface;
    }

    @Override
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    @Override
    public Object onMessage(String id, Object data) {
        // 设置了加载完成监听时由 CordovaInterfaceImpl 通知，不再重复回调
        if ("onPageFinished".equals(id)
                && (cordovaInterface == null || cordovaInterface.onCordovaLoadFinishedListener == null)) {
            // Passes data through toString(), so null data gives a null url rather than an
            // exception.
            loadPageFinish(data == null ? null : data.toString());
        }
        return super.onMessage(id, data);
    }

    /**
     * 页面加载完成
     */
    public void loadPageFinish(String url) {
    }
}
