/*
 * Runs the sign-in plugin's actions against PluginPage's local HTTP server, whose base URL
 * replaces the SDK's static SERVER_URL. Each response is a JSON body registered under the request
 * path. A code of 0 answers the data field as the message, and another code answers the message
 * field. tearDown stops the server and resets SERVER_URL, because the field is static and would
 * otherwise point later tests at a closed port.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rrusfort.sdk.RrusfortSdk;
import com.ue.box.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The page's sign-in service calls through RrusfortSdkManager, answered by a service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RrusfortSdkPluginTest {
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
        // serve binds port 0, so the system picks a free port and the URL differs from test to
        // test.
        RrusfortSdk.SERVER_URL = page.serve();
    }

    @After
    public void tearDown() {
        page.stop();
        RrusfortSdk.SERVER_URL = "";
    }

    /**
     * The path must match the one the SDK requests, for example "/login" for getToken, or the
     * server answers 404.
     */
    private void answer(String path, String json) {
        page.files.put(path, json.getBytes(StandardCharsets.UTF_8));
    }

    private String exec(String action, String args) throws Exception {
        return page.exec("RrusfortSdkPlugin", action, args).getStrMessage();
    }

    @Test
    public void tokenCodeCloudLoginAndLogout() throws Exception {
        answer("/login", "{\"code\":0,\"data\":\"tok-1\"}");
        answer("/code", "{\"code\":0,\"data\":\"8866\"}");
        answer("/cloudLogin", "{\"code\":0,\"data\":\"cloud-ok\"}");
        answer("/logout", "{\"code\":0,\"data\":\"bye\"}");
        // getToken's argument is a JSON string inside the array; "tok-1" is the data of the /login
        // response.
        assertEquals("tok-1", exec("getToken", "[\"{\\\"userName\\\":\\\"zs\\\",\\\"password\\\":\\\"p\\\"}\"]"));
        assertEquals("8866", exec("getCode", "[]"));
        assertEquals("cloud-ok", exec("setCloudLogin", "[\"{\\\"token\\\":\\\"tok-1\\\"}\"]"));
        assertEquals("bye", exec("onLogout", "[]"));
    }

    @Test
    public void getPushListAnswersTheServiceList() throws Exception {
        answer("/pushList", "{\"code\":0,\"data\":[{\"title\":\"通知\"}]}");
        // getPushList answers the whole response JSON rather than only its data field, so it is
        // parsed again here.
        JSONObject list = new JSONObject(exec("getPushList", "[]"));
        assertEquals("通知", list.getJSONArray("data").getJSONObject(0).getString("title"));
    }

    @Test
    public void startCountDownAnswersZeroWhenTheTimeHasRun() throws Exception {
        assertNull(page.exec("RrusfortSdkPlugin", "startCountDown", "[\"{\\\"time\\\":15}\"]")); // 10 s on
        Start.settle(); // 20 s on
        // The 15-second count is not done after the first settle's 10 seconds, so exec saw no
        // answer. The second settle reaches 20 seconds, past 15, and the first answer is "0".
        assertEquals("0", page.answers.get(0).getStrMessage());
    }

    @Test
    public void refusedLoginAndPartActionNames() throws Exception {
        // Code 401 is not 0, so the message field is answered where data would be.
        answer("/login", "{\"code\":401,\"message\":\"密码错误\"}");
        assertEquals("密码错误", exec("getToken", "[\"{\\\"userName\\\":\\\"zs\\\",\\\"password\\\":\\\"x\\\"}\"]"));
        answer("/logout", "{\"code\":0,\"data\":\"bye\"}");
        // "Logout" is not the onLogout action, and no answer at all is sent for it.
        assertNull(page.exec("RrusfortSdkPlugin", "Logout", "[]"));
    }
}
