// Stand-in for the JS-extension API's fragment lifecycle callback (vendor JS extension SDK, not available).
package com.tencent.wwl.jsfunext.api;

public interface ExtUIFragmentLifecycleCallback {
    void onDestroy();
}
