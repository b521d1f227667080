/*
 * Checks the launcher start when the config enables the VPN. A refused login shows a dialog and
 * opens VPNSettingActivity; once the password is corrected, the negative button reconnects and the
 * app reaches DroidGapActivity. config and vpnConfig are shared with other tests, to write config
 * lines and apply them through PropertyUtil. setUp grants permissions, and tearDown destroys the
 * splash and stops the gateway, which resets the VPN statics.
 */
package com.ue.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.ue.box.Start;
import com.ue.box.connection.VpnGateway;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.box.connection.garsadex.VPNSettingActivity;
import com.ue.box.util.AESUtils;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.util.PropertyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** From the launcher with the VPN enabled in the config, the start connects through the Garsadex manager. */
@RunWith(RobolectricTestRunner.class)
public class VpnStartTest {
    private VpnGateway gateway;
    private Application app;
    /**
     * Collects class names across pumps, because each getNextStartedActivity call consumes its
     * intent.
     */
    private final List<String> started = new ArrayList<>();
    /**
     * Kept in a field so that tearDown can destroy the splash even when an assertion fails.
     */
    private ActivityController<SplashActivity> start;

    @Before
    public void setUp() throws Exception {
        gateway = new VpnGateway();
        app = RuntimeEnvironment.getApplication();
        Start.grantPermissions();
    }

    @After
    public void tearDown() {
        if (start != null) start.destroy();
        gateway.stop();
    }

    /** Applies config lines the way the app reads its box.config. */
    public static void config(Application app, String lines) throws Exception {
        // The file goes in the cache folder, and initProperties applies its lines at once, so no
        // restart is needed.
        File file = new File(app.getCacheDir(), "box.config");
        try (FileWriter w = new FileWriter(file)) {
            w.write(lines);
        }
        PropertyUtil.initProperties(app, file);
    }

    /** The VPN lines of the config, for the gateway and a password (stored AES-encrypted, as the config keeps it). */
    public static String vpnConfig(VpnGateway gateway, String password) {
        // Example: port 54321 and an empty password give "...VPN_PORT=54321" and
        // "Constants.VPN_PASSWORD=" with no value; a non-empty password is written through
        // AESUtils.encrypt.
        return "Feature.FEATURE_VPN=true\nConstants.VPN_ENABLE=true\nConstants.VPN_HOST=127.0.0.1\n"
                + "Constants.VPN_PORT=" + gateway.port() + "\nConstants.VPN_USER=alice\n"
                + "Constants.VPN_PASSWORD=" + (password.isEmpty() ? "" : AESUtils.encrypt(password)) + "\n";
    }

    private void collectStarted() {
        // Drains the application's started list until it is empty.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; )
            started.add(i.getComponent().getClassName());
    }

    @Test
    public void refusedLoginOpensDialogAndSettingsThenReconnectGoesOnToMain() throws Exception {
        config(app, vpnConfig(gateway, "wrong"));
        start = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Pumps until the latest dialog is an appcompat AlertDialog, which is the refusal dialog.
        VpnGateway.pump(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        collectStarted();
        // The first login was authType 1 and was refused, because "wrong" differs from the
        // gateway's password.
        assertEquals("1", gateway.logins.get(0));
        assertTrue(started.toString(), started.contains(VPNSettingActivity.class.getName()));

        Constants.VPN_PASSWORD = "s3cret"; // as entered on the settings screen
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("继续连接", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button retries; the pump keeps collecting starts until DroidGapActivity
        // shows up, and by then logins is [1, 1].
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        VpnGateway.pump(() -> {
            collectStarted();
            return started.contains(DroidGapActivity.class.getName());
        });
        assertTrue(started.toString(), started.contains(DroidGapActivity.class.getName()));
        assertTrue(GarsadexVPNAuth.VPN_CONECTION);
        assertEquals("[1, 1]", gateway.logins.toString());
    }
}
