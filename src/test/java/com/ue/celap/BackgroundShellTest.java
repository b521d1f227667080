/*
 * Checks work done at app start and in the background. This covers the boot alarm, the stop timer,
 * crash and log files, the keep-alive and notification prompts, and the signing plugin with its
 * protect screen. TimedApp turns its flags on before the application start runs, and tests that
 * need them pick it with @Config. Each test sets static flags or Build.BRAND. reset() restores
 * them, cancels the boot timer and closes screens so nothing leaks into later tests.
 */
package com.ue.celap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.rensatia.activity.LivingSettingActivity;
import com.tna.sdk.TnaClient;
import com.ue.box.R;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.oa.config.Feature;
import com.ue.oa.user.dao.SettingDAO;
import com.ue.oa.user.dao.SettingXmlDAO;
import com.ue.oa.util.AppHelper;
import com.ue.oa.util.LogUtil;
import com.ue.asf.util.DateHelper;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xsf.cordova.plugin.PluginPage;

/** Boot open, stop timing, crash/log files, keep-alive and OPPO prompts, Tna. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundShellTest {

    /** The app as configured with stop timing, Bugly and websocket push on (flags the start reads). */
    public static class TimedApp extends BoxApplication {
        @Override
        public void onCreate() {
            // These must be set before super.onCreate(), which reads them; setting them any later
            // would not affect this start.
            Feature.FEATURE_STOP_TIMING = true;
            Feature.BUGLY_ENABLE = true;
            Feature.WEBSOCKET_PUSH_ENABLE = true;
            super.onCreate();
        }
    }

    @After
    public void reset() {
        Feature.FEATURE_AUTO_OPEN_APP = false;
        Feature.FEATURE_STOP_TIMING = false;
        Feature.BUGLY_ENABLE = false;
        Feature.FEATURE_STOP_ACTION = 1;
        Feature.FEATURE_STOP_DURATION = 300;
        Feature.WEBSOCKET_PUSH_ENABLE = false;
        Feature.DEBUG = false;
        // BRAND is a static final field written through ReflectionHelpers, so it is put back to
        // Robolectric's value for other tests.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "robolectric");
        // The boot receiver keeps a static timer, and cancelling it stops a scheduled open from
        // firing during a later test.
        if (com.ue.box.content.BootReceiver.timer != null) com.ue.box.content.BootReceiver.timer.cancel();
        com.ue.celap.MainShellTest.closeScreens();
    }

    @Test
    public void bootSetsAlarmThatOpensAppByScheme() {
        Feature.FEATURE_AUTO_OPEN_APP = true;
        Application app = RuntimeEnvironment.getApplication();
        // Stored action data is expected to travel inside the alarm's intent.
        SettingXmlDAO.getInstance(app).setValue("ACTION_DATA", "{\"page\":\"todo\"}");
        // setPackage makes the boot broadcast explicit, so the manifest receiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Unwraps the alarm's PendingIntent to the intent it would fire.
        Intent open = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("box://", open.getDataString());
        assertEquals("{\"page\":\"todo\"}", open.getStringExtra("ACTION_DATA"));
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    @Test
    @Config(application = TimedApp.class)
    public void backgroundLongerThanStopDurationFinishesOrRestarts() throws Exception {
        // A stop duration of 1 with a real 1500 ms sleep lets the time in the background pass the
        // limit, and with action 2 the stopped screen ends up finishing.
        Feature.FEATURE_STOP_DURATION = 1;
        Feature.FEATURE_STOP_ACTION = 2;
        ActivityController<DroidGapActivity> c = Robolectric.buildActivity(DroidGapActivity.class).setup();
        c.pause().stop();
        Thread.sleep(1500);
        assertTrue(c.get().isFinishing());

        // With action 1 the screen stays alive while stopped. Bringing it back to the front must
        // then start the splash screen and kill the process.
        Feature.FEATURE_STOP_ACTION = 1;
        c = Robolectric.buildActivity(DroidGapActivity.class).setup();
        c.pause().stop();
        Thread.sleep(1500);
        assertFalse(c.get().isFinishing());
        c.start();
        Intent restart = shadowOf(c.get().getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    @Config(application = TimedApp.class)
    public void crashAndLogFilesAndCrashReportersAtStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // xCrash wraps the app's handler the first time the process starts it
        String installed = Thread.getDefaultUncaughtExceptionHandler().getClass().getName();
        assertTrue(installed, installed.startsWith("xcrash.") || installed.equals("com.ue.oa.util.CrashHandler"));
        // The start under TimedApp must leave a connection manager set.
        assertTrue(BoxApplication.connectionManager != null);

        // The default handler is global to the JVM, so it is saved here and restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passed = new ArrayList<>();
        // The recording handler is installed first so that initCrashHandler wraps it; passed then
        // shows the throwable was handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        try {
            AppHelper.initCrashHandler(app);
            new SettingDAO(app).saveLastCrashTime(DateHelper.getToDayLongString());
            RuntimeException boom = new RuntimeException("boom-42");
            // Calls the handler directly instead of throwing, so the test thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, passed.get(0));
            // The crash log in the work dir must hold the exception message.
            String log = new String(Files.readAllBytes(new File(ASFApplicationN.getWorkDir() + LogUtil.LOG_FILE_CRASH).toPath()), "UTF-8");
            assertTrue(log.contains("boom-42"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // DEBUG is switched on before printLog, and reset() turns it back off.
        Feature.DEBUG = true;
        LogUtil.printLog("log-line-7");
        String log = new String(Files.readAllBytes(new File(ASFApplicationN.getWorkDir() + LogUtil.LOG_FILE).toPath()), "UTF-8");
        assertTrue(log.contains("log-line-7"));
    }

    @Test
    @Config(application = TimedApp.class)
    public void keepAliveDialogGuideAndOppoNotificationPrompt() throws Exception {
        // The brand and disabled notifications are set before the screen starts, so its start
        // shows the notification prompt.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        DroidGapActivity main = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        // Runs posted work so the popup and the dialog are up before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        // The right button of the popup must open the app's notification settings and close the
        // popup.
        prompt.getContentView().findViewById(R.id.prompt_right).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());

        // The keep-alive dialog is found by its fragment tag on the main screen.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("LivingSettingDialog");
        assertTrue(dialog.getDialog().isShowing());
        // The details link opens the guide screen. Its intent is kept so that screen can be
        // started later.
        dialog.getView().findViewById(R.id.tv_living_setting_details).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(LivingSettingActivity.class.getName(), guide.getComponent().getClassName());
        android.view.View confirm = dialog.getView().findViewById(R.id.btn_confirm);
        // The button must be laid out with a width, not just be present, before it is clicked.
        assertTrue("去设置 shown with a width", confirm.isShown() && confirm.getWidth() > 0);
        confirm.performClick();
        Intent battery = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // The battery optimisation request targets this app through a package: URI.
        assertEquals("package:com.ue.box", battery.getDataString());

        // Starts the guide screen with the intent the details link produced.
        ActivityController<LivingSettingActivity> g = Robolectric.buildActivity(LivingSettingActivity.class, guide).setup();
        android.widget.TextView go = g.get().findViewById(R.id.btn_setting_go_1);
        assertEquals("快速设置", go.getText().toString());
        // Once the power manager reports the app as exempt, pausing and resuming the guide must
        // change the label to the set state.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.ue.box", true);
        g.pause().resume();
        assertEquals("已设置", go.getText().toString());
    }

    @Test
    public void tnaSignatureLoggedOutThenInAndProtectPage() throws Exception {
        PluginPage page = new PluginPage();
        // The first argument is the action name and the second is a JSON object whose doc field is
        // sent to be signed.
        String call = "[\"getSignature\",{\"doc\":\"42\"}]";
        // With no token, the reply reports loginStatus false and the plugin starts the client's
        // login action.
        JSONObject out = new JSONObject(page.exec("TNAPlugin", "execute", call).getMessage());
        assertFalse(out.getBoolean("loginStatus"));
        assertEquals(TnaClient.ACTION_LOGIN, page.next().getAction());

        // A login-result broadcast that carries a token switches the plugin to logged in.
        page.main.sendBroadcast(new Intent(TnaClient.ACTION_LOGIN_RESULT).putExtra(TnaClient.EXTRA_TOKEN, "tok"));
        shadowOf(Looper.getMainLooper()).idle();
        PluginResult r = page.exec("TNAPlugin", "execute", call);
        JSONObject in = new JSONObject(r.getMessage());
        assertTrue(in.getBoolean("loginStatus"));
        // Once logged in, doc comes back as 64 lowercase hex characters.
        assertTrue(in.getString("doc").matches("[0-9a-f]{64}"));

        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        // The go button must open the main screen and finish the protect screen.
        protect.findViewById(R.id.bt_go_oa).performClick();
        assertEquals(DroidGapActivity.class.getName(), shadowOf(protect).getNextStartedActivity().getComponent().getClassName());
        assertTrue(protect.isFinishing());
        // A fresh main screen is not finished at first. On resume it must start the protect screen
        // and finish itself.
        ActivityController<DroidGapActivity> c = Robolectric.buildActivity(DroidGapActivity.class).setup();
        assertFalse(c.get().isFinishing());
        c.pause().resume();
        assertEquals(ProtectActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // Sets Tnasucceed to false, so main screens built by later tests start from that value.
        SharedPreferencesUtil.putData("Tnasucceed", false);
    }
}
