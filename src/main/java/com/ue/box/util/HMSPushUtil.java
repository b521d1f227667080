/*
 * Starts Huawei push only when the feature flag is on and the device brand is huawei, in any
 * letter case.
 */
package com.ue.box.util;

import android.content.Context;
import android.os.Build;

import com.ue.box.utils.PushUtils;
import com.ue.oa.config.Feature;

/**
 * 华为推送初始化
 */
public class HMSPushUtil {

    public static void initHmsPush(Context context) {
        if (Feature.FACTORY_PUSH_HW && "huawei".equalsIgnoreCase(Build.BRAND)) {
            PushUtils.INSTANCE.init(context);
        }
    }
}
