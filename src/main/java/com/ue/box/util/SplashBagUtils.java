/*
 * Sets a splash view's background to a drawable found by name, preferring a landscape variant when
 * the screen is in landscape.
 */
package com.ue.box.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.ue.box.app.ASFApplicationN;

/**
 * 设置启动页背景
 */
public class SplashBagUtils {

    public static void setSplashBag(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        int resId = getSplashResId(activity);
        // getIdentifier returns 0 for a missing drawable; the view then keeps its existing
        // background.
        if (resId != 0) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * 横屏时优先使用"_land"图片
     */
    static int getSplashResId(Activity activity) {
        String name = ASFApplicationN.LOADING_IMAGE;
        int resId = 0;
        // If the base name were "splash", a landscape screen tries "splash_land" first and falls
        // back to "splash" when that drawable does not exist.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resId = activity.getResources().getIdentifier(name + "_land", "drawable", activity.getPackageName());
        }
        if (resId == 0) {
            resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        }
        return resId;
    }
}
