/*
 * Keeps a process-wide list of Activity instances so callers can finish all of them, or all but
 * those of one class. addActivity appends an activity and also records it weakly as the current
 * one; removeActivity takes it out of the list. The single instance is created eagerly by the
 * nested holder class and reached through getInstance. The finishing methods only call finish on
 * each entry; an entry leaves the list only through removeActivity.
 */
package com.ue.box.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityManagerUtils {
    private List<Activity> activities = new ArrayList<>();

    /**
     * Held weakly, while the activities list keeps its own strong reference to the same object.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Returns null once the referenced activity has been collected. currentActivity stays null
     * until the first addActivity call.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private void setCurrentActivity(Activity mCurrentActivity) {
        currentActivity = new WeakReference<>(mCurrentActivity);
    }

    private ActivityManagerUtils() {
    }

    public static ActivityManagerUtils getInstance() {
        return ClassHolder.INSTANCE;
    }

    public void addActivity(Activity mActivity) {
        if (activities == null) {
            return;
        }
        activities.add(mActivity);
        // The most recently added activity becomes the current one, whether or not older ones are
        // still alive.
        setCurrentActivity(mActivity);
    }

    public void removeActivity(Activity mActivity) {
        if (activities == null && !activities.contains(mActivity)) {
            return;
        }
        activities.remove(mActivity);
    }

    public void clearActivity() {
        if (activities == null) {
            return;
        }
        for (Activity mActivity : activities) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Matches on class name, so every registered instance of the current activity's class is kept,
     * not just the current instance. When the weak reference has been cleared, current is null and
     * every entry is finished.
     */
    public void clearOtherActivity() {
        if (activities == null || currentActivity == null) {
            return;
        }
        Activity current = currentActivity.get();
        for (Activity mActivity : activities) {
            if (current == null || !current.getClass().getName().equals(mActivity.getClass().getName())) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * Keeps every entry whose class name equals mClass's and finishes the rest. For example,
     * passing MainActivity.class keeps all registered MainActivity instances.
     */
    public void clearOtherActivity(Class mClass) {
        if (activities == null || mClass == null) {
            return;
        }
        for (Activity mActivity : activities) {
            String className = mClass.getName();
            String nowClassName = mActivity.getClass().getName();
            if (!nowClassName.equals(className)) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }

    }

    public void finishAll() {
        if (activities == null) {
            return;
        }
        for (Activity mActivity : activities) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Counts entries still in the list, including activities that were finished but never passed
     * to removeActivity.
     */
    public int getActivitySize() {
        return activities.size();
    }

    /**
     * Initialized when the holder class is first loaded, which happens on the first getInstance
     * call.
     */
    public static class ClassHolder {
        public static ActivityManagerUtils INSTANCE = new ActivityManagerUtils();
    }
}
