// Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge.CallBackFunction): the
// callback a bridge handler answers the page through. The app only names the type.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
