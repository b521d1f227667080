package com.ue.box.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.ue.asf.task.Result;

import java.util.List;

/**
 * 应用打开、安装辅助类
 */
public class ApkHelper {
    /** 当前主界面 */
    public static Activity ACTIVITY;
    /** 是否正在执行安装 */
    public static boolean IS_RUN_INSTALL = false;

    /** 开机后自动打开应用的延时 */
    private static final long ALARM_DELAY = 5 * 1000;

    /**
     * 通过scheme打开应用
     */
    public static Result openAppByScheme(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity gives null when no installed app handles the URI, so failure is
            // reported instead of an ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return new Result(false, "未找到可打开的应用");
            }
            context.startActivity(intent);
            return new Result(true, "打开成功");
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(false, e.getMessage());
        }
    }

    /**
     * 通过包名打开应用
     */
    public static Result openAppByPackage(Context context, String packageName, Bundle extras) {
        try {
            // getLaunchIntentForPackage gives null for an app that is not installed or has no
            // launcher entry.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return new Result(false, "应用未安装");
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new Result(true, "打开成功");
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(false, e.getMessage());
        }
    }

    /**
     * 应用是否在前台
     */
    public static boolean isForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process whose name equals the package decides the answer; a process under
            // any other name is not considered.
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 设置闹钟，到时通过box://打开应用并带上上次的动作数据
     */
    public static void startAlarm(Context context, String actionData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("box://"));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (actionData != null) {
            intent.putExtra("ACTION_DATA", actionData);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the PendingIntent is marked immutable, which recent Android versions
            // require; FLAG_UPDATE_CURRENT puts the new extras on an existing PendingIntent with
            // request code 0.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Fires about five seconds later by wall-clock time; a later call with a matching
            // PendingIntent replaces this alarm, and the system may deliver it late.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY, pendingIntent);
        }
    }

    /**
     * 静默安装（需要系统权限）
     */
    public static void installSlient(final String apkPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The array form passes apkPath to pm as one argument, even if it contains
                    // spaces.
                    Process process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", apkPath});
                    // Blocks only this worker thread until pm exits; the exit code and output are
                    // not read.
                    process.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
