/*
 * Checks CommonPlugin's login actions through the same bridge the page uses. A DroidGapActivity is
 * built and its CordovaWebView read by reflection, and each action runs with a callback that
 * stores its answer in a volatile field. A local HttpServer takes per-path replies from answers
 * and keeps received bodies in asked. It serves the agent and CA endpoints once a test points the
 * static SERVER_URL fields at it. Actions that open another screen give no answer at first; the
 * test delivers that screen's result to the main activity and then polls for the late answer.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.R;
import com.ue.box.PageBridge;
import com.ue.box.Start;
import com.ue.box.app.BoxApplication;
import com.ue.box.util.SharedPreferencesUtil;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.baoshan.BaoshanCaLoginActivity;
import com.ue.oa.config.Feature;
import com.uu.mbs.MbsAgentClient;

import cn.ca.service.CaServiceClient;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** CommonPlugin's login actions as the page calls them, through SafeLoginUtil. */
@RunWith(RobolectricTestRunner.class)
public class CommonPluginLoginTest {
    private DroidGapActivity main;
    private CordovaWebView web;
    /**
     * Written by the answer callback, which may run off the test thread, and read by the polling
     * loops.
     */
    private volatile PluginResult answer;
    private HttpServer server;
    /**
     * Per-path reply bodies; a path without an entry gets an empty body.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * The last request body received on each path.
     */
    private final Map<String, String> asked = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        Start.grantPermissions();
        main = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        Start.settle();
        // appView is private in CordovaActivity; reflection reads it to reach the web view the
        // bridge runs on.
        Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        web = (CordovaWebView) f.get(main);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.put(path, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            byte[] out = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // These statics are shared by all tests; left set, they would point later tests at a
        // stopped server or leak login state.
        MbsAgentClient.SERVER_URL = "";
        CaServiceClient.SERVER_URL = "";
        Feature.FEATURE_STHJB_LOGIN = false;
        BoxApplication.TOKEN = "";
        BoxApplication.LOGIN_NAME = null;
    }

    /** Runs the action on CommonPlugin (by its config.xml name) as cordova.exec does, and returns its answer once settled. */
    private PluginResult exec(String action, JSONArray args) throws Exception {
        // Cleared first so that an answer from an earlier call is not returned.
        answer = null;
        // A null return means the action has not answered yet, as when it started another screen.
        PageBridge.of(web).exec("CommonPlugin", action, args.toString(), r -> answer = r);
        Start.settle();
        return answer;
    }

    /** As exec, for an answer that comes from background work. */
    private PluginResult await(String action, JSONArray args) throws Exception {
        exec(action, args);
        // Runs up to four more settle rounds, stopping once an answer arrives; returns null if
        // none came.
        for (int i = 0; i < 4 && answer == null; i++) Start.settle();
        return answer;
    }

    /** The answer once the page's poll has read it. */
    private PluginResult answered() throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, for an answer set from another
        // thread.
        for (int i = 0; i < 100 && answer == null; i++) Thread.sleep(20);
        return answer;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads to end of stream.
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** With the UUMbs agent installed, UUMbsLogin answers the agent's token. */
    @Test
    public void uumbsLoginAnswersTheAgentsToken() throws Exception {
        PackageInfo agent = new PackageInfo();
        // A package with the agent's name is enough for the plugin to see the agent as installed.
        agent.packageName = MbsAgentClient.AGENT_PACKAGE;
        shadowOf(main.getPackageManager()).installPackage(agent);
        // Points the agent client at the local server; the token reply is then served from
        // /mbs/token.
        MbsAgentClient.SERVER_URL = url("/mbs/");
        answers.put("/mbs/token", "{\"result\":true,\"token\":\"mbs-77\"}");

        JSONObject json = new JSONObject(await("UUMbsLogin", new JSONArray()).getStrMessage());

        assertEquals(true, json.getBoolean("result"));
        assertEquals("mbs-77", json.getString("token"));
    }

    /** The values the splash's logins left (login name, login mode, SSO token) go to the page. */
    @Test
    public void safeLoginValuesGoToThePage() throws Exception {
        // Static values a splash login would leave. The three actions hand them to the page as
        // plain strings, and the mode comes back as the text true.
        BoxApplication.LOGIN_NAME = "zhang.san";
        BoxApplication.TOKEN = "emm-token";
        Feature.FEATURE_STHJB_LOGIN = true;
        assertEquals("zhang.san", exec("UuSafeLogin", new JSONArray()).getStrMessage());
        assertEquals("true", exec("UuSafeLoginMode", new JSONArray()).getStrMessage());
        assertEquals("emm-token", exec("ssoAuthLogin", new JSONArray()).getStrMessage());
    }

    /** anHuiLogin: the mobile-certificate app is asked to sign the user name; its answer gives the user. */
    @Test
    public void anHuiLoginAnswersTheSignedUser() throws Exception {
        // Null means no answer yet, since the plugin waits for the certificate app's result.
        assertNull(exec("anHuiLogin", new JSONArray().put("{\"username\":\"li.si\",\"sign_mode\":2}")));
        ShadowActivity.IntentForResult sign = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("cn.com.infosec.mobilecert.sign", sign.intent.getAction());
        assertEquals("li.si", sign.intent.getStringExtra("sign_data"));
        assertEquals(2, sign.intent.getIntExtra("sign_mode", 0));

        // An OK result with both a signature and a user name gives an OK answer carrying that
        // user.
        shadowOf(main).receiveResult(sign.intent, Activity.RESULT_OK,
                new Intent().putExtra("signText", "MEUCIQ==").putExtra("userName", "li.si"));
        assertEquals(PluginResult.Status.OK.ordinal(), answered().getStatus());
        assertEquals("li.si", answer.getStrMessage());
    }

    /** anHuiLogin refused: cancelled, or answered without a signature, the page gets an error. */
    @Test
    public void anHuiLoginCancelledOrUnsignedIsAnError() throws Exception {
        exec("anHuiLogin", new JSONArray().put("{\"username\":\"li.si\",\"sign_mode\":1}"));
        Intent sign = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled result gives an error with the cancel message.
        shadowOf(main).receiveResult(sign, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answered().getStatus());
        assertEquals("取消登录", answer.getStrMessage());

        exec("anHuiLogin", new JSONArray().put("{\"username\":\"li.si\",\"sign_mode\":1}"));
        sign = shadowOf(main).getNextStartedActivityForResult().intent;
        // An OK result without signText is still an error.
        shadowOf(main).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("userName", "li.si"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), answered().getStatus());
        assertEquals("登录失败", answer.getStrMessage());
    }

    /** bsCaLogin left without a login (the registration screen closed with no result): the page gets an error. */
    @Test
    public void bsCaLoginLeftWithoutLoginIsAnError() throws Exception {
        // No certificate is stored, so the registration screen opens.
        exec("bsCaLogin", new JSONArray());
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), answered().getStatus());
        assertEquals("取消登录", answer.getStrMessage());
    }

    /** bsCaLogin with a stored certificate: the CA service's login answer goes to the page. */
    @Test
    public void bsCaLoginWithStoredCertificateLogsIn() throws Exception {
        // A stored certificate id skips the registration screen. The plugin posts certId=cert-42
        // to /ca/login and passes the server's reply body through unchanged.
        SharedPreferencesUtil.putData("baoshan_cert", "cert-42");
        CaServiceClient.SERVER_URL = url("/ca/");
        answers.put("/ca/login", "{\"result\":true}");

        assertEquals("{\"result\":true}", await("bsCaLogin", new JSONArray()).getStrMessage());
        assertEquals("certId=cert-42", asked.get("/ca/login"));
    }

    /** bsCaLogin without a certificate: the registration screen opens, and its outcome comes back to the page. */
    @Test
    public void bsCaLoginWithoutCertificateAnswersFromTheRegistrationScreen() throws Exception {
        CaServiceClient.SERVER_URL = url("/ca/");
        answers.put("/ca/register", "{\"result\":true,\"certId\":\"cert-9\"}");
        answers.put("/ca/login", "{\"result\":true}");
        // With no certificate there is no answer yet; the registration screen is started for a
        // result.
        assertNull(exec("bsCaLogin", new JSONArray()));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BaoshanCaLoginActivity.class.getName(), opened.intent.getComponent().getClassName());

        // The screen is built from the intent the plugin started, so it sees the same extras.
        Activity screen = Robolectric.buildActivity(BaoshanCaLoginActivity.class, opened.intent).setup().get();
        // Gives the screen main as its caller, as when it is started for a result.
        shadowOf(screen).setCallingActivity(main.getComponentName());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // only what the screen starts from here on
        ((EditText) screen.findViewById(R.id.txt_login_name)).setText("13800000000");
        ((EditText) screen.findViewById(R.id.txt_login_card)).setText("310101199001011234");
        // The replies prepared above cover both the register call, which yields cert-9, and the
        // login call this flow makes.
        screen.findViewById(R.id.btn_login).performClick();
        // Settles until the screen finishes, up to four rounds, since it finishes only after its
        // network calls come back.
        for (int i = 0; i < 4 && !screen.isFinishing(); i++) Start.settle();

        // The screen started nothing else on the way out.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Delivers the screen's result code and data to main, which lets the plugin answer the
        // page.
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("{\"result\":true}", answered().getStrMessage());
    }
}
