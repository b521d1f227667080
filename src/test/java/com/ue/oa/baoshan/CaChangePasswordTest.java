/*
 * Opens CaChangePasswordActivity with a stored certificate id and a local HttpServer serving the
 * change-password endpoint that CaServiceClient posts to. submit fills the three password fields,
 * clicks the edit action and settles pending work, after which the tests check the posted form,
 * the latest toast and whether the screen is finishing. The form checks must stop any post, so
 * posted stays null when validation fails.
 */
package com.ue.oa.baoshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.R;
import com.ue.box.Start;
import com.ue.box.util.SharedPreferencesUtil;

import cn.ca.service.CaServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Changing the stored CA certificate's password on its screen. */
@RunWith(RobolectricTestRunner.class)
public class CaChangePasswordTest {
    private HttpServer server;
    /**
     * Written on the server thread, read by the test after Start.settle, hence volatile; it stays
     * null until a post arrives.
     */
    private volatile String posted;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every post is answered with a true result, so the success path depends only on the form
        // passing its checks.
        server.createContext("/ca/changePassword", ex -> {
            posted = read(ex.getRequestBody());
            byte[] out = "{\"result\":true}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // CaServiceClient takes its server address from this static field, reset to an empty
        // string in tearDown.
        CaServiceClient.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ca/";
        // The certificate id stored here is expected back as certId in the posted form.
        SharedPreferencesUtil.putData("baoshan_cert", "cert-42");
        screen = Robolectric.buildActivity(CaChangePasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        CaServiceClient.SERVER_URL = "";
    }

    private void submit(String old, String fresh, String repeat) throws Exception {
        ((EditText) screen.findViewById(R.id.oldPasswordEditText)).setText(old);
        ((EditText) screen.findViewById(R.id.newPasswordEditText)).setText(fresh);
        ((EditText) screen.findViewById(R.id.repeatPasswordEditText)).setText(repeat);
        screen.findViewById(R.id.action_edit).performClick();
        // Lets the click's request and the resulting toast and finish happen before the assertions
        // run.
        Start.settle();
    }

    @Test
    public void changedPasswordIsSentAndTheScreenCloses() throws Exception {
        submit("111222", "333444", "333444");
        // Form fields arrive in the order certId, oldPassword, newPassword.
        assertEquals("certId=cert-42&oldPassword=111222&newPassword=333444", posted);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** The form's checks stop a change before anything is sent. */
    @Test
    public void incompleteOrMismatchedFormSendsNothing() throws Exception {
        submit("", "333444", "333444");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        submit("111222", "333444", "");
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        submit("111222", "333444", "333445");
        assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
        // None of the three invalid submissions reached the server.
        assertNull(posted);
        assertFalse(screen.isFinishing());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Unlike DataSyncTest.read, this loop stops only on -1, the end of stream.
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
