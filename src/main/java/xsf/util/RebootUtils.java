/*
 * Tracks how long the home screen stays in the background and acts on Feature.FEATURE_STOP_ACTION:
 * action 2 finishes all activities from the timer itself, and action 1 restarts the app when the
 * home screen returns. onStop zeroes the counter, starts a one-second task that increments it and
 * takes a partial wake lock. onStart cancels the task, releases the lock and then checks the
 * counter. A single instance is created lazily through the holder class.
 */
package xsf.util;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ue.box.utils.ActivityManagerUtils;
import com.ue.oa.config.Feature;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动关闭应用
 */
public class RebootUtils {
    private PowerManager.WakeLock wakeLock; // 电源锁，保证用户不操作手机的时候依然可以正常运行
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts one-second ticks, so FEATURE_STOP_DURATION is effectively in seconds; 300 means about
     * five minutes. It is reset only by onStop and onDestroy, not by onStart.
     */
    private long period; // 首页在后台的时间

    private RebootUtils() {
    }

    /**
     * 首页启动
     */
    public void onStart(Context ctx) {
        stopTimer();
        releasePowerLock();
        // With duration 600 and 650 ticks counted, action 1 relaunches the app here and kills its
        // process; under action 2 the timer task handles the timeout instead.
        if (isTimeout() && Feature.FEATURE_STOP_ACTION == 1) {
            // 需要自动重启
            restart(ctx);
        }
    }

    /**
     * Home在后台
     */
    public void onStop(Context ctx) {
        period = 0;
        startTimer();
        // 定时器开始工作，需要电源锁
        setPowerLock(ctx);
    }

    /**
     * 设置电源锁，保证用户不操作手机的时候依然可以正常运行
     */
    private void setPowerLock(Context ctx) {
        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the ticks keep
            // counting while the phone is idle.
            wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "REBOT");
            wakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放电源锁
     */
    private void releasePowerLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启定时器
     */
    public void startTimer() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            // Cancelling the previous task keeps two tasks from incrementing period together,
            // which would make the count run twice as fast.
            if (timerTask != null)
                timerTask.cancel();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The first tick fires immediately because the delay is 0, so period is
                    // already 1 right after onStop.
                    period++;
                    if (isTimeout() && Feature.FEATURE_STOP_ACTION == 2) {
                        stopTimer();
                        releasePowerLock();
                        // The task cancels itself and drops the lock before finishing the
                        // activities, so this branch fires only once per background stay.
                        ActivityManagerUtils.getInstance().finishAll();
                    }
                }
            };
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Activity Destory
     */
    public void onDestroy() {
        // Unlike onStart, this also cancels the Timer thread itself; startTimer creates a new
        // Timer on the next onStop.
        stopTimer();
        period = 0;
        try {
            if (timer != null)
                timer.cancel();
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        try {
            if (timerTask != null)
                timerTask.cancel();
            timerTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台的时间是否超过了设定时间
     *
     * @return true 超过了设置时长  / false 未超过
     */
    public boolean isTimeout() {
        // The check uses >=, so a duration of 0 counts as timed out even before any tick.
        return period >= Feature.FEATURE_STOP_DURATION;
    }

    /**
     * 重新启动自己
     */
    public void restart(Context ctx) {
        releasePowerLock();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        // The launch intent is started before the process is killed, so the system brings the app
        // back up in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid()); // 杀死该应用进程
    }

    public static RebootUtils getInstance() {
        return RebootUtilsHolder.INSTANCE;
    }

    private static class RebootUtilsHolder {
        public static RebootUtils INSTANCE = new RebootUtils();
    }

}
