/*
 * Drives the main screen's net-state timer under Robolectric against a local VpnGateway, plus a
 * MockWebServer reached through the JVM proxy properties for the reconnect case. serverConfig
 * points the page base at the gateway with a reconnect time of 1, so each timer tick probes a page
 * the test can add or remove. tearDown stops the timer and gateway and restores the static page
 * addresses and proxy properties, which both tests change.
 */
package com.ue.celap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ue.box.PageBridge;
import com.ue.box.activity.VPNLoginActivityTest;
import com.ue.box.activity.VpnStartTest;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.connection.VpnGateway;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.box.util.NetAccessUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CordovaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The net-state timer answers the page's getNetState, and reconnects the VPN when the intranet is lost. */
@RunWith(RobolectricTestRunner.class)
public class VpnReconnectTest {
    private VpnGateway gateway;
    private Application app;
    /**
     * Only lostIntranetReconnectsTheVpn starts this server; it answers every request with an empty
     * 200.
     */
    private final MockWebServer outside = new MockWebServer();
    /**
     * Captured as loaded so tearDown can undo the redirect that serverConfig makes.
     */
    private final String wwwBase = ASFApplicationN.WWW_BASE;
    private final String indexUrl = ASFApplicationN.INDEX_URL;

    @Before
    public void setUp() throws Exception {
        gateway = new VpnGateway();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        NetAccessUtils.stopTimer();
        gateway.stop();
        try {
            outside.shutdown();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        ASFApplicationN.WWW_BASE = wwwBase;
        ASFApplicationN.INDEX_URL = indexUrl;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String serverConfig() {
        // With WWW_BASE at the gateway url plus a slash and INDEX_URL index.html, the timer's
        // probe asks the gateway for /index.html.
        return "Feature.FEATURE_VPN_TIMER_RECONNECT_TIME=1\nASFApplicationN.WWW_BASE=" + gateway.url()
                + "/\nASFApplicationN.INDEX_URL=index.html\n";
    }

    @Test
    public void getNetStateReportsTheIndexPageUntilThePluginEnds() throws Exception {
        DroidGapActivity main = VPNLoginActivityTest.main();
        VpnStartTest.config(app, serverConfig());
        gateway.pages.add("/index.html");
        CordovaPlugin plugin = VPNLoginActivityTest.appView(main).getPluginManager().getPlugin("CommonPlugin");
        List<String> answers = new CopyOnWriteArrayList<>();
        PageBridge.of(plugin.webView).exec("CommonPlugin", "getNetState", "[]", r -> answers.add(r.getMessage()));
        // Two answers are the echoed action name and the state while /index.html is served.
        VpnGateway.pump(() -> answers.size() == 2);
        // Removing the page makes the next probe fail, so a later answer is "false".
        gateway.pages.remove("/index.html");
        VpnGateway.pump(() -> answers.contains("\"false\""));
        plugin.onDestroy();
        // Only the first three answers are compared, because the timer may answer again before
        // onDestroy stops the plugin.
        assertEquals("[\"getNetState\", \"true\", \"false\"]", answers.subList(0, 3).toString());
    }

    @Test
    public void lostIntranetReconnectsTheVpn() throws Exception {
        // the outside probe (a fixed public site) reaches a server here through the proxy setting
        outside.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        outside.start();
        // Plain HTTP requests from the outside probe now reach the mock server, which records them
        // for takeRequest.
        System.setProperty("http.proxyHost", outside.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(outside.getPort()));
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "s3cret") + serverConfig()
                + "Feature.FEATURE_VPN_TIMER_RECONNECT=true\n");
        VPNLoginActivityTest.main(); // the start connects the VPN, then the main screen starts its timer
        assertEquals("1", gateway.logins.get(0));
        // A second login while VPN_CONECTION is set shows the timer reconnected after its probe.
        VpnGateway.pump(() -> gateway.logins.size() >= 2 && GarsadexVPNAuth.VPN_CONECTION);
        assertTrue(gateway.logins.size() >= 2);
        assertTrue(GarsadexVPNAuth.VPN_CONECTION);
        // The Host header shows which site the outside probe asked for through the proxy.
        assertEquals("www.baidu.com", outside.takeRequest(5, TimeUnit.SECONDS).getHeader("Host"));
    }
}
