/*
 * Opens another app from a JSON description. A non-empty "uri" is launched as a VIEW intent;
 * otherwise a non-empty "packageName" is launched through the package manager's launch intent.
 * When both are empty, or the app cannot be opened, a Chinese toast is shown on the UI thread.
 * checkPackage supplies the install test for the package-name path.
 */
package xsf.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ue.asf.util.StringHelper;
import com.ue.box.util.SystemUtils;
import com.ue.box.utils.JSONHelper;

import org.json.JSONObject;

public class MainHelper {

    public static void openApp(Activity mContext, JSONObject info) {
        String uri = JSONHelper.getString(info, "uri", "");
        String packageName = JSONHelper.getString(info, "packageName", "");
        String title = JSONHelper.getString(info, "title", "");
        // 有uri 优先使用uri方案
        if (StringHelper.isNotNullAndEmpty(uri)) {
            // The uri wins even when packageName is also set. With both empty, the title still
            // goes into the error toast, so an empty title gives "打开出错 。…".
            openAppByScheme(mContext, uri, title);
        } else if (StringHelper.isNotNullAndEmpty(packageName)) {
            // 根据应用包名打开应用
            openAppByPackageName(mContext, packageName, title);
        } else {
            SystemUtils.showToastOnUIThread(mContext, "打开" + title + "出错 。请联系系统管理员。");
        }
    }

    public static void openAppByScheme(Context context, String uri, String title) {
        // Only a non-empty title is quoted, so an empty title never shows as a pair of empty
        // quotes in the toasts below; for example, abc becomes "abc".
        if (StringHelper.isNotNullAndEmpty(title)) {
            title = "\"" + title + "\"";
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
            SystemUtils.showToastOnUIThread(context, "应用" + title + "未安装。");
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtils.showToastOnUIThread(context, "打开" + title + "出错 。请联系系统管理员。");
        }
    }

    public static void openAppByPackageName(Context context, String packageName, String title) {
        // The install check comes first so a missing app gets a toast, not an exception. An app
        // removed with its data kept, or one without a launcher screen, has no launch intent and
        // gets the same toast.
        boolean isInstalled = checkPackage(packageName, context);
        Intent intent = isInstalled ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (intent != null) {
            context.startActivity(intent);
        } else {
            SystemUtils.showToastOnUIThread(context, "应用" + title + "未安装。");
        }
    }

    public static boolean checkPackage(String packageName, Context context) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // Only NameNotFoundException, meaning the package manager knows no such name, turns
            // the result into false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
