package com.rensatia.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.rensatia.utils.NotificationUtils
import com.ue.box.R
import com.ue.box.activity.SplashActivity

/**
 * Keeps the process in the foreground while the websocket push is on; its notification opens the
 * app. Started by the page's startPushService and stopped by stopPushService.
 */
class ForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationUtils.showServiceNotification(this, R.drawable.logo, R.drawable.logo,
            NotificationUtils.getAppName(this), "消息推送服务运行中", SplashActivity::class.java)
        return START_STICKY
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }
}
