/*
 * Drives the push receiver, the push plugin and the network watch through broadcasts, plugin calls
 * and shadowed system services. It then checks the started activities, badge counts, static flags
 * and EventBus posts they leave behind. The test instance subscribes to EventBus and records each
 * post as name=value in events, so a check can look for one post without depending on order.
 * running() fakes whether a task of the main screen is alive, and the test expects this to decide
 * which screen a push opens. reset() restores the static flags and closes screens after every
 * test, since these outlive a single test.
 */
package com.ue.box.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ue.box.EventBusModel;
import com.ue.box.app.BoxApplication;
import com.ue.box.activity.SplashActivity;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xsf.cordova.plugin.PluginPage;

/** JPush broadcasts and plugin, the forbidden-Wi-Fi watch. */
@RunWith(RobolectricTestRunner.class)
public class PushWifiShellTest {
    /**
     * JUnit makes a new instance per test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only the notification test registers this instance, so only that test fills events.
     */
    @Subscribe
    public void on(EventBusModel e) {
        events.add(e.getName() + "=" + e.getValue());
    }

    @After
    public void reset() {
        // These flags are static and are set by the tests, so they go back off here or the next
        // test would see them on.
        Feature.FEATURE_WIFI_LISTENER = false;
        BoxApplication.isLifePush = false;
        // The check is needed because only one test registers this instance.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // Finishes and unregisters screens built here, such as the main screen of the Wi-Fi test.
        com.ue.celap.MainShellTest.closeScreens();
    }

    /**
     * Makes the shadowed ActivityManager report either one task of the main screen or no tasks, so
     * a push sees the app as running or as not running.
     */
    private static void running(Application app, boolean running) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Both top and base point at the main screen, so a check on either field sees it running.
        task.topActivity = task.baseActivity = new ComponentName(app, DroidGapActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(
                running ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    @Test
    public void notificationsOpenTheAppWithTheirDataAndClearBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // a broadcast that opens nothing leaves no receiver subscribed
        JPushReciver registration = new JPushReciver();
        registration.onReceive(app, new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "r1"));
        assertFalse(EventBus.getDefault().isRegistered(registration));
        // The badge starts at 4, so the later check of 0 proves that opening a notification
        // cleared it.
        JPushInterface.setBadgeNumber(app, 4);
        // With no task, opening a notification must start the splash screen rather than the main
        // screen.
        running(app, false);
        // setPackage makes the broadcast explicit to this app, so the manifest receiver gets it.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":7}"));
        // Advances the main looper clock by two seconds, so work posted with a delay of up to that
        // long also runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("{\"id\":7}", start.getStringExtra("PUSH_DATA"));
        assertEquals(0, JPushInterface.getBadgeNumber(app));
        // IS_DEAD carries the notification extra when the app was not running.
        assertTrue(events.contains("IS_DEAD={\"id\":7}"));

        // The app now counts as running, so a custom message must go straight to the main screen
        // and set isLifePush.
        running(app, true);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "hello"));
        // Plain idle() runs only work that is already due, and that is enough for this path.
        shadowOf(Looper.getMainLooper()).idle();
        start = shadowOf(app).getNextStartedActivity();
        assertEquals(DroidGapActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("hello", start.getStringExtra("PUSH_DATA"));
        assertTrue(BoxApplication.isLifePush);
        assertTrue(events.contains("IS_LIFE=hello"));
    }

    @Test
    public void pluginBindsAndUnbindsThePushUser() throws Exception {
        PluginPage page = new PluginPage();
        // The argument is a JSON array whose first element holds userId, which the plugin uses
        // both as the push alias and as USER_ID.
        page.exec("JPushPlugin", "setJPushUserInfo", "[{\"userId\":\"u5\"}]");
        assertEquals("u5", JPushInterface.getAlias(page.main));
        assertEquals("u5", BoxApplication.USER_ID);
        // The badge is set to 3 so loginOut can be seen clearing both the alias and the badge.
        JPushInterface.setBadgeNumber(page.main, 3);
        page.exec("JPushPlugin", "loginOut", "[{}]");
        assertNull(JPushInterface.getAlias(page.main));
        assertEquals(0, JPushInterface.getBadgeNumber(page.main));
    }

    @Test
    public void wifiConnectionShowsForbiddenDialogAndMobileClosesIt() throws Exception {
        // The network watch is checked with this flag on, and reset() turns it off again.
        Feature.FEATURE_WIFI_LISTENER = true;
        Application app = RuntimeEnvironment.getApplication();
        // The main screen is built first, because the button click later is checked as starting an
        // activity from this screen.
        DroidGapActivity main = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        running(app, true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is reported as a connected Wi-Fi link, and the connectivity broadcast
        // that follows makes the watch read it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is held in a static field, so the same instance is checked again after the
        // next broadcast.
        AlertDialog alert = BoxApplication.wifiAlert;
        assertTrue(alert.isShowing());
        assertEquals("禁止使用wifi网络访问APP", shadowOf(alert).getMessage().toString());
        // The negative button must lead to the system Wi-Fi picker action.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(main).getNextStartedActivity().getAction());

        // Switching to a mobile link and broadcasting again must hide the same dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BoxApplication.wifiAlert.isShowing());
    }
}
