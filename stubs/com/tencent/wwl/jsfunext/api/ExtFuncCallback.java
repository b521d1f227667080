// Stand-in for the JS-extension API's completion callback (vendor JS extension SDK, not available).
package com.tencent.wwl.jsfunext.api;

import java.util.Map;

public interface ExtFuncCallback {
    void onSuccess(Map<String, String> result);

    void onFail(Map<String, String> result);

    void onCancel(Map<String, String> result);
}
