/*
 * Tests SplashActivity's login branches. Each test switches static feature flags and config
 * values, plays the other apps with the content providers declared at the end, and plays the
 * remote services with a local HttpServer that records each request body by path and answers from
 * a per-path map. It then launches the splash, lets its background work run, and checks the posted
 * bodies, dialogs, toasts and the next activity. tearDown resets every static a test may set, so
 * no branch carries over into the next test.
 */
package com.ue.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.R;
import com.ue.box.Start;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Config;
import com.ue.box.config.Project;
import com.ue.box.connection.common.VPNConstants;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.baoshan.BaoshanCaLoginActivity;
import com.ue.oa.config.Feature;
import com.ralvalor.bean.ThirdAppInfo;
import com.ralvalor.credential.UaCredentialApi;
import com.ue.oa2020.sanfor.CtpassManagerActivity;

import cn.ca.service.CaServiceClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The splash's login branches from the launcher, with the other apps and services played here. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {
    /**
     * A new server is created for each test on a free port; url() builds addresses from that port.
     */
    private HttpServer server;
    /** Request body by path, and the answer given for a path. */
    private final Map<String, String> posted = new ConcurrentHashMap<>();
    /**
     * A path with no entry is answered with an empty body, still with status 200.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Read when the test instance is built, so tearDown can put back the value a test replaced
     * with a local URL.
     */
    private final String busLoginUrl = Config.XDJA_BUS_LOGIN_URL;

    @Before
    public void setUp() throws Exception {
        Start.grantPermissions();
        // Port 0 lets the system pick a free port on the loopback address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the last body per path is kept, so a second request to the same path overwrites
            // the first.
            posted.put(ex.getRequestURI().getPath(), read(ex.getRequestBody()));
            byte[] out = answers.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Switches every branch flag back off so later launches take the default path.
        Feature.XDJA_CREDENTIAL = Feature.FEATURE_SSO_LOGIN = Feature.FEATURE_ITS_LOGIN = Feature.FEATURE_STHJB_LOGIN = false;
        Project.PROJECT_SH_BAOSHAN = VPNConstants.FEATURE_VPN_SIM_CHINAMOBILE_NEW = false;
        Config.XDJA_BUS_LOGIN_URL = busLoginUrl;
        Config.XDJA_APP_ID = "";
        CaServiceClient.SERVER_URL = "";
        BoxApplication.TOKEN = "";
        BoxApplication.LOGIN_NAME = null;
    }

    /** The UA client hands out the credentials, the local service takes them and names the page to load. */
    @Test
    public void xdjaCredentialIsPostedAndTheRedirectLoaded() throws Exception {
        // UaClient builds its credentials as "app-" plus the appId and "user-" plus the asking
        // package, so "app7" and the package "com.ue.box" give "app-app7" and "user-com.ue.box".
        Feature.XDJA_CREDENTIAL = true;
        Config.XDJA_APP_ID = "app7";
        uaClient(0);
        Config.XDJA_BUS_LOGIN_URL = url("/DreamWeb/ctrl/policeAPI/busLogin");
        answers.put("/DreamWeb/ctrl/policeAPI/busLogin", "{\"code\":\"200\",\"message\":\"ok\",\"redirectUrl\":\"http://127.0.0.1/portal/\"}");

        // Element 0 is the splash and element 1 is the screen it started.
        List<Activity> shown = launch();

        JSONObject body = new JSONObject(posted.get("/DreamWeb/ctrl/policeAPI/busLogin"));
        assertEquals("app-app7", body.getString("appCredential"));
        assertEquals("user-com.ue.box", body.getString("userCredential"));
        assertTrue(shown.get(1) instanceof DroidGapActivity);
        assertEquals("http://127.0.0.1/portal/", Start.loadedUrl(shown.get(1)));
    }

    /** Before anyone signed in to the UA client: its login screen opens, and the login broadcast retries the request. */
    @Test
    public void xdjaWaitsForTheUaLoginThenRetries() throws Exception {
        Feature.XDJA_CREDENTIAL = true;
        // A non-zero code makes UaClient refuse; with -5 the splash is expected to open the UA
        // client's InitActivity and pass its own package in a ThirdAppInfo extra.
        uaClient(-5);
        Config.XDJA_BUS_LOGIN_URL = url("/busLogin");
        answers.put("/busLogin", "{\"code\":\"200\",\"message\":\"ok\"}");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Start.settle();
        Intent uaLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.ralvalor.uaac.ui.InitActivity", uaLogin.getComponent().getClassName());
        assertEquals("com.ue.box", ((ThirdAppInfo) uaLogin.getSerializableExtra("third_app_info")).getPackageName());

        // The code is switched to 0 before the broadcast, so the retried request receives
        // credentials.
        uaClient(0);
        splash.sendBroadcast(new Intent("com.ue.box.ACTION_LOGIN"));
        // peekNextStartedActivity does not consume the intent, so it is still there for the
        // assertion below; at most five settle rounds are run.
        for (int i = 0; i < 5 && shadowOf(splash).peekNextStartedActivity() == null; i++) Start.settle();
        assertEquals("user-com.ue.box", new JSONObject(posted.get("/busLogin")).getString("userCredential"));
        assertEquals(DroidGapActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Refused, by the UA client or by the local service: the splash stops at the refusal dialog. */
    @Test
    public void xdjaRefusalsStopAtTheDialog() throws Exception {
        Feature.XDJA_CREDENTIAL = true;
        // With -3 the refusal dialog should carry UaClient's fixed message.
        uaClient(-3);
        List<Activity> shown = launch();
        assertEquals(1, shown.size());
        assertEquals("refused by UA", refusal());

        // A second launch in the same test; refusal() keeps the last matching dialog, so it reads
        // this newer one.
        uaClient(0);
        Config.XDJA_BUS_LOGIN_URL = url("/busLogin");
        // A non-"200" code is expected to put the service's message into the refusal dialog.
        answers.put("/busLogin", "{\"code\":\"500\",\"message\":\"no such user\"}");
        shown = launch();
        assertEquals(1, shown.size());
        assertEquals("no such user", refusal());
    }

    /** With another app holding the UA provider's authority: it is not asked; release is safe before and after a request. */
    @Test
    public void xdjaAsksOnlyTheUaClient() throws Exception {
        Feature.XDJA_CREDENTIAL = true;
        // The same authority, but owned by another package: the splash must show its not-found
        // message and never reach the service.
        uaClient(0, "com.other.app");
        Config.XDJA_BUS_LOGIN_URL = url("/busLogin");
        answers.put("/busLogin", "{\"code\":\"200\",\"message\":\"ok\"}");
        assertEquals(1, launch().size());
        assertEquals("未找到UA客户端", refusal());
        assertFalse(posted.containsKey("/busLogin"));

        // release is called before any request, after one, and twice in a row; the test passes
        // only if none of these calls throws.
        UaCredentialApi api = new UaCredentialApi.Builder(RuntimeEnvironment.getApplication()).build();
        api.release();
        api.reqCredential((code, msg, user, app) -> { });
        api.release();
        api.release();
    }

    /** EMM, ITS and ZZY single sign-on read the token or login name from the other app, then open the main page. */
    @Test
    public void ssoLoginsReadTheirTokenThenOpenTheMainPage() throws Exception {
        // Both providers are registered once, and the flags are switched between launches so each
        // launch takes exactly one branch.
        Robolectric.setupContentProvider(EmmPortal.class, "com.mobile.emm.portal");
        Robolectric.setupContentProvider(UuSafeLoginApp.class, "com.uu.safelogin.provider");

        Feature.FEATURE_SSO_LOGIN = true;
        // err_code 0 with an sso_token is the success answer.
        EmmPortal.json = "{\"err_code\":0,\"sso_token\":\"emm-token\"}";
        assertTrue(launch().get(1) instanceof DroidGapActivity);
        assertEquals("emm-token", BoxApplication.TOKEN);

        Feature.FEATURE_SSO_LOGIN = false;
        Feature.FEATURE_ITS_LOGIN = true;
        EmmPortal.json = "{\"err_code\":0,\"sso_token\":\"its-token\"}";
        assertTrue(launch().get(1) instanceof DroidGapActivity);
        assertEquals("its-token", BoxApplication.TOKEN);

        Feature.FEATURE_ITS_LOGIN = false;
        Feature.FEATURE_STHJB_LOGIN = true;
        // UuSafeLoginApp returns this name as a row for the /user query.
        UuSafeLoginApp.name = "zhang.san";
        assertTrue(launch().get(1) instanceof DroidGapActivity);
        assertEquals("zhang.san", BoxApplication.LOGIN_NAME);
    }

    /** Single sign-on without a token: EMM stays on the splash with the portal's message, ZZY closes, ITS goes on tokenless. */
    @Test
    public void ssoWithoutTokenTellsWhy() throws Exception {
        Robolectric.setupContentProvider(EmmPortal.class, "com.mobile.emm.portal");
        Robolectric.setupContentProvider(UuSafeLoginApp.class, "com.uu.safelogin.provider");
        // A non-zero err_code with an err_msg and no token is the failure answer shared by both
        // token branches.
        EmmPortal.json = "{\"err_code\":3,\"err_msg\":\"not signed in\"}";

        Feature.FEATURE_SSO_LOGIN = true;
        assertEquals(1, launch().size());
        assertTrue(ShadowToast.showedToast("not signed in"));

        Feature.FEATURE_SSO_LOGIN = false;
        Feature.FEATURE_ITS_LOGIN = true;
        assertTrue(launch().get(1) instanceof DroidGapActivity);
        assertEquals("", BoxApplication.TOKEN);
        // This branch's toast is the portal's message followed by "errcode:" and the code, for
        // example "not signed in" with 3 gives "not signed inerrcode:3".
        assertTrue(ShadowToast.showedToast("not signed inerrcode:3"));

        Feature.FEATURE_ITS_LOGIN = false;
        Feature.FEATURE_STHJB_LOGIN = true;
        // A null name makes the query return an empty cursor; the splash should finish without
        // starting a screen.
        UuSafeLoginApp.name = null;
        List<Activity> shown = launch();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).isFinishing());
        assertTrue(ShadowToast.showedToast("单点登录获取失败"));
    }

    /** Without a VPN connection the splash gives way to the certificate screen, whose back arrow closes it. */
    @Test
    public void certificateScreenOpensAndItsBackArrowCloses() throws Exception {
        // The new-SIM VPN flag is on and the status is down, which should send the splash to the
        // certificate screen.
        VPNConstants.FEATURE_VPN_SIM_CHINAMOBILE_NEW = true;
        BoxApplication.VPNCONSTATUS = false;
        List<Activity> shown = launch();
        assertTrue(shown.get(0).isFinishing());
        Activity screen = shown.get(1);
        assertTrue(screen instanceof CtpassManagerActivity);
        assertEquals("证书设置", ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString());
        // The title bar's back view is expected to finish the screen.
        screen.findViewById(R.id.titlebar_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** With no certificate stored, the splash opens the CA registration; registering logs in and opens the main page. */
    @Test
    public void baoshanRegistrationStoresTheCertificateAndLogsIn() throws Exception {
        Project.PROJECT_SH_BAOSHAN = true;
        // The base ends in "/ca/", so register and login requests land on /ca/register and
        // /ca/login.
        CaServiceClient.SERVER_URL = url("/ca/");
        answers.put("/ca/register", "{\"result\":true,\"certId\":\"cert-42\"}");
        answers.put("/ca/login", "{\"result\":true}");
        List<Activity> shown = launch();
        assertTrue(shown.get(0).isFinishing());
        Activity screen = shown.get(1);
        assertTrue(screen instanceof BaoshanCaLoginActivity);

        ((EditText) screen.findViewById(R.id.txt_login_name)).setText(" 13800000000 ");
        ((EditText) screen.findViewById(R.id.txt_login_card)).setText("310101199001011234");
        // Each settle round runs about ten seconds of looper time; at most four rounds are run
        // while the screen is still open.
        screen.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 4 && !screen.isFinishing(); i++) Start.settle();

        // The phone number was typed with spaces around it, so this expected form body shows that
        // it is trimmed before posting.
        assertEquals("phone=13800000000&idCard=310101199001011234", posted.get("/ca/register"));
        // The certId from the register answer is what the login request sends.
        assertEquals("certId=cert-42", posted.get("/ca/login"));
        // kept where the next start looks for it
        assertEquals("cert-42", screen.getSharedPreferences(BoxApplication.BI_SHAREPREFERENCES, 0).getString("baoshan_cert", ""));
        // The screen should start the main page, finish, and return a result with RESULT set to
        // true.
        assertEquals(DroidGapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("RESULT", false));
    }

    /** The message of the last refusal dialog the splash showed. */
    private static String refusal() {
        // Returns null when no matching dialog was shown; among several matches, the last one
        // wins.
        String message = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "授权失败，请联系管理员".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                message = String.valueOf(shadowOf((AlertDialog) d).getMessage());
        return message;
    }

    /** Starts the launcher and follows the splash to the screen it opens, if any, once its background work is done. */
    private static List<Activity> launch() throws Exception {
        List<Activity> shown = new ArrayList<>();
        // The splash is built with the launcher intent, as Android would start it.
        shown.add(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        // Stops as soon as the splash has started something, after at most five settle rounds.
        for (int i = 0; i < 5 && shadowOf(shown.get(0)).peekNextStartedActivity() == null; i++) Start.settle();
        Intent next = shadowOf(shown.get(0)).getNextStartedActivity();
        // A limit of 1 builds and settles only the screen the splash started, without following it
        // further.
        if (next != null) shown.addAll(Start.run(next, 1));
        return shown;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until end of stream and decodes the whole body as UTF-8.
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    /** Installs the UA credential client: its package exports the credential provider, which answers {@code code}. */
    private static void uaClient(int code) {
        uaClient(code, "com.ralvalor.uaac");
    }

    /** The same provider, exported by the app {@code pkg}. */
    private static void uaClient(int code, String pkg) {
        // The code is static, so the provider instance created below sees the value set for this
        // test.
        UaClient.code = code;
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.ydjw.ua.getCredential";
        info.name = UaClient.class.getName();
        // The package set here decides which app appears to own the authority; the splash checks
        // it against the expected UA client.
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registering with the package manager lets lookups by authority find the provider; create
        // attaches an instance so resolver calls reach it.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(UaClient.class).create(info);
    }

    /** Another app's provider: only what the login asks of it is answered. */
    public abstract static class OtherApp extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The UA client: the credentials are made from the asking app's id and package; a non-zero code refuses. */
    public static class UaClient extends OtherApp {
        static int code;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Echoes messageId so the reply matches the request; the message and credentials are
            // filled in even when the code refuses.
            Bundle b = new Bundle();
            b.putString("messageId", extras.getString("messageId"));
            b.putInt("resultCode", code);
            b.putString("message", "refused by UA");
            b.putString("appCredential", "app-" + extras.getString("appId"));
            b.putString("userCredential", "user-" + extras.getString("packageName"));
            return b;
        }
    }

    /** The EMM portal: answers get_sso_data with its JSON. */
    public static class EmmPortal extends OtherApp {
        static String json;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            // Any other method or package gets an empty bundle, so no sso_auth_data is found.
            if ("get_sso_data".equals(method) && "com.ue.box".equals(arg)) b.putString("sso_auth_data", json);
            return b;
        }
    }

    /** The UU secure login app: the signed-in user, if any. */
    public static class UuSafeLoginApp extends OtherApp {
        static String name;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"name"});
            // The cursor always has the name column; a row is added only for the /user path with a
            // name set.
            if (name != null && uri.getPath().equals("/user")) c.addRow(new Object[]{name});
            return c;
        }
    }
}
