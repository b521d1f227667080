/*
 * Drives the Garsadex connection manager and its two auth classes under Robolectric against a
 * local VpnGateway. The first test gives a closed port, then removes the active network, and reads
 * the statuses the listener collects. The second pushes an SDK callback straight into
 * GarsadexVPNAuth. The third sets the static Constants fields itself and logs in through VPNAuth.
 * All three share the one gateway field, which tearDown stops.
 */
package com.ue.box.connection.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ue.box.activity.VpnStartTest;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.VpnGateway;
import com.ue.box.connection.common.VPNConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Error paths of the Garsadex connection: a gateway that does not answer gives -1; no network gives -3 and opens the settings. */
@RunWith(RobolectricTestRunner.class)
public class GarsadexVPNManagerTest {
    private final VpnGateway gateway = new VpnGateway();

    public GarsadexVPNManagerTest() throws Exception {
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void unreachableGatewayAndNoNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A server socket bound to port 0 takes a free port; closing it at once leaves a port
        // nothing listens on, so the connect attempt is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "s3cret") + "Constants.VPN_PORT=" + closed.getLocalPort() + "\n");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> got = new ArrayList<>();
        ConnectionListening listening = new ConnectionListening() {
            @Override
            public boolean connection(int status) {
                got.add(status);
                return status == 1;
            }
        };
        // connection answers asynchronously, so the list is read only after pump has seen a status
        // arrive.
        BoxApplication.connectionManager.connection(host, listening);
        VpnGateway.pump(() -> !got.isEmpty());
        assertEquals("[-1]", got.toString());

        // A null active network makes ConnectivityManager report no connection.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BoxApplication.connectionManager.reConnection(host, listening);
        // There is no pump before this check: reConnection reports -3 inside the call itself,
        // after the earlier -1.
        assertEquals("[-1, -3]", got.toString());
        assertNotNull(VpnGateway.awaitStarted(VPNSettingActivity.class));
    }

    /** The SDK's online status counts as connected, for the observers and for the next login or logout. */
    @Test
    public void onlineStatusCountsAsConnected() {
        List<Integer> got = new ArrayList<>();
        // The cast holds only while BoxApplication.connectionManager is a GarsadexVPNManager.
        GarsadexVPNAuth auth = ((GarsadexVPNManager) BoxApplication.connectionManager).getVPNAuth();
        auth.addObserver((o, status) -> got.add((Integer) status));
        // Traced: vpnCallback(12, 0) gives the observers 1 and sets the static VPN_CONECTION flag.
        auth.vpnCallback(12, 0);
        assertEquals("[1]", got.toString());
        assertTrue(GarsadexVPNAuth.VPN_CONECTION);
    }

    /** The older delegate's certificate login sends the certificate password of the settings. */
    @Test
    public void certificateLoginUsesTheSettingsPassword() throws Exception {
        // The fields are set directly, with no config file, so VPNAuth reads these statics;
        // VPN_AUTH_TYPE 0 is the case the test is named for.
        Constants.VPN_ENABLE = true;
        Constants.VPN_AUTH_TYPE = 0;
        Constants.VPN_HOST = "127.0.0.1";
        Constants.VPN_PORT = gateway.port();
        Constants.VPN_USER = "alice";
        Constants.VPN_PASSWORD = "s3cret";
        // The certificate password is kept in VPNConstants, not Constants, so both classes must be
        // filled.
        VPNConstants.VPN_CERT_PASSWORD = "certpw";
        List<Integer> got = new ArrayList<>();
        VPNAuth auth = new VPNAuth(BoxApplication.connectionManager);
        auth.addObserver((o, status) -> got.add((Integer) status));
        auth.init(RuntimeEnvironment.getApplication(), null);
        VpnGateway.pump(() -> !got.isEmpty());
        assertEquals("[1]", got.toString());
        // logins keeps every login the gateway saw, so one init is seen to send two.
        assertEquals("[0, 1]", gateway.logins.toString());
    }
}
