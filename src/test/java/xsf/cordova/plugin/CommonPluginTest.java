/*
 * Runs CommonPlugin's non-login actions through a PluginPage and checks what each one answers or
 * sets off. That can be a returned message, an intent that page.next reports as started, a toast,
 * a call into a registered content provider, a loaded URL or an EventBus event. Actions that only
 * start something answer null. The current URL and the step-counter flag are static, so they are
 * reset after each test, and the closeActivity test unregisters its bus listener in a finally
 * block.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;

import com.ue.box.Start;
import com.ue.box.connection.garsadex.VPNSettingActivity;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** CommonPlugin's app, badge, system, VPN-screen, step and page actions as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    @After
    public void tearDown() {
        // Both are static and would otherwise leak into the next test.
        DroidGapActivity.currentUrl = "";
        Feature.FEATURE_TODAYSTEPCOUNTER = false;
    }

    @Test
    public void checkPackageAnswersWhetherTheAppIsInstalled() throws Exception {
        page.installApp("com.other.app");
        // Answers are the strings true and false, not JSON booleans.
        assertEquals("true", page.exec("CommonPlugin", "checkPackage", "[\"com.other.app\"]").getStrMessage());
        assertEquals("false", page.exec("CommonPlugin", "checkPackage", "[\"com.absent.app\"]").getStrMessage());
    }

    @Test
    public void openAppBySchemeViewsTheUriOrLaunchesThePackage() throws Exception {
        // A uri leads to a view intent on that uri, and the action gives no answer.
        assertNull(page.exec("CommonPlugin", "openAppByScheme", "[{\"uri\":\"yozo://doc/1\",\"title\":\"永中\"}]"));
        Intent view = page.next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("yozo://doc/1", view.getDataString());

        page.installApp("com.other.app");
        page.exec("CommonPlugin", "openAppByScheme", "[{\"packageName\":\"com.other.app\"}]");
        // With only packageName the installed app's launch screen is started; the test expects the
        // component com.other.app.Main.
        assertEquals("com.other.app.Main", page.next().getComponent().getClassName());
    }

    @Test
    public void openAppBySchemeOfAnAbsentPackageSaysSo() throws Exception {
        page.exec("CommonPlugin", "openAppByScheme", "[{\"packageName\":\"com.absent.app\",\"title\":\"网校\"}]");
        // Nothing is started, and the toast names the app by its title.
        assertNull(page.next());
        assertEquals("应用网校未安装。", ShadowToast.getTextOfLatestToast());

        // present, but without a screen to launch (removed with its data kept)
        PackageInfo kept = new PackageInfo();
        kept.packageName = "com.kept.app";
        shadowOf(page.main.getPackageManager()).installPackage(kept);
        page.exec("CommonPlugin", "openAppByScheme", "[{\"packageName\":\"com.kept.app\",\"title\":\"学习\"}]");
        assertNull(page.next());
        assertEquals("应用学习未安装。", ShadowToast.getTextOfLatestToast());
    }

    /** The launcher's badge provider, as the phone's home screen has it. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Static, so the test can read what the plugin sent even though Robolectric creates the
         * provider instance.
         */
        static Bundle asked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only change_badge calls are recorded; the test does not use the return value.
            if ("change_badge".equals(method)) asked = extras;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void setAppBadgeSetsTheLauncherBadge() throws Exception {
        // Registers the provider under the launcher authority the plugin calls.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        assertEquals("true", page.exec("CommonPlugin", "setAppBadge", "[{\"count\":5}]").getStrMessage());
        // The extras carry the count, this app's package and its splash activity as the badge's
        // owner.
        assertEquals(5, BadgeProvider.asked.getInt("badgenumber"));
        assertEquals("com.ue.box", BadgeProvider.asked.getString("package"));
        assertEquals("com.ue.box.activity.SplashActivity", BadgeProvider.asked.getString("class"));
    }

    @Test
    public void systemToolsAnswersTheAskedValues() throws Exception {
        // The argument is an array holding one array of the wanted value names; the answer is a
        // JSON object keyed by those names.
        JSONObject json = new JSONObject(page.exec("CommonPlugin", "SystemTools",
                "[[\"packageName\",\"sdkVersion\"]]").getMessage());
        assertEquals("com.ue.box", json.getString("packageName"));
        // The SDK level this run emulates, which the test expects to be 35.
        assertEquals(35, json.getInt("sdkVersion"));
    }

    @Test
    public void vpnSettingOpensTheSettingsScreen() throws Exception {
        assertNull(page.exec("CommonPlugin", "VPNSetting", "[]"));
        assertEquals(VPNSettingActivity.class.getName(), page.next().getComponent().getClassName());
    }

    @Test
    public void goVPNSettingActivityOpensSettingsAndClosesThePage() throws Exception {
        assertEquals(org.apache.cordova.PluginResult.Status.OK.ordinal(),
                page.exec("CommonPlugin", "goVPNSettingActivity", "[]").getStatus());
        assertEquals(VPNSettingActivity.class.getName(), page.next().getComponent().getClassName());
        // Unlike VPNSetting, goVPNSettingActivity also finishes the page's activity.
        assertTrue(page.main.isFinishing());
    }

    @Test
    public void getStepCountAnswersTodaysSteps() throws Exception {
        SensorManager sm = (SensorManager) page.main.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds a step detector so that a listener can be registered on it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        // Set before the activity below is built, so the feature is on while it sets up; the test
        // then expects the step events to be counted.
        Feature.FEATURE_TODAYSTEPCOUNTER = true;
        Robolectric.buildActivity(DroidGapActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            // Three step events of value 1 each, so the count answered is 3.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1f}).build());
        }
        assertEquals("3", page.exec("CommonPlugin", "getStepCount", "[]").getMessage());
    }

    @Test
    public void reloadLoadsTheCurrentPageAgain() throws Exception {
        // currentUrl is static, and reload loads whatever it holds into the main activity.
        DroidGapActivity.currentUrl = "file:///android_asset/www/about.html";
        assertNull(page.exec("CommonPlugin", "reload", "[]"));
        assertEquals("file:///android_asset/www/about.html", Start.loadedUrl(page.main));
    }

    /** Stands for a screen that listens for the page's closeActivity event. */
    public static class Listener {
        String got;

        @Subscribe
        public void on(String s) {
            // Keeps the last string event posted.
            got = s;
        }
    }

    @Test
    public void closeActivityPostsTheParamsAsEvent() throws Exception {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            assertNull(page.exec("CommonPlugin", "closeActivity", "[{\"name\":\"detail\"}]"));
            // Default EventBus delivery runs on the posting thread, so the listener has the event
            // by the time exec returns; the params go out as their JSON text.
            assertEquals("{\"name\":\"detail\"}", listener.got);
        } finally {
            // Unregistered even when an assertion fails, since the default bus is shared by all
            // tests.
            EventBus.getDefault().unregister(listener);
        }
    }
}
