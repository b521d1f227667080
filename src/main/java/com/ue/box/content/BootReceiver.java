package com.ue.box.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.ue.box.app.ASFApplicationN;
import com.ue.box.util.ApkHelper;
import com.ue.oa.config.Feature;
import com.ue.oa.user.dao.SettingXmlDAO;

import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {

	public static Timer timer;
	//定义一个PendingIntent
	private PendingIntent alarmSender;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(ASFApplicationN.ID, "onReceive");

		// The start time uses elapsedRealtime to match the ELAPSED_REALTIME_WAKEUP clock passed to
		// setRepeating.
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);


		// The alarm is cancelled before it is set again so that only one repeating alarm exists
		// for this PendingIntent; the interval is 60 * 1000 = 60000 ms.
		if (alarmSender != null) {
		// 取消之前设置的闹钟
		am.cancel(alarmSender);

		// 立即开始，之后每 60 秒通过PendingIntent 唤醒一次
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				60 * 1000, alarmSender);
		}


		if (Feature.FEATURE_AUTO_OPEN_APP) {
			String lastObjStr = SettingXmlDAO.getInstance(context).getValue(
					"ACTION_DATA");
			ApkHelper.startAlarm(context, lastObjStr);

			startTimerAuxiliary(context);
		}

	}

	public static void startTimerAuxiliary(final Context context) {
		try {

			// Each call stores a new Timer in the static field, replacing the reference held from
			// any earlier call.
			timer = new Timer();

			TimerTask task = new TimerTask() {
				@Override
				public void run() {

					// 如果当前进入后台
					if (!ApkHelper.isForeground(context, context.getPackageName())) {
						// The task runs once, 30000 ms after scheduling, and opens the app only if
						// it is not already in the foreground.
						ApkHelper.openAppByScheme(context,
								"box://");
					}
				}
			};
			// 30秒后
			timer.schedule(task, 30 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
