/*
 * Opens system screens that let the app keep running in the background: the battery-optimization
 * exemption request, and an auto-start or app-details screen chosen by device brand. Both public
 * entry points return quietly on a null context and catch launch failures. batteryIgnore logs
 * them, while setAutoOpen shows a short toast. Callers also use isIgnoringBatteryOptimizations to
 * decide which UI state to show.
 */
package com.rensatia.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast

/**
 * 保活策略工具类
 */
object KeepLiveUtils {

    /**
     * 前往设置
     */
    fun batteryIgnore(context: Context?) {
        if (context == null) {
            return
        }
        // Skips the request when the app is already exempt, so tapping again after granting does
        // nothing.
        if (isIgnoringBatteryOptimizations(context)) {
            return
        }
        try {
            val internalIntent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The request action needs the app's own package as a "package:" URI in the intent
            // data.
            internalIntent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(internalIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 应用是否忽略后台保活设置
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        var isIgnoring = false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Battery-optimization exemption appeared in API 23, so older devices are reported as
        // already exempt.
        if (Build.VERSION.SDK_INT < 23) {
            return true
        }
        if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
            isIgnoring = true
        }
        return isIgnoring
    }

    /**
     * 应用自启动设置
     */
    fun setAutoOpen(context: Context?) {
        if (context == null) {
            return
        }
        try {
            // If the chosen component does not exist on this device, startActivity throws, and the
            // catch shows a toast instead.
            context.startActivity(getAutoIntent(context))
        } catch (e: Exception) {
            Toast.makeText(context, "暂不支持", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getAutoIntent(context: Context): Intent {
        val intent = Intent()
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        when (Build.BRAND.lowercase()) {
            "xiaomi", "小米", "meitu", "redmi" -> {
                intent.component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            }

            "huawei", "华为", "nova", "honor" -> {
                intent.component = ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.mainscreen.MainScreenActivity"
                )
            }

            else -> {
                // Fallback for every brand without its own branch: the app-details settings page,
                // addressed by a package URI built from this app's name.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
            }
        }
        return intent
    }

    /**
     * 获取平台类型
     */
    private fun getPlatformType(): String {
        // Starts empty, so any brand outside the listed groups returns the empty string. Aliases
        // within a group all map to that group's single name.
        var type = ""
        when (Build.BRAND.lowercase()) {
            "vivo" -> {
                type = "vivo"
            }

            "oppo", "onplus" -> {
                type = "oppo"
            }

            "meizu" -> {
                type = "meizu"
            }

            "huawei", "华为", "nova", "honor" -> {
                type = "huawei"
            }

            "xiaomi", "小米", "meitu", "redmi" -> {
                type = "xiaomi"
            }

            "samsung" -> {
                type = "samsung"
            }
        }
        return type
    }
}
