/*
 * Tests XSFPlugin's device, open, install and home actions by sending each call through
 * PluginPage's bridge, as the page's cordova.exec would. They then check either the returned
 * PluginResult or the intents the plugin started. PhoneApp writes a fixed Android id before the
 * app starts, so the two device-id tests can compare against a known value.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.ue.asf.activity.WebViewActivity;
import com.ue.box.Start;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** XSFPlugin's device, open, install and home actions as the page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XSFPluginTest.PhoneApp.class)
public class XSFPluginTest {
    /**
     * A fresh PluginPage is built in setUp for every test, so each test gets its own main activity
     * and bridge handshake.
     */
    private PluginPage page;

    /** The app on a phone that has its Android id. */
    public static class PhoneApp extends BoxApplication {
        @Override
        public void onCreate() {
            // The id is written before super.onCreate, so it is already in place when the
            // application's own start code runs.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    /**
     * Every call goes to the service named XSFPlugin. The result is the last answer that arrived
     * while the looper settled, or null if none arrived.
     */
    private PluginResult exec(String action, String args) throws Exception {
        return page.exec("XSFPlugin", action, args);
    }

    @Test
    public void getDeviceInfoAnswersDeviceAndAppFolders() throws Exception {
        // The answer is JSON text. getJSONArray throws if EXTERNAL_SD_PATHS is missing or is not
        // an array, so that line alone is the check.
        JSONObject json = new JSONObject(exec("getDeviceInfo", "[]").getMessage());
        assertEquals("9774d56d682e549c", json.getString("DEVICE_ID"));
        assertEquals(Build.MODEL, json.getString("MODEL"));
        assertEquals(ASFApplicationN.getTempDir(), json.getString("TEMP_DIR"));
        json.getJSONArray("EXTERNAL_SD_PATHS");
    }

    @Test
    public void getDeviceIdAnswersTheAppsDeviceId() throws Exception {
        assertEquals("9774d56d682e549c", exec("getDeviceId", "[]").getStrMessage());
    }

    @Test
    public void playVideoViewsTheVideo() throws Exception {
        exec("playVideo", "[\"http://host/v.mp4\"]");
        // next() looks at the main activity's started intents first, then at the application's.
        Intent i = page.next();
        assertEquals("http://host/v.mp4", i.getDataString());
        assertEquals("video/mp4", i.getType());
    }

    @Test
    public void openShowsTheUrlInTheWebScreenWithTheUser() throws Exception {
        // USER_ID is static and is read when the call runs. The expected URL shows the [u]
        // placeholder being replaced by it.
        ASFApplicationN.USER_ID = "u7";
        exec("open", "[\"http://host/page?user=[u]\"]");
        Intent i = page.next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://host/page?user=u7", i.getStringExtra("URL"));
    }

    @Test
    public void openAppStartsTheNamedActivityWithExtras() throws Exception {
        ASFApplicationN.USER_ID = "u7";
        // The first argument is the full class name and the second holds the extras. The
        // assertions expect the package and class split at the last dot, plus the static USER_ID
        // added as USERID.
        exec("openApp", "[\"com.other.app.Main\",{\"doc\":\"12\"}]");
        Intent i = page.next();
        assertEquals("com.other.app", i.getComponent().getPackageName());
        assertEquals("Main", i.getComponent().getClassName());
        assertEquals("12", i.getStringExtra("doc"));
        assertEquals("u7", i.getStringExtra("USERID"));
    }

    @Test
    public void startServiceStartsTheActionWithExtras() throws Exception {
        // This clears services started during setup, so getNextStartedService returns this call's
        // intent.
        shadowOf(page.main).clearStartedServices();
        exec("startService", "[\"com.other.SYNC\",{\"k\":\"v\"}]");
        Intent i = shadowOf(page.main).getNextStartedService();
        assertEquals("com.other.SYNC", i.getAction());
        assertEquals("v", i.getStringExtra("k"));
    }

    @Test
    public void openPDFViewerOpensTheViewerForResult() throws Exception {
        assertEquals("操作成功", exec("openPDFViewer", "[\"/sdcard/a.pdf\"]").getStrMessage());
        // The viewer is expected to start for a result with request code 20001 and the file path
        // in the extra named path.
        ShadowActivity.IntentForResult viewer = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(20001, viewer.requestCode);
        assertEquals("/sdcard/a.pdf", viewer.intent.getStringExtra("path"));

        // With an empty argument array the call is expected to fail with a wrong-argument-count
        // message.
        PluginResult none = exec("openPDFViewer", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.getStatus());
        assertEquals("参数个数不正确", none.getStrMessage());
    }

    @Test
    public void installOpensTheInstallerUnlessInstalledOrMissing() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "a.apk");
        // An empty file is enough here, because the test only needs the path to exist. Allowing
        // package installs lets the plugin go on to open the installer.
        new FileOutputStream(apk).close();
        shadowOf(page.main.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("准备安装…", exec("install", "[\"" + apk + "\",\"com.other.app\"]").getStrMessage());
        assertEquals("application/vnd.android.package-archive", page.next().getType());

        // Once com.other.app is installed, the same call answers that it is already installed. A
        // missing path, passed with one argument only, answers that no file was found.
        page.installApp("com.other.app");
        assertEquals("已经安装", exec("install", "[\"" + apk + "\",\"com.other.app\"]").getStrMessage());
        assertEquals("没有找到文件", exec("install", "[\"/nowhere/b.apk\"]").getStrMessage());
    }

    @Test
    public void goHomeLoadsTheIndexPage() throws Exception {
        // Loading a different page first makes sure the index URL checked afterwards comes from
        // goHome.
        page.web.loadUrl("file:///android_asset/www/about.html");
        exec("goHome", "[]");
        assertEquals(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL, Start.loadedUrl(page.main));
    }

    @Test
    public void startAppByPackageOrScheme() throws Exception {
        page.installApp("com.other.app");
        assertEquals("打开成功", exec("startApp", "[\"com.other.app\",{\"k\":\"v\"},\"package\"]").getStrMessage());
        Intent i = page.next();
        assertEquals("com.other.app.Main", i.getComponent().getClassName());
        assertEquals("v", i.getStringExtra("k"));
        // No app handles the none scheme in this test, so the plugin is expected to answer with an
        // error.
        PluginResult failed = exec("startApp", "[\"none://x\",{},\"scheme\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), failed.getStatus());
        assertEquals("打开失败，请检查应用是否安装", failed.getStrMessage());
    }
}
