/*
 * Builds the main screen with different intents and static settings. It drives the screen through
 * menu clicks, EventBus posts, looper idling and local HTTP servers, then checks the last URL its
 * web view loaded. last() reads that URL through Robolectric's WebView shadow from the Cordova web
 * view, which it finds by reflection, so most checks compare page addresses. closeScreens() is
 * public and static because the other shell tests call it from their reset methods. Settings are
 * static and servers bind real ports, so reset() restores each setting, stops any server and
 * closes screens after every test.
 */
package com.ue.celap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.EventBusModel;
import com.ue.box.PageBridge;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Config;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.oa.config.Feature;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The main screen's routing, device poll, menu, reload, push and error refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    /**
     * Pages of the bundled www folder load from this asset prefix, and the error, about and
     * approve pages are checked against it.
     */
    private static final String ASSET = "file:///android_asset/www/";
    /**
     * Kept so tests can send new intents to the screen and pause and resume it after launch.
     */
    private ActivityController<DroidGapActivity> controller;
    /**
     * Set only by tests that start a local server, so reset() knows to stop it.
     */
    private HttpServer server;

    @After
    public void reset() {
        ASFApplicationN.IS_FIRST_RUNING = false;
        ASFApplicationN.ACTIVITY_URL = null;
        ASFApplicationN.WELCOME_URL = null;
        ASFApplicationN.USER_ID = null;
        Feature.APPROVE_URL = "";
        BoxApplication.mToken = "";
        Feature.FEATURE_LOGIN_URL = "";
        Feature.FEATURE_VPN_PD_LOGIN = false;
        Feature.EEDS_DSQ_LOGIN = false;
        Feature.FEATURE_INSTALLSLIENT_APP = false;
        BoxApplication.isLifePush = false;
        // currentUrl is static, so a value left here would change what a reload loads in the next
        // test.
        DroidGapActivity.currentUrl = "";
        if (server != null) server.stop(0);
        closeScreens();
    }

    /** Screens stay alive between tests under Robolectric: close them and take them off the EventBus. */
    @SuppressWarnings("unchecked")
    public static void closeScreens() {
        try {
            // ActivityManagerUtils keeps its screens in a private activities list, which is read
            // here by reflection.
            Field f = com.ue.box.utils.ActivityManagerUtils.class.getDeclaredField("activities");
            f.setAccessible(true);
            // Iterates over a copy, since finishing a screen may remove it from the list being
            // read.
            for (android.app.Activity a : new java.util.ArrayList<>((java.util.List<android.app.Activity>) f.get(com.ue.box.utils.ActivityManagerUtils.getInstance()))) {
                // Unregisters first, so a finished screen receives no EventBus posts from later
                // tests.
                if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
                a.finish();
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field shows up as a test failure rather than being ignored.
            throw new AssertionError(e);
        }
    }

    private DroidGapActivity launch(Intent intent) throws Exception {
        // The explicit component makes the intent resolve to the main screen of the app package.
        intent.setClassName("com.ue.box", DroidGapActivity.class.getName());
        // setup() runs create, start, post-create, resume and visible, and idle() then runs the
        // work they posted.
        controller = Robolectric.buildActivity(DroidGapActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, sleeping 100 ms of real time and advancing the looper by 100 ms each
     * round. Background threads and delayed main-thread work both make progress, and after about
     * 10 s the final assert fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /**
     * appView is a protected field of CordovaActivity, so it is read by reflection.
     */
    private static CordovaWebView appView(CordovaActivity a) throws Exception {
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(a);
    }

    private static String last(CordovaActivity a) throws Exception {
        // The shadow records the last URL passed to the web view, including javascript: calls.
        return Shadows.shadowOf((WebView) appView(a).getView()).getLastLoadedUrl();
    }

    @Test
    public void firstPageRoutesByIntentFlagsAndDeepLink() throws Exception {
        String index = ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL;
        // An explicit URL extra is loaded as the first page unchanged.
        DroidGapActivity a = launch(new Intent().putExtra("URL", ASSET + "about.html"));
        assertEquals(ASSET + "about.html", last(a));

        // On first run with a welcome URL set, home loads that URL under WWW_BASE.
        ASFApplicationN.IS_FIRST_RUNING = true;
        ASFApplicationN.WELCOME_URL = "welcome.html";
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_HOME_ID);
        idle();
        assertEquals(ASFApplicationN.WWW_BASE + "welcome.html", last(a));
        ASFApplicationN.IS_FIRST_RUNING = false;

        SharedPreferencesUtil.putData("accountId", "u7");
        // A login URL ending in accountId= gets the stored account appended, so index?accountId=
        // plus u7 gives index?accountId=u7.
        Feature.FEATURE_LOGIN_URL = index + "?accountId=";
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_HOME_ID);
        idle();
        assertEquals(index + "?accountId=u7", last(a));
        Feature.FEATURE_LOGIN_URL = "";

        SharedPreferencesUtil.putData("VPN_UN", "ann");
        SharedPreferencesUtil.putData("VPN_PD", "pw");
        // VPN login appends the stored user name and password as ud and pd.
        Feature.FEATURE_VPN_PD_LOGIN = true;
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_HOME_ID);
        idle();
        assertEquals(index + "?ud=ann&pd=pw", last(a));
        Feature.FEATURE_VPN_PD_LOGIN = false;

        // This login mode appends the token as the token parameter.
        Feature.EEDS_DSQ_LOGIN = true;
        BoxApplication.mToken = "t1";
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_HOME_ID);
        idle();
        assertEquals(index + "?token=t1", last(a));
        Feature.EEDS_DSQ_LOGIN = false;

        Feature.APPROVE_URL = ASSET + "approve.html";
        controller.newIntent(new Intent().putExtra("LAUNCH_URI", Uri.parse("box://approve?k=v")));
        idle();
        assertEquals(ASSET + "approve.html?k=v", last(a));
    }

    @Test
    public void devicePollLocksReturnsAndWipes() throws Exception {
        final AtomicReference<String> state = new AtomicReference<>("1");
        // Port 0 picks a free port. The handler answers each poll with the DEVICE_STATE held in
        // state, which the test changes between waits.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/state", ex -> {
            byte[] b = ("{\"DEVICE_STATE\":\"" + state.get() + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        // screens of earlier tests in this JVM poll too: close them as the app does and let their threads see it
        com.ue.box.utils.ActivityManagerUtils.getInstance().finishAll();
        // The URL is pointed at this server only after the 2.1 s wait, so no poll from an older
        // screen reaches it.
        Thread.sleep(2100);
        ASFApplicationN.ACTIVITY_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/state";
        // A file in the work dir makes the wipe visible as the whole folder vanishing.
        File work = new File(ASFApplicationN.getWorkDir(), "www/a.txt");
        work.getParentFile().mkdirs();
        // createNewFile returns false when the file is left over from an earlier run, and exists
        // covers that case.
        assertTrue(work.createNewFile() || work.exists());

        final DroidGapActivity a = launch(new Intent());
        // State 1 must show the error page at #lock and state 0 must return to the index. State 2
        // must show #clear, finish the screen and delete the work dir.
        waitFor(() -> (ASSET + "error.html#lock").equals(last(a)));
        state.set("0");
        waitFor(() -> (ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL).equals(last(a)));
        state.set("2");
        waitFor(() -> a.isFinishing());
        assertEquals(ASSET + "error.html#clear", last(a));
        assertFalse(new File(ASFApplicationN.getWorkDir()).exists());
    }

    @Test
    public void menuAboutReloadAndExit() throws Exception {
        DroidGapActivity a = launch(new Intent());
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_ABOUT_ID);
        idle();
        assertEquals(ASSET + "about.html", last(a));
        // error.html must hold both lock and clear content, since the poll routes to those
        // anchors.
        String page = new String(readAsset(a, "www/error.html"), "UTF-8");
        assertTrue(page.contains("lock") && page.contains("clear"));

        // loadFinished records about.html as the current page, and the reload after the home click
        // is expected to load it again.
        a.loadFinished(ASSET + "about.html");
        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_HOME_ID);
        idle();
        EventBus.getDefault().post(new EventBusModel("reload", null));
        idle();
        assertEquals(ASSET + "about.html", last(a));
        // With currentUrl empty, the reload falls back to the index.
        DroidGapActivity.currentUrl = "";
        EventBus.getDefault().post(new EventBusModel("reload", null));
        idle();
        assertEquals(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL, last(a));

        Shadows.shadowOf(a).clickMenuItem(DroidGapActivity.ITEM_EXIT_ID);
        assertTrue(a.isFinishing());
    }

    private static byte[] readAsset(android.content.Context c, String name) throws Exception {
        try (java.io.InputStream in = c.getAssets().open(name)) {
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies chunk by chunk until read returns 0 or -1.
            for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            return o.toByteArray();
        }
    }

    @Test
    public void pushDataAndTokenReachThePage() throws Exception {
        DroidGapActivity a = launch(new Intent().putExtra("PUSH_DATA", "{\"id\":1}"));
        // Push data from the launch intent must reach the loaded page as a quoted JSON string
        // passed to setJpushTitle. One second of looper time lets a delayed call run first.
        a.loadFinished(ASSET + "index.html");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("javascript:setJpushTitle(" + JSONObject.quote("{\"id\":1}") + ")", last(a));

        // With isLifePush set, a posted IS_LIFE value must reach the page when the screen resumes.
        BoxApplication.isLifePush = true;
        EventBus.getDefault().post(new EventBusModel("IS_LIFE", "{\"id\":2}"));
        controller.pause().resume();
        idle();
        assertEquals("javascript:setJpushTitle(" + JSONObject.quote("{\"id\":2}") + ")", last(a));

        // A TOKEN post must call getHavePhoneNews with both the token and USER_ID.
        ASFApplicationN.USER_ID = "u1";
        EventBus.getDefault().post(new EventBusModel("TOKEN", "tk"));
        idle();
        assertTrue(last(a).startsWith("javascript:getHavePhoneNews(") && last(a).contains("tk") && last(a).contains("u1"));
    }

    @Test
    public void pageOfTheAppServerReachesPluginsThroughTheBridge() throws Exception {
        // The server answers under /app/ with a page that loads cordova.js, so the index is served
        // from a remote base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", ex -> {
            byte[] b = "<script src=\"cordova.js\"></script>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        String base = ASFApplicationN.WWW_BASE;
        // WWW_BASE is static, so it is put back in finally and later tests load from the original
        // base.
        ASFApplicationN.WWW_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        try {
            DroidGapActivity a = launch(new Intent());
            assertEquals(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL, last(a));
            // Runs plugin calls from the page in this web view. Results arrive in got, a
            // thread-safe list.
            PageBridge page = PageBridge.open(appView(a));
            List<PluginResult> got = new CopyOnWriteArrayList<>();
            // save takes a JSON string of key/value pairs, and get then reads back city.
            page.exec("SharedPreferencesPlugin", "save", "[\"{\\\"city\\\":\\\"合肥\\\"}\"]", got::add);
            page.exec("SharedPreferencesPlugin", "get", "[\"city\"]", got::add);
            assertEquals("合肥", got.get(1).getStrMessage());
        } finally {
            ASFApplicationN.WWW_BASE = base;
        }
    }

    @Test
    public void errorPageRefreshesIndexUntilSplashHides() throws Exception {
        Feature.FEATURE_INSTALLSLIENT_APP = true;
        // The refresh period is cut to 200 ms to keep the waits short, and it is restored in
        // finally.
        long period = Config.TIME_DATA_REFRESH_INDEX;
        Config.TIME_DATA_REFRESH_INDEX = 200;
        try {
            final DroidGapActivity a = launch(new Intent().putExtra("URL", "http://127.0.0.1:9/x"));
            // the web view fails to load the page, as it reports it
            WebView view = (WebView) appView(a).getView();
            // Reports the start of the load before the error, in the order a web view sends them.
            Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1:9/x", null);
            Shadows.shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", "http://127.0.0.1:9/x");
            idle();
            // A load error first shows the transition page, and waitFor then expects the index to
            // be reloaded by the refresh.
            assertEquals(ASSET + "error_transition.html", last(a));
            waitFor(() -> (ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL).equals(last(a)));

            // Hiding the splash screen must stop the refresh: after 600 ms, three periods of 200
            // ms, about.html is still the last page.
            appView(a).getPluginManager().postMessage("splashscreen", "hide");
            a.loadUrl(ASSET + "about.html");
            Thread.sleep(600);
            idle();
            assertEquals(ASSET + "about.html", last(a));
        } finally {
            Config.TIME_DATA_REFRESH_INDEX = period;
        }
    }
}
