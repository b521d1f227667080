/*
 * Posts one system notification. Tapping it sends a broadcast Intent that carries the given
 * extras, aimed at cls when one is given. The method is synchronized on the class, so concurrent
 * calls build and post one at a time.
 */
package com.ue.box.hybrid.plugin.pushmessage.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class NotificationUtils {

    /**
     * 通知方法
     *
     * @param drawableId    图标
     * @param notificatinId 通知编号id
     * @param title         标题
     * @param content       内容
     * @param cls           点击通知时广播的目标类
     */
    public static synchronized void notify(Context context, int drawableId, int notificatinId,
                                           String title, String content, Class<?> cls, Map<String, Object> extras) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i;
        if (cls != null) {
            i = new Intent(context, cls);
        } else {
            i = new Intent();
        }
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Long and String values keep their type, and other values are stored via
                // toString(); for example, Integer 5 becomes the String "5".
                if (extras.get(key) instanceof Long) {
                    i.putExtra(key, (Long) extras.get(key));
                } else if (extras.get(key) instanceof String) {
                    i.putExtra(key, (String) extras.get(key));
                } else {
                    i.putExtra(key, extras.get(key).toString());
                }
            }
        }
        // The request code is always 0 and extras play no part in Intent matching. So calls with
        // the same target share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras
        // with those of the newest call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(pi);
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setAutoCancel(true);//点击后自动消失
        mBuilder.setOngoing(false);//true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
        mBuilder.setDefaults(Notification.DEFAULT_ALL);//统一使用系统默认属性
        mBuilder.setSmallIcon(drawableId);

        Notification notification = mBuilder.build();
        // Posting again with the same id replaces the notification already shown under that id.
        nm.notify(notificatinId, notification);
    }
}
