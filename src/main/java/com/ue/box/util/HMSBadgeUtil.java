/*
 * Sets the app's icon badge number through the Huawei launcher's content provider, naming the
 * app's launch activity as the target.
 */
package com.ue.box.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 华为桌面角标
 */
public class HMSBadgeUtil {
    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    public static void addBadge(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            // Without a launch activity there is no icon to badge, so nothing is sent.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null) {
                return;
            }
            ComponentName component = launch.getComponent();
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", component == null ? "" : component.getClassName());
            // Negative counts are clamped, e.g. -3 sends 0.
            extra.putInt("badgenumber", Math.max(count, 0));
            // Throws on launchers without this provider; the catch below turns that into a silent
            // no-op.
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            // 非华为桌面没有该角标接口
        }
    }
}
