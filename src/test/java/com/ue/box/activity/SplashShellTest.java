/*
 * Robolectric tests drive the launcher start screen and a page that needs a signed-in user through
 * static flags on ASFApplicationN and Feature, plus a box.config file in the work folder. Each
 * test builds activities, runs the main looper, then reads the next started intent, the latest
 * toast or the latest dialog to see where the app went. Start helpers grant permissions and settle
 * pending work first. reset runs after every test because statics and the work folder outlive a
 * test.
 */
package com.ue.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;

import com.qw.soul.permission.SoulPermission;
import com.ue.box.Start;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.LocalSharedPreference;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import xsf.cordova.plugin.PluginPage;

/** Kill switches, box.config, fingerprint lock, start permissions. */
@RunWith(RobolectricTestRunner.class)
public class SplashShellTest {

    /** A screen of the app that asks for a signed-in user. */
    public static class UserPage extends BaseActivity {
        /**
         * Sets the inherited NEED_LOGIN flag before the activity is created, so every instance the
         * tests build starts as a page that asks for a signed-in user.
         */
        public UserPage() { NEED_LOGIN = true; }
    }

    /**
     * A launcher intent pinned to SplashActivity in the com.ue.box package, reused by each start
     * test so the splash sees the same action and category as a real launch.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.ue.box", SplashActivity.class.getName());

    /**
     * Clears the two kill switches and the permission-alert flag, deletes the work-folder
     * box.config so the next test reads the asset config again, and closes screens left open;
     * without it, a flag set true in one test would still finish pages in the next.
     */
    @After
    public void reset() {
        ASFApplicationN.IS_INVALID = false;
        ASFApplicationN.IS_LOOK = false;
        Feature.ALERT_PERMISSION_DENIED = false;
        // The path is built by the same concatenation the config test uses to write the file, so
        // both name the same file.
        new File(ASFApplicationN.getWorkDir() + "box.config").delete();
        com.ue.celap.MainShellTest.closeScreens();
    }

    /**
     * Runs only the tasks already queued on the paused main looper and does not move the clock, so
     * delayed posts stay pending; the fingerprint test uses idleFor for those.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, skipping none. */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(a.getApplication()).getNextStartedActivity();
    }

    @Test
    public void killSwitchesOnResume() throws Exception {
        // First case: a user is present and IS_INVALID is set, so setup finishes the page and
        // leaves the expected toast.
        ASFApplicationN.USER_ID = "u1";
        ASFApplicationN.USER_NAME = "ann";
        ASFApplicationN.IS_INVALID = true;
        UserPage page = Robolectric.buildActivity(UserPage.class).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("改程序已经被销毁...", ShadowToast.getTextOfLatestToast());
        // Cleared before the next case so that only IS_LOOK is in effect.
        ASFApplicationN.IS_INVALID = false;

        // With IS_LOOK set, the page starts LookActivity and finishes itself.
        ASFApplicationN.IS_LOOK = true;
        page = Robolectric.buildActivity(UserPage.class).setup().get();
        assertEquals(LookActivity.class.getName(), next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        ASFApplicationN.IS_LOOK = false;

        // Third case: with USER_ID null, the page starts SplashActivity again and shows the
        // session toast.
        ASFApplicationN.USER_ID = null;
        ASFApplicationN.USER_NAME = "0";
        page = Robolectric.buildActivity(UserPage.class).setup().get();
        assertEquals(SplashActivity.class.getName(), next(page).getComponent().getClassName());
        assertEquals("SESSION已掉，重新启动...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxConfigInWorkFolderOverridesAssetConfig() throws Exception {
        // Permissions are granted first so the splash does not stop at a permission request.
        Start.grantPermissions();
        // Saved so that the finally block can put back the static that initConfig overwrites.
        String index = ASFApplicationN.INDEX_URL;
        // The config is written as key=value lines that name a static field, here INDEX_URL.
        try (FileWriter w = new FileWriter(ASFApplicationN.getWorkDir() + "box.config")) {
            w.write("ASFApplicationN.INDEX_URL=about.html\n");
        }
        try {
            ((BoxApplication) RuntimeEnvironment.getApplication()).initConfig();
            assertEquals("about.html", ASFApplicationN.INDEX_URL);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup().get();
            idle();
            assertEquals("您正在使用box.config文件", ShadowToast.getTextOfLatestToast());
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(shadowOf((android.app.AlertDialog) notice).getMessage().toString().endsWith("www/about.html"));
            ((android.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Start.settle();
            Intent main = next(splash);
            assertEquals(DroidGapActivity.class.getName(), main.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(DroidGapActivity.class, main).setup().get();
            Start.settle();
            assertEquals("file:///android_asset/www/about.html", Start.loadedUrl(shown));
        } finally {
            ASFApplicationN.INDEX_URL = index;
        }
    }

    @Test
    public void fingerprintLockAtStartAndPluginSwitch() throws Exception {
        // The lock is set up with hardware detected, one enrolled fingerprint and a secure
        // keyguard.
        Start.grantPermissions();
        Context app = RuntimeEnvironment.getApplication();
        FingerprintManager fm = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager finger = Shadow.extract(fm);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);

        PluginPage page = new PluginPage();
        // getStatus answers "false" until setFingerprint returns OK and stores HAS_FINGER_LOCK
        // true, which the splash then reads.
        assertEquals("false", page.exec("CommonPlugin", "getStatus", "[]").getStrMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), page.exec("CommonPlugin", "setFingerprint", "[]").getStatus());
        assertTrue(new LocalSharedPreference(app).getData(SplashActivity.HAS_FINGER_LOCK, false));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup().get();
        // idleFor moves the clock three seconds so delayed splash work runs; still nothing is
        // started, because the lock dialog is waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, next(splash));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A successful authentication lets the splash go on to DroidGapActivity.
        finger.authenticationSucceeds();
        Start.settle();
        assertEquals(DroidGapActivity.class.getName(), next(splash).getComponent().getClassName());

        // cancerFingerprint answers "true", and afterwards getStatus is back to "false".
        assertEquals("true", page.exec("CommonPlugin", "cancerFingerprint", "[]").getStrMessage());
        assertEquals("false", page.exec("CommonPlugin", "getStatus", "[]").getStrMessage());
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndBack() throws Exception {
        // No grantPermissions call here, so the splash asks through a SoulPermission
        // RequestFragment added to its fragment manager.
        Feature.ALERT_PERMISSION_DENIED = true;
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup();
        SplashActivity splash = c.get();
        idle();
        SoulPermission.RequestFragment asked = null;
        for (android.app.Fragment f : splash.getFragmentManager().getFragments())
            if (f instanceof SoulPermission.RequestFragment) asked = (SoulPermission.RequestFragment) f;
        String[] names = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        // Feeds a denial of both permissions straight to the fragment, with request code 2048, as
        // the system would.
        asked.onRequestPermissionsResult(2048, names, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();

        // The denial shows an appcompat AlertDialog. Its positive button starts the app-details
        // settings screen for a result, with the data "package:com.ue.box".
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ue.box", settings.getDataString());

        // Permissions are granted before RESULT_OK comes back from settings, so the splash goes on
        // to DroidGapActivity.
        Start.grantPermissions();
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        Start.settle();
        assertEquals(DroidGapActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
