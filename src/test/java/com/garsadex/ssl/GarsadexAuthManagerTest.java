/*
 * Drives GarsadexAuthManager against a local VpnGateway under Robolectric. setUp starts a fresh
 * gateway and registers two listeners: one turns login callbacks into strings in results, the
 * other appends each status to statuses. Each test calls a login method and waits with next for
 * the following callback. The manager comes from getInstance and keeps state between tests, so
 * tearDown clears the status listeners and stops the gateway, and each test logs out at its end.
 */
package com.garsadex.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garsadex.ssl.common.ErrorCode;
import com.ue.box.connection.VpnGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** GarsadexAuthManager's logins, second-step auths, status listeners, password change and logout against the gateway. */
@RunWith(RobolectricTestRunner.class)
public class GarsadexAuthManagerTest {
    private VpnGateway gateway;
    private final GarsadexAuthManager manager = GarsadexAuthManager.getInstance();
    private final List<String> results = new ArrayList<>();
    private final List<IConstants.VPNStatus> statuses = new ArrayList<>();
    private Application app;
    private Activity activity;
    private URL address;

    private final LoginResultListener listener = new LoginResultListener() {
        @Override
        public void onLoginSuccess() {
            results.add("success");
        }

        @Override
        public void onLoginFailed(ErrorCode code, String msg) {
            results.add("failed " + msg);
        }

        @Override
        public void onLoginProcess(int type, BaseMessage message) {
            // Second-step requests become "next <type>", with the phone number appended for an SMS
            // step, e.g. "next 2 13800000000".
            results.add("next " + type + (message instanceof SmsMessage ? " " + ((SmsMessage) message).phoneNum : ""));
        }
    };
    /**
     * Only the status is recorded; the reason is ignored.
     */
    private final OnStatusChangedListener statusListener = (status, reason) -> statuses.add(status);

    @Before
    public void setUp() throws Exception {
        gateway = new VpnGateway();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken from this gateway's own url, so each login request reaches this test's server.
        address = new URL(gateway.url());
        // setLoginResultListener returns the manager, so the status listener is chained on.
        // tearDown removes it again with clearStatusChangedListener.
        manager.setLoginResultListener(listener).addStatusChangedListener(statusListener);
    }

    @After
    public void tearDown() {
        manager.clearStatusChangedListener();
        gateway.server.stop(0);
    }

    private String next() throws Exception {
        // The size is read before pumping, so only a callback that arrives after this call ends
        // the wait. The newest entry is returned.
        int n = results.size();
        VpnGateway.pump(() -> results.size() > n);
        return results.get(results.size() - 1);
    }

    @Test
    public void passwordLoginSessionStatusChangePasswordAndLogout() throws Exception {
        manager.startPasswordAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "alice", "s3cret");
        assertEquals("success", next());
        assertEquals(IConstants.VPNStatus.VPNONLINE, manager.queryStatus());
        // The session value the gateway hands out, the same one the other test uses for its
        // session login.
        assertEquals("TW1", manager.getSession());

        ChangePasswordResult changed = manager.changePassword("s3cret", "n3w");
        assertTrue(changed.isSuccess);
        assertEquals("n3w", gateway.password);

        manager.vpnLogout();
        // The status change is awaited by pumping until two entries exist: ONLINE from the login,
        // then OFFLINE from the logout.
        VpnGateway.pump(() -> statuses.size() == 2);
        assertEquals(java.util.Arrays.asList(IConstants.VPNStatus.VPNONLINE, IConstants.VPNStatus.VPNOFFLINE), statuses);
        assertEquals("", manager.getSession());
    }

    @Test
    public void refusalSecondStepsCertificateSessionAndTicket() throws Exception {
        // Its return value is not checked here; the check comes after the session login below.
        manager.ticketAuthAvailable(app); // as an app asks at its start, before choosing a login
        manager.startPasswordAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "", "s3cret");
        // An empty user name fails inside the manager with its own message, before any gateway
        // request.
        assertEquals("failed 用户名或密码为空", next()); // refused by the manager itself
        manager.startPasswordAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "alice", "wrong");
        // The gateway's refusal text reaches onLoginFailed as the message.
        assertEquals("failed refused", next());

        manager.startPasswordAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "bob", "s3cret");
        // bob needs an SMS second step, reported as type 2 with the phone number; doSMSAuth
        // completes it.
        assertEquals("next 2 13800000000", next());
        manager.doSMSAuth("1234");
        assertEquals("success", next());

        manager.startCertificateAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "/sdcard/u.pfx", "certpw");
        // A certificate login first asks for a password step (type 1) with no phone number;
        // doPasswordAuth completes it.
        assertEquals("next 1", next());
        manager.doPasswordAuth("alice", "s3cret");
        assertEquals("success", next());

        manager.startSessionAuthLogin(app, activity, IConstants.VPNMode.L3VPN, address, "TW1");
        assertEquals("success", next());

        // the ticket of the session login above was kept with the gateway's address
        assertTrue(manager.ticketAuthAvailable(app));
        manager.startTicketAuthLogin(app, activity, IConstants.VPNMode.L3VPN);
        assertEquals("success", next());
        // The gateway recorded one value per request it received, in call order: seven here,
        // because the empty-name attempt never reached it.
        assertEquals(java.util.Arrays.asList("1", "1", "2", "0", "1", "16", "2048"), gateway.logins);

        manager.vpnLogout(); // leaves the shared status offline for the other test
        VpnGateway.pump(() -> statuses.contains(IConstants.VPNStatus.VPNOFFLINE));
    }
}
