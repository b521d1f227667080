/*
 * Counts today's steps by listening to the step-detector sensor and adding each event to a per-day
 * total in a private preferences file keyed by date. initStep or binService must run first to set
 * the application context. The listener is registered at most once per process, guarded by the
 * static listening flag.
 */
package com.ue.box.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 今日计步：通过系统计步传感器统计当天步数，按日期保存
 */
public class StepManager {
    private static final String PREFS_NAME = "step_counter";
    private static Context appContext;
    /**
     * Stays false when the device has no step detector or registration fails, so a later
     * binService call tries again.
     */
    private static boolean listening = false;

    private static final SensorEventListener LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                // A step-detector event stands for one detected step, so values[0] is normally 1.
                addSteps((int) event.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void initStep(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 开始监听计步传感器
     */
    public static void binService(Context context) {
        // Lets binService be called without a prior initStep.
        if (appContext == null) {
            initStep(context);
        }
        if (listening) {
            return;
        }
        SensorManager sm = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (sensor != null) {
            listening = sm.registerListener(LISTENER, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 今日步数
     */
    public static int getStepCount() {
        // Without a context no file can be read, so 0 is reported.
        if (appContext == null) {
            return 0;
        }
        return getPreferences().getInt(today(), 0);
    }

    /**
     * synchronized so the read, add and write of the count are not interleaved.
     */
    private static synchronized void addSteps(int steps) {
        SharedPreferences sp = getPreferences();
        String key = today();
        // clear() drops every earlier date, so the file holds only the current day's key; a new
        // day's first event removes the previous day's entry and starts from 0 plus its steps.
        sp.edit().clear().putInt(key, sp.getInt(key, 0) + steps).apply();
    }

    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        // The locale is fixed so the digits in the key stay ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
