/*
 * Covers three screens around a connection. VPNWaitActivity is shown while a connect runs when
 * FEATURE_VPN_CONNECT_WAIT is set. UnicomVPNWaitActivity is opened for result by
 * VPNSettingActivity under TopsecVPNManager. VPNChangePasswordActivity is opened from the page's
 * CommonPlugin. Each test writes its own config through VpnStartTest.config, starts the flow,
 * builds the activity Robolectric records as started from its intent, and pumps until the
 * asynchronous work ends. The shared listener records every status into got and returns true only
 * for 1.
 */
package com.ue.box.connection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ue.box.PageBridge;
import com.ue.box.R;
import com.ue.box.activity.SplashActivity;
import com.ue.box.activity.VPNLoginActivityTest;
import com.ue.box.activity.VpnStartTest;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.ConnectionListening;
import com.ue.box.connection.VpnGateway;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.VPNDAO;
import com.ue.box.connection.garsadex.VPNEntity;
import com.ue.box.connection.garsadex.VPNSettingActivity;
import com.ue.box.connection.garsadex.VPNWaitActivity;
import com.ue.box.connection.topsec.TopsecVPNManager;
import com.ue.box.util.AESUtils;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The wait screen while connecting, the Unicom wait screen, and changing the VPN password from the page. */
@RunWith(RobolectricTestRunner.class)
public class VPNWaitAndPasswordScreensTest {
    private VpnGateway gateway;
    private Application app;
    /**
     * JUnit builds a new instance for each test, so got and listening start empty every time.
     */
    private final List<Integer> got = new ArrayList<>();
    private final ConnectionListening listening = new ConnectionListening() {
        @Override
        public boolean connection(int status) {
            got.add(status);
            return status == 1;
        }
    };

    @Before
    public void setUp() throws Exception {
        gateway = new VpnGateway();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void waitScreenShowsWhileConnectingAndClosesWhenConnected() throws Exception {
        // The wait-screen flag is set through the config text, after the generated VPN entries.
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "s3cret") + "VPNConstants.FEATURE_VPN_CONNECT_WAIT=true\n");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BoxApplication.connectionManager.connection(host, listening);
        Intent wait = Shadows.shadowOf(host).getNextStartedActivity(); // after the start screen if none is alive
        if (wait.getComponent().getClassName().equals(SplashActivity.class.getName()))
            wait = Shadows.shadowOf(host).getNextStartedActivity();
        // Robolectric does not launch started activities, so the wait screen is built by hand from
        // the recorded intent.
        assertEquals(VPNWaitActivity.class.getName(), wait.getComponent().getClassName());
        VPNWaitActivity waiting = Robolectric.buildActivity(VPNWaitActivity.class, wait).setup().get();
        VpnGateway.pump(() -> !got.isEmpty());
        assertEquals("[1]", got.toString());
        // Once status 1 arrives, the wait screen has finished itself.
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void unicomWaitScreenConnectsAndTheSettingsScreenCloses() throws Exception {
        // For this vendor the port is part of the VPN_HOST value.
        VpnStartTest.config(app, "Constants.VPN_VENDOR=TOPSEC\nConstants.VPN_HOST=127.0.0.1:" + gateway.port()
                + "\nVPNConstants.FEATURE_VPN_SIM_CHINA_UNICOM=true\n");
        BoxApplication.connectionManager = new TopsecVPNManager(); // the manager the app picks for this vendor
        VPNEntity saved = new VPNEntity(); // what an earlier save kept
        saved.setSaveSetting(true);
        saved.setVPNEnable(true);
        saved.setVPNType(23);
        saved.setUserName("alice");
        // The password is stored through AESUtils.encrypt, in the same form the settings screen
        // saves.
        saved.setPassword(AESUtils.encrypt("s3cret"));
        // Saved before the settings screen is built, so only the PIN has to be typed on it.
        new VPNDAO(app).saveVPN(saved);
        try {
            VPNSettingActivity settings = Robolectric.buildActivity(VPNSettingActivity.class).setup().get();
            ((EditText) settings.findViewById(R.id.vpn_pin)).setText("1234");
            settings.findViewById(R.id.action_edit).performClick();
            ShadowActivity.IntentForResult open = Shadows.shadowOf(settings).getNextStartedActivityForResult();
            // The wait screen is opened for result with request code 100 and finishes with result
            // code 100 once connected.
            assertEquals(100, open.requestCode);
            UnicomVPNWaitActivity waiting = Robolectric.buildActivity(UnicomVPNWaitActivity.class, open.intent).setup().get();
            VpnGateway.pump(waiting::isFinishing);
            assertEquals(100, Shadows.shadowOf(waiting).getResultCode());
            // Robolectric does not deliver results between activities, so the wait screen's result
            // is handed back by hand; when it gets it, the settings screen finishes.
            Shadows.shadowOf(settings).receiveResult(open.intent, 100, null);
            assertTrue(settings.isFinishing());
            // One login in all, logged as 1.
            assertEquals("[1]", gateway.logins.toString());
        } finally {
            // Constants.VPN_VENDOR is static and would stay TOPSEC for later tests; this puts
            // GARSADEX back.
            Constants.VPN_VENDOR = "GARSADEX";
        }
    }

    @Test
    public void pageChangesTheVpnPassword() throws Exception {
        DroidGapActivity main = VPNLoginActivityTest.main();
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "s3cret"));
        // Connects first, so the password change starts from a connected state.
        BoxApplication.connectionManager.connection(main, listening);
        VpnGateway.pump(() -> !got.isEmpty());

        CordovaPlugin plugin = VPNLoginActivityTest.appView(main).getPluginManager().getPlugin("CommonPlugin");
        // A concurrent list, because the plugin callback may add to it from another thread.
        List<PluginResult> answers = new CopyOnWriteArrayList<>();
        // Called with an empty argument array; it opens VPNChangePasswordActivity for result, and
        // the answer is awaited only after that result is passed back.
        PageBridge.of(plugin.webView).exec("CommonPlugin", "changeVPNPassword", "[]", answers::add);
        ShadowActivity.IntentForResult open = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Activity change = Robolectric.buildActivity(VPNChangePasswordActivity.class, open.intent).setup().get();
        ((EditText) change.findViewById(R.id.vpn_old_password)).setText("s3cret");
        ((EditText) change.findViewById(R.id.vpn_new_password)).setText("n3w");
        ((EditText) change.findViewById(R.id.vpn_confirm_password)).setText("n3w");
        // Submitting sends the change to the gateway; on success the screen finishes and
        // Constants.VPN_PASSWORD holds the new value.
        change.findViewById(R.id.action_edit).performClick();
        VpnGateway.pump(change::isFinishing);
        assertEquals("n3w", gateway.password);
        assertEquals("n3w", Constants.VPN_PASSWORD);
        // The change screen's result code is handed to the main activity, which lets the plugin
        // send its answer.
        Shadows.shadowOf(main).receiveResult(open.intent, Shadows.shadowOf(change).getResultCode(), null);
        VpnGateway.pump(() -> !answers.isEmpty());
        // getStatus returns an int, hence the comparison with the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), answers.get(0).getStatus());
    }
}
