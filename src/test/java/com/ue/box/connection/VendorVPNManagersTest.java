/*
 * Logs in with the Hillstone, Topsec and SPVPN managers against one local gateway, first with the
 * right password and then with a wrong one. Each manager reports to a shared listener; the test
 * expects three 1s, then three -1s, and six logins in all.
 */
package com.ue.box.connection;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.spvpn.SPVPNManager;
import com.ue.box.connection.topsec.TopsecVPNManager;
import com.ue.oa.module.connection.hillstone.HillstoneVPNManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The Hillstone, Topsec and SPVPN managers log in at the configured gateway; listeners get 1, or -1 when refused. */
@RunWith(RobolectricTestRunner.class)
public class VendorVPNManagersTest {
    private final VpnGateway gateway = new VpnGateway();

    public VendorVPNManagersTest() throws Exception {
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void eachVendorReportsTheGatewaysAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Constants.VPN_HOST = "127.0.0.1:" + gateway.port();
        Constants.VPN_USER = "alice";
        HillstoneVPNManager hillstone = new HillstoneVPNManager();
        TopsecVPNManager topsec = new TopsecVPNManager();
        SPVPNManager spvpn = new SPVPNManager();
        // Each manager is initialised once, before both rounds.
        for (IConnectionManager m : new IConnectionManager[]{hillstone, topsec, spvpn}) m.init(context);
        for (String password : new String[]{"s3cret", "wrong"}) {
            Constants.VPN_PASSWORD = password;
            final List<Integer> got = new ArrayList<>();
            // Records every status and returns true only for 1.
            ConnectionListening listening = new ConnectionListening() {
                @Override
                public boolean connection(int status) {
                    got.add(status);
                    return status == 1;
                }
            };
            hillstone.connection(context, listening);
            topsec.connection(context, listening);
            spvpn.connection(context, listening);
            // Pumps until all three managers have reported; only the values are compared, so the
            // order in which they arrive does not matter.
            VpnGateway.pump(() -> got.size() == 3);
            int expected = password.equals("s3cret") ? 1 : -1;
            assertEquals(password, java.util.Arrays.asList(expected, expected, expected), got);
        }
        // Two passwords times three managers gives six /login posts.
        assertEquals(6, gateway.logins.size());
    }
}
