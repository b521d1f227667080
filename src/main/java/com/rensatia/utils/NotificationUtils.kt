/*
 * Posts the app's notifications on Android: one path shows a push message, the other makes a
 * Service a foreground service. Both first make sure their channel exists, then build the
 * notification through one shared builder. The two notifications differ only in whether they are
 * ongoing. Each channel ID string also serves as the user-visible channel name. Helpers read the
 * app's label and cancel the app's notifications.
 */
package com.rensatia.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Locale

object NotificationUtils {

    /**
     * 在当前服务显示通知栏提示
     */
    fun showPushNotification(context: Context, icon: Int, largeIcon: Int, title: String, content: String, clazz: Class<*>) {
        // 获取通知管理器
        val notifyManager = NotificationManagerCompat.from(context)

        // 推送消息通道ID
        val channelId = "推送消息"

        // 创建通道
        createChannel(context, notifyManager, channelId)

        // 获取Notification
        val notification = getNotification(context, icon, largeIcon, title, content, channelId, false, clazz)

        //通知显示
        notifyManager.notify(System.currentTimeMillis().toInt(), notification)

        //获取手机品牌
        val brand = Build.BRAND

        //指定品牌手机额外调用MediaUtils播放
        when (brand.lowercase(Locale.ROOT)) {
            "xiaomi", "小米", "meitu", "redmi" -> {
                // On the device brands listed here, matched against the lower-cased Build.BRAND,
                // MediaUtils.play() is also called after the notification is posted. Other brands
                // rely only on the sound set on the notification and its channel.
                MediaUtils.play()
            }
        }
    }

    /**
     * 在服务中显示前台服务通知
     */
    fun showServiceNotification(service: Service, icon: Int, largeIcon: Int, title: String, content: String, clazz: Class<*>) {
        // 获取通知管理器
        val notifyManager = NotificationManagerCompat.from(service)

        // 前台服务通道ID
        val channelId = "前台服务"

        // 创建通道
        createChannel(service, notifyManager, channelId)

        // 获取Notification
        val notification = getNotification(service, icon, largeIcon, title, content, channelId, true, clazz)
        // The fixed id 1 makes every call replace the same foreground notification rather than add
        // another. The channel is created first because on Android 8.0 and later the notification
        // must name an existing channel.
        service.startForeground(1, notification)
    }


    /**
     * 获取通知对象
     */
    private fun getNotification(context: Context, icon: Int, largeIcon: Int, title: String, content: String, channelId: String, isService: Boolean, clazz: Class<*>): Notification {

        val intent = Intent(context, clazz)

        // The request code is always 10001, so all notifications from this object share one
        // PendingIntent. FLAG_UPDATE_CURRENT makes the newest intent replace the stored one's
        // contents instead of creating another.
        val pendingIntent = PendingIntent.getActivities(context, 10001, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)

        // The sound set here applies below Android 8.0; from 8.0 on the channel's sound is used,
        // so both point at the raw/notify resource, which must exist in the package. Auto-cancel
        // removes the notification on tap, and isService=true also marks it ongoing so it cannot
        // be swiped away.
        return NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)             //小图标
                .setOngoing(isService)          //是否持续显示
                .setAutoCancel(true)            //设置点击图标后消息消失
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))   //设置大图标
                .setContentIntent(pendingIntent)                                            //设置点击事件
                .setSound(Uri.parse("android.resource://${context.packageName}/raw/notify"))//设置提示音
                .build()
    }

    /**
     * 根据需要创建推送和服务通道
     */
    private fun createChannel(context: Context, notifyManager: NotificationManagerCompat, channelId: String) {
        // 安卓8.0及以上需要设置通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyManager.getNotificationChannel(channelId) == null) {
            // These settings take effect only when the channel is first created. The check above
            // skips existing channels, and the platform ignores later changes to a created
            // channel's sound or importance. Changing them therefore needs a new channel ID.
            val importance = NotificationManager.IMPORTANCE_HIGH

            val mChannel = NotificationChannel(channelId, channelId, importance)

            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            mChannel.sound

            // 设置锁屏可见 VISIBILITY_PUBLIC : 在所有锁屏界面上显示这条通知
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            //设置提示音
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()

            mChannel.setSound(Uri.parse("android.resource://${context.packageName}/raw/notify"), audioAttributes)

            notifyManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * 获取当前程序的名称
     */
    fun getAppName(context: Context): String {
        // Tries the label string resource, then the non-localized label, then PackageManager. Any
        // exception during the lookup yields an empty string instead of propagating.
        return try {
            // 最终返回结果
            var appName = ""

            // 获取当前程序的相关信息
            val applicationInfo = context.applicationInfo

            //程序名的资源ID
            val labelRes = applicationInfo.labelRes

            //没有程序名资源
            if (labelRes == 0) {
                //使用nonLocalizedLabel获取
                if (applicationInfo.nonLocalizedLabel != null) {
                    appName = applicationInfo.nonLocalizedLabel.toString()
                } else {
                    //最后通过PackageManager获取
                    val packageManager = context.packageManager
                    appName = packageManager.getApplicationLabel(applicationInfo).toString()
                }
            } else {
                //通过resouse资源获取程序名
                appName = context.getString(labelRes)
            }

            appName
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 清除通知
     */
    fun clearNotification(context: Context) {
        val notifyManager = NotificationManagerCompat.from(context)
        // Removes every notification this app has posted, not only those created through this
        // object.
        notifyManager.cancelAll()
    }
}
