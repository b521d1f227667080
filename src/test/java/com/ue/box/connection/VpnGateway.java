package com.ue.box.connection;

import com.sun.net.httpserver.HttpExchange;
import com.ue.box.connection.common.ConnectionDefinition;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.oa.config.Feature;
import com.sun.net.httpserver.HttpServer;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The VPN gateway the tests talk to, on 127.0.0.1: POST /login accepts user alice with the current password
 * (bob with it gets an SMS step, code 1234), a certificate with password certpw (then a password step), the
 * session TW1 and the ticket TK1, and refuses the rest; POST /por/changepwd.csp changes the password.
 * Any other path answers 200 if it is in {@link #pages}, else 404.
 */
public class VpnGateway {
    public static final String DONE = "twfid=TW1\nticket=TK1\nticketEnable=1";
    public final HttpServer server;
    /** The authType of every /login, in order. */
    public final List<String> logins = new CopyOnWriteArrayList<>();
    public final List<String> pages = new CopyOnWriteArrayList<>();
    public volatile String password = "s3cret";

    public VpnGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        pages.add("/");
        pages.add("/logout");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Stops the gateway and puts back the VPN settings tests change (statics outlive a test). */
    public void stop() {
        server.stop(0);
        Feature.FEATURE_VPN = Feature.FEATURE_VPN_SETTING_REMEMBER = Feature.FEATURE_VPN_TIMER_RECONNECT = false;
        Feature.FEATURE_VPN_CONSTANTS = false;
        Feature.FEATURE_VPN_TIMER_RECONNECT_TIME = 10;
        Constants.VPN_ENABLE = false;
        Constants.VPN_AUTH_TYPE = 1;
        Constants.VPN_PORT = 443;
        Constants.VPN_HOST = Constants.VPN_USER = Constants.VPN_PASSWORD = Constants.VPN_PIN = "";
        VPNConstants.VPN_ENABLE = false;
        VPNConstants.VPN_AUTH_TYPE = VPNConstants.VPN_AUTH_INDEX = ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD;
        VPNConstants.VPN_USER = VPNConstants.VPN_PASSWORD = VPNConstants.VPN_PIN = "";
        VPNConstants.VPN_CERT_PATH = VPNConstants.VPN_CERT_PASSWORD = "";
        VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE = VPNConstants.FEATURE_AUTO_VPN_CERT_PATH = false;
        VPNConstants.FEATURE_VPN_CONNECT_WAIT = VPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM = false;
        GarsadexVPNAuth.VPN_INIT = GarsadexVPNAuth.VPN_CONECTION = GarsadexVPNAuth.VPN_LOGINING = false;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String body = null;
        if (path.equals("/login")) {
            String type = f.containsKey("authType") ? f.get("authType") : "1";
            logins.add(type);
            boolean pwd = password.equals(f.get("username") == null ? null : f.get("password"));
            if (type.equals("1") && pwd && "alice".equals(f.get("username"))) body = DONE;
            if (type.equals("1") && pwd && "bob".equals(f.get("username"))) body = "next=2\nphone=13800000000\ncountdown=60";
            if (type.equals("2") && "1234".equals(f.get("Message.Auth.Code"))) body = DONE;
            if (type.equals("0") && "certpw".equals(f.get("CertAuth.Certs.PassWord"))) body = "next=1";
            if (type.equals("16") && "TW1".equals(f.get("ZkyTwfidAuth.twfid"))) body = DONE;
            if (type.equals("2048") && "TK1".equals(f.get("auth.ticket.key"))) body = DONE;
        } else if (path.equals("/por/changepwd.csp")) {
            body = password.equals(f.get("pripsw")) ? "0" : "1";
            if (body.equals("0")) password = f.get("newpsw");
        } else if (pages.contains(path)) {
            body = "";
        }
        byte[] out = (body == null ? "refused" : body).getBytes("UTF-8");
        ex.sendResponseHeaders(body == null ? (path.equals("/login") ? 403 : 404) : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        Map<String, String> m = new HashMap<>();
        for (String kv : b.toString("UTF-8").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Runs the main looper until the app starts an activity of this class (others started meanwhile are passed over). */
    public static Intent awaitStarted(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        pump(() -> {
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper while the app's threads talk to the gateway, until done (at most ~10 s). */
    public static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
