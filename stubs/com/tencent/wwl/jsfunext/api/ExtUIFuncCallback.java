// Stand-in for the JS-extension API's UI callback (vendor JS extension SDK, not available): the host shows
// the extension's views and forwards its fragment lifecycle.
package com.tencent.wwl.jsfunext.api;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.Map;

public interface ExtUIFuncCallback {
    void onSuccess(Map<String, String> result);

    void addView(View view, RelativeLayout.LayoutParams layoutParams);

    void removeView(View view);

    void registerFragmentLifecycleCallbacks(ExtUIFragmentLifecycleCallback callback);

    void unregisterFragmentLifecycleCallbacks(ExtUIFragmentLifecycleCallback callback);
}
