/*
 * Tests VPNSettingActivity as the start flow opens it. setUp writes a config with an empty
 * password and a blank user, launches SplashActivity, waits for the settings intent the splash
 * fires, and builds the screen from that intent, so each test begins on a live settings screen
 * with the splash behind it. The tests pick a VPN type through the dialog, fill the form and press
 * action_edit. They then read the "VPN" SharedPreferences, the started activities and the
 * gateway's login list. tearDown destroys the splash and stops the gateway.
 */
package com.ue.box.connection.garsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ue.box.R;
import com.ue.box.Start;
import com.ue.box.activity.SplashActivity;
import com.ue.box.activity.VpnStartTest;
import com.ue.box.connection.VpnGateway;
import com.ue.box.util.AESUtils;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** With no VPN password the start opens VPNSettingActivity; saving reconnects, back closes the start. */
@RunWith(RobolectricTestRunner.class)
public class VPNSettingActivityTest {
    private VpnGateway gateway;
    private Application app;
    private ActivityController<SplashActivity> start;
    private SplashActivity splash;
    private VPNSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        gateway = new VpnGateway();
        app = RuntimeEnvironment.getApplication();
        Start.grantPermissions();
        // FEATURE_VPN_SETTING_REMEMBER is static, so it stays on for every later test in this JVM.
        Feature.FEATURE_VPN_SETTING_REMEMBER = true;
        // The replace blanks the user line of the generated config; with that and the empty
        // password the splash has no credentials and opens the settings screen.
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "").replace("VPN_USER=alice", "VPN_USER="));
        start = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = start.get();
        // awaitStarted returns the Intent the splash started, so the screen gets the same extras
        // the real flow passes.
        settings = Robolectric.buildActivity(VPNSettingActivity.class, VpnGateway.awaitStarted(VPNSettingActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        start.destroy();
        gateway.stop();
    }

    @Test
    public void saveRemembersEncryptedAndReconnectsTheStart() throws Exception {
        // vpn_tpye opens a list dialog of VPN types; item 0 plus the positive button picks the
        // first type, which the save stores as VPN_TYPE 1.
        settings.findViewById(R.id.vpn_tpye).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(types).clickOnItem(0);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread messages so the dialog's choice has settled before the form
        // is filled.
        ShadowLooper.idleMainLooper();
        ((Switch) settings.findViewById(R.id.vpn_switch)).setChecked(true);
        ((EditText) settings.findViewById(R.id.vpn_user_name)).setText("alice");
        ((EditText) settings.findViewById(R.id.vpn_password)).setText("s3cret");
        ((CheckBox) settings.findViewById(R.id.vpn_check_box)).setChecked(true);
        settings.findViewById(R.id.action_edit).performClick();

        // Mode 0 is MODE_PRIVATE; "VPN" is the preferences file the screen writes.
        SharedPreferences vpn = app.getSharedPreferences("VPN", 0);
        assertEquals("alice", vpn.getString("VPN_USER_NAME", null));
        // The stored password differs from the typed one, yet AESUtils.decrypt gives it back, so
        // it is kept encrypted and not as plain text.
        assertNotEquals("s3cret", vpn.getString("VPN_PASSWORD", null));
        assertEquals("s3cret", AESUtils.decrypt(vpn.getString("VPN_PASSWORD", null)));
        assertEquals(1, vpn.getInt("VPN_TYPE", 0));
        // Saving also finishes the settings screen.
        assertTrue(settings.isFinishing());

        // The splash then reconnects and moves on to DroidGapActivity, and the gateway's first
        // login entry is "1".
        assertNotNull(VpnGateway.awaitStarted(DroidGapActivity.class));
        assertEquals("1", gateway.logins.get(0));
    }

    @Test
    public void valuesKeptInVpnConstantsReachTheLogin() throws Exception {
        Feature.FEATURE_VPN_CONSTANTS = true; // the screen keeps them in VPNConstants, the login reads Constants
        ((Switch) settings.findViewById(R.id.vpn_switch)).setChecked(true);
        ((EditText) settings.findViewById(R.id.vpn_user_name)).setText("alice");
        ((EditText) settings.findViewById(R.id.vpn_password)).setText("s3cret");
        // After save the login must still reach the gateway, even though the form values went
        // through VPNConstants.
        settings.findViewById(R.id.action_edit).performClick();
        assertNotNull(VpnGateway.awaitStarted(DroidGapActivity.class));
        assertEquals("1", gateway.logins.get(0));
    }

    @Test
    public void simEntryShowsAndSavesTheSimType() throws Exception {
        // FEATURE_VPN_SIM is static; the finally block switches it off again so it cannot leak
        // into other tests.
        Constants.FEATURE_VPN_SIM = true;
        try {
            // Built without an intent, unlike the setUp screen, so the SIM entry is seen on a
            // fresh screen with the flag already on.
            VPNSettingActivity sim = Robolectric.buildActivity(VPNSettingActivity.class).setup().get();
            sim.findViewById(R.id.vpn_tpye).performClick();
            AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
            // Item 1 is the SIM entry only while FEATURE_VPN_SIM is on; choosing it hides the
            // password field and saves VPN_TYPE 16.
            Shadows.shadowOf(types).clickOnItem(1);
            types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("SIM卡认证", ((TextView) sim.findViewById(R.id.vpn_tpye_text)).getText().toString());
            assertEquals(View.GONE, sim.findViewById(R.id.vpn_password_view).getVisibility());
            ((CheckBox) sim.findViewById(R.id.vpn_check_box)).setChecked(true);
            sim.findViewById(R.id.action_edit).performClick();
            assertEquals(16, app.getSharedPreferences("VPN", 0).getInt("VPN_TYPE", 0));
        } finally {
            Constants.FEATURE_VPN_SIM = false;
        }
    }

    @Test
    public void backBroadcastsTheFinishActionThatClosesTheStart() throws Exception {
        // back finishes the settings screen and sends a broadcast; the splash finishes when it
        // receives it, which can come later, hence the pump on splash::isFinishing.
        settings.findViewById(R.id.back).performClick();
        VpnGateway.pump(splash::isFinishing);
        assertTrue(settings.isFinishing());
        assertTrue(splash.isFinishing());
    }
}
