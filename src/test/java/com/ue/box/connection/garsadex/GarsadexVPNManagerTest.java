package com.ue.box.connection.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ue.box.activity.VpnStartTest;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.VpnGateway;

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
        BoxApplication.connectionManager.connection(host, listening);
        VpnGateway.pump(() -> !got.isEmpty());
        assertEquals("[-1]", got.toString());

        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BoxApplication.connectionManager.reConnection(host, listening);
        assertEquals("[-1, -3]", got.toString());
        assertNotNull(VpnGateway.awaitStarted(VPNSettingActivity.class));
    }
}
