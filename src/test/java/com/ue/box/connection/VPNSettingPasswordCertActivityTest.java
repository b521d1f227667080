/*
 * Walks the VPN password + certificate settings screen from a launcher start with no VPN password.
 * The screen reports an automatically found certificate, accepts a picked file through
 * ACTION_GET_CONTENT, saves its fields to the "VPN" shared preferences and finishes, then logs in.
 * The local gateway checks the certificate step and then the password step, and tearDown stops it
 * and resets the VPN statics.
 */
package com.ue.box.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ue.asf.util.FileHelper;
import com.ue.box.R;
import com.ue.box.Start;
import com.ue.box.activity.SplashActivity;
import com.ue.box.activity.VpnStartTest;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.box.util.AESUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** From the launcher, the password + certificate screen opens, finds the certificate, takes a picked one, saves and logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class VPNSettingPasswordCertActivityTest {
    /**
     * One gateway per test instance, on a free local port.
     */
    private final VpnGateway gateway = new VpnGateway();

    public VPNSettingPasswordCertActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void checkPickSaveAndCertificateLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty password plus the two certificate flags, so the settings screen is the next
        // thing the launcher opens.
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, "")
                + "VPNConstants.FEATURE_VPN_PASSWORD_CERTIFICATE=true\nVPNConstants.FEATURE_AUTO_VPN_CERT_PATH=true\n");
        // found sits where the test expects the automatic lookup to find it; picked is elsewhere
        // in external storage and is chosen by hand later.
        File found = new File(FileHelper.getSDPath() + "data/user.pfx");
        File picked = new File(Environment.getExternalStorageDirectory(), "certs/other.pfx");
        found.getParentFile().mkdirs();
        picked.getParentFile().mkdirs();
        found.createNewFile();
        picked.createNewFile();

        Start.grantPermissions(); // the launcher, with no VPN password, opens the settings in its thread
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Pumps until the settings screen intent appears; other starts along the way are passed
        // over.
        Intent opened = VpnGateway.awaitStarted(VPNSettingPasswordCertActivity.class);
        assertNotNull(opened);
        VPNSettingPasswordCertActivity screen = Robolectric.buildActivity(VPNSettingPasswordCertActivity.class, opened).setup().get();
        ((ToggleButton) screen.findViewById(R.id.vpn_toggle)).setChecked(true);
        // Opens the type list, where item 1 is password + certificate.
        screen.findViewById(R.id.vpn_tpye).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(types).clickOnItem(1); // password + certificate
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, the dialog's click would not reach the screen before the next step.
        ShadowLooper.idleMainLooper(); // the dialog hands its click over through the main looper

        // The check reports the certificate as present and shows found's path in the status view.
        screen.findViewById(R.id.vpn_cert_check).performClick();
        assertEquals(screen.getString(R.string.vpn_tip_cert_exist), ShadowToast.getTextOfLatestToast());
        TextView status = screen.findViewById(R.id.vpn_cert_status);
        assertEquals(found.getPath(), status.getText().toString());

        // Clicking the status starts ACTION_GET_CONTENT; a result carrying picked's file URI sets
        // VPN_CERT_PATH to its absolute path.
        status.performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Shadows.shadowOf(screen).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getAbsolutePath(), VPNConstants.VPN_CERT_PATH);

        ((EditText) screen.findViewById(R.id.vpn_user_name)).setText("alice");
        ((EditText) screen.findViewById(R.id.vpn_password)).setText("s3cret");
        ((EditText) screen.findViewById(R.id.vpn_password_cert)).setText("certpw");
        ((CheckBox) screen.findViewById(R.id.vpn_check_box)).setChecked(true);
        // Saving finishes the screen and stores the auth index, the picked path, and the password
        // AES-encrypted.
        screen.findViewById(R.id.action_edit).performClick();
        assertTrue(screen.isFinishing());
        SharedPreferences vpn = app.getSharedPreferences("VPN", 0);
        assertEquals(-10000, vpn.getInt("VPN_AUTH_INDEX", 0));
        assertEquals(picked.getAbsolutePath(), vpn.getString("VPN_CERT_PATH", null));
        assertEquals("s3cret", AESUtils.decrypt(vpn.getString("VPN_PASSWORD", null)));

        // authType 0 with "certpw" gets next=1, then authType 1 with alice and s3cret gets DONE,
        // so logins is [0, 1].
        VpnGateway.pump(() -> GarsadexVPNAuth.VPN_CONECTION);
        assertTrue(GarsadexVPNAuth.VPN_CONECTION);
        assertEquals("[0, 1]", gateway.logins.toString()); // the certificate, then the password step
    }
}
