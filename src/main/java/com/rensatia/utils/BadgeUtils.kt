/*
 * Keeps an unread-message count in SharedPreferences and pushes it to the launcher icon badge for
 * two brand groups. init must run before addMessageNum or clear, because both read the lateinit
 * preferences. Each change stores the count first and then calls setBadge, which picks the
 * launcher mechanism by Build.BRAND.
 */
package com.rensatia.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * 通知角标工具类
 */
object BadgeUtils {
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * 初始化
     */
    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences("PUSH_BADGE", Context.MODE_PRIVATE)
    }

    /**
     * 添加消息数量
     */
    fun addMessageNum(context: Context, clazz: Class<*>) {
        // The count defaults to 0 when the key is missing, so the first call stores and shows 1.
        // apply writes in the background, but the badge gets the in-memory num right away.
        var num = sharedPreferences.getInt("num", 0)
        sharedPreferences.edit().putInt("num", ++num).apply()
        setBadge(context, clazz, num)
    }

    /**
     * 移除消息数量
     */
    fun clear(context: Context, clazz: Class<*>) {
        sharedPreferences.edit().putInt("num", 0).apply()
        setBadge(context, clazz, 0)
    }

    /**
     * For brands outside both groups the stored count still changes, but no badge call is made.
     */
    private fun setBadge(context: Context, clazz: Class<*>, num: Int) {
        when (Build.BRAND.lowercase()) {
            "huawei", "华为", "nova", "honor" -> {
                setHuaweiBadge(context, clazz, num)
            }

            "vivo" -> {
                setVivoBadge(context, clazz, num)
            }
        }
    }

    /**
     * Sends the package, the caller-supplied class name and the count in a Bundle through a
     * content-provider call on the launcher's badge URI.
     */
    private fun setHuaweiBadge(context: Context, clazz: Class<*>, num: Int) {
        val extra = Bundle()
        extra.putString("package", context.packageName)
        extra.putString("class", clazz.name)
        extra.putInt("badgenumber", num)
        context.contentResolver.call(
            Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
            "change_badge",
            null,
            extra
        )
    }

    private fun setVivoBadge(context: Context, clazz: Class<*>, num: Int) {
        // Any exception while building or sending the broadcast is printed and swallowed. The
        // count was already stored by the caller, so it stays changed.
        try {
            val intent = Intent()
            intent.action = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
            intent.putExtra("packageName", context.packageName)
            intent.putExtra("className", clazz.name)
            intent.putExtra("notificationNum", num)
            intent.addFlags(0x01000000)
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
