/*
 * Cordova interface that reports each "onPageFinished" message to an optional listener. It then
 * passes every message to the host activity's onMessage, and uses Cordova's own handling only when
 * the activity is not a CordovaActivity.
 */
package com.ue.celap;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Cordova 接口实现：页面加载完成（消息 "onPageFinished"）时通知监听者
 */
public class CordovaInterfaceImpl extends org.apache.cordova.CordovaInterfaceImpl {

    /**
     * 页面加载完成监听
     */
    public interface OnCordovaLoadFinishedListener {
        void loadFinished(String url);
    }

    /**
     * Package-visible so CordovaActivity can skip its own loadPageFinish call while a listener is
     * set; null means no listener.
     */
    OnCordovaLoadFinishedListener onCordovaLoadFinishedListener;

    public CordovaInterfaceImpl(AppCompatActivity activity) {
        super(activity);
    }

    public void setOnCordovaLoadFinishedListener(OnCordovaLoadFinishedListener listener) {
        this.onCordovaLoadFinishedListener = listener;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id) && onCordovaLoadFinishedListener != null) {
            onCordovaLoadFinishedListener.loadFinished(data == null ? null : data.toString());
        }
        // 其余消息交给宿主 Activity 处理
        if (activity instanceof org.apache.cordova.CordovaActivity) {
            return ((org.apache.cordova.CordovaActivity) activity).onMessage(id, data);
        }
        return super.onMessage(id, data);
    }
}
