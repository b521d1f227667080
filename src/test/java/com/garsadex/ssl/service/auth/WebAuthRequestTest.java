/*
 * Runs TicketAuth, TwfIdAuth and UpdatePwdAuth against a local JDK HttpServer that plays the
 * gateway's three endpoints. The ticket and session handlers echo the request method and the
 * decoded form, so each assertion shows which fields the client posted; a ticket of "bad" gets a
 * 403 instead. The password handler answers "0" only when the query has type=cs and the old
 * password arrives as pripsw. parseForm and parseQuery decode into a TreeMap, so echoed fields
 * come out in sorted key order whatever order the client used.
 */
package com.garsadex.ssl.service.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.garsadex.ssl.service.https.CURLCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

/** The ticket, session and password-change requests post to the gateway and read its reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAuthRequestTest {

    private HttpServer server;
    private String url;

    /** The gateway: each endpoint answers with the form it received, the password change with "0". */
    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back after start to build
        // url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[]{"/por/login_ticket.csp", "/por/login_sid.csp", "/por/changepwd.csp"}) {
            server.createContext(path, exchange -> {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                String reply;
                int code = 200;
                if (path.endsWith("changepwd.csp")) {
                    // The bundle key priPwd reaches the server as form field pripsw, while type=cs
                    // comes on the URL query, not in the body.
                    boolean ok = "cs".equals(parseQuery(exchange.getRequestURI().getQuery()).get("type"))
                            && "old".equals(form.get("pripsw"));
                    // The reply ends in CR LF, yet the test expects plain "0", so those characters
                    // do not reach the caller.
                    reply = ok ? "0\r\n" : "1";
                } else if ("bad".equals(form.get("ticket"))) {
                    code = 403;
                    reply = "denied";
                } else {
                    reply = exchange.getRequestMethod() + " " + form;
                }
                byte[] body = reply.getBytes("UTF-8");
                // The exact length is sent before the body; closing the stream in
                // try-with-resources ends the exchange.
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopGateway() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    private static Map<String, String> parseQuery(String text) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new TreeMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                // Splitting with limit 2 keeps any further = inside the value, and a pair without
                // = maps its key to an empty string.
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static Map<String, String> parseForm(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The body is read in 1 KB chunks until read returns -1, so forms longer than the buffer
        // stay whole.
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return parseQuery(bytes.toString("UTF-8"));
    }

    private static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        return b;
    }

    @Test
    public void postsToTheGatewayAndReadsTheReply() {
        assertEquals("POST {ticket=tk-1, twfid=tw-1}",
                new TicketAuth().doRequestAuth(url, bundle("twfid", "tw-1", "ticket", "tk-1")));
        assertEquals("POST {twfid=tw-2}", new TwfIdAuth().doRequestAuth(url, bundle("twfid", "tw-2")));
        // With no twfid in the bundle the session request returns null.
        assertNull(new TwfIdAuth().doRequestAuth(url, bundle()));

        assertEquals("0", new UpdatePwdAuth().doRequestAuth(url, bundle("priPwd", "old", "newPwd", "new")));
        assertEquals("1", new UpdatePwdAuth().doRequestAuth(url, bundle("priPwd", "wrong", "newPwd", "new")));

        TicketAuth refused = new TicketAuth();
        assertNull(refused.doRequestAuth(url, bundle("ticket", "bad")));
        // A 403 makes doRequestAuth return null and leaves CURLE_HTTP_RETURNED_ERROR as the
        // request's error code.
        assertEquals(CURLCode.CURLE_HTTP_RETURNED_ERROR.intValue(), refused.getAuthErrorCode());
    }
}
