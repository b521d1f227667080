/*
 * Tests VPNLoginActivity against a local VpnGateway. Opened from the page through CommonPlugin, a
 * manual login with saving returns RESULT_OK, and main then loads the VPN login page URL. A later
 * bare launch logs in by itself with the kept credentials. main() and appView() are public static
 * helpers for reaching the main screen and its Cordova view. tearDown stops the gateway, which
 * resets the VPN statics, and restores VPN_LOGIN_PAGE_URL.
 */
package com.ue.box.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ue.box.R;
import com.ue.box.PageBridge;
import com.ue.box.Start;
import com.ue.box.app.BoxApplication;
import com.ue.box.connection.VpnGateway;
import com.ue.box.connection.garsadex.GarsadexVPNAuth;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** The page opens VPNLoginActivity through CommonPlugin openVPNLoginPage; its login returns to the login page; auto login. */
@RunWith(RobolectricTestRunner.class)
public class VPNLoginActivityTest {
    private final VpnGateway gateway = new VpnGateway();
    /**
     * Keeps the default so tearDown can put back the static that the first test overwrites.
     */
    private final String loginPage = DroidGapActivity.VPN_LOGIN_PAGE_URL;

    public VPNLoginActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        gateway.stop();
        DroidGapActivity.VPN_LOGIN_PAGE_URL = loginPage;
    }

    /** The main screen, reached from the launcher (the start screen opens it). */
    public static DroidGapActivity main() throws Exception {
        // Launches the splash with permissions granted, then awaitStarted pumps the looper until a
        // DroidGapActivity intent appears, passing over other starts, and builds that screen.
        Start.grantPermissions();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(DroidGapActivity.class, VpnGateway.awaitStarted(DroidGapActivity.class)).setup().get();
    }

    public static CordovaWebView appView(DroidGapActivity main) throws Exception {
        // appView is declared on CordovaActivity, so reflection looks it up there and opens access
        // before reading it from main.
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(main);
    }

    @Test
    public void loginFromThePageReturnsToTheLoginPageThenAutoLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DroidGapActivity main = main();
        // The VPN config is applied only after main is up, so the splash ran without it; the empty
        // password leaves Constants.VPN_PASSWORD empty.
        VpnStartTest.config(app, VpnStartTest.vpnConfig(gateway, ""));
        DroidGapActivity.VPN_LOGIN_PAGE_URL = gateway.url() + "/DreamMobile/dist/index.html#!/LoginPage";

        // The JSON argument carries the toast message and the prefilled username; the callback is
        // ignored, and the result is read from the activity started for a result.
        PageBridge.of(appView(main)).exec("CommonPlugin", "openVPNLoginPage",
                "[{\"toast_message\":\"请登录VPN\",\"current_username\":\"alice\"}]", r -> { });
        ShadowActivity.IntentForResult open = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // Request code 110 is the one main uses, and receiveResult later hands back this same
        // intent.
        assertEquals(110, open.requestCode);
        VPNLoginActivity login = Robolectric.buildActivity(VPNLoginActivity.class, open.intent).setup().get();
        assertEquals("alice", ((EditText) login.findViewById(R.id.userName)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("s3cret");
        ((CheckBox) login.findViewById(R.id.ck_save_or_not)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.auth_login)).setChecked(true);
        // alice with the gateway's current password on authType 1 gets DONE, which records the
        // first "1" in logins.
        login.findViewById(R.id.btn_login).performClick();
        VpnGateway.pump(login::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        // The result is delivered to main by hand, and main then loads VPN_LOGIN_PAGE_URL.
        Shadows.shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(DroidGapActivity.VPN_LOGIN_PAGE_URL, Start.loadedUrl(main));

        // next time, opened with nothing to say, it logs in by itself with what it kept
        BoxApplication.connectionManager.close(main, null);
        // Built with no extras, it logs in with what it kept and then starts SplashActivity, which
        // makes logins [1, 1].
        VPNLoginActivity auto = Robolectric.buildActivity(VPNLoginActivity.class).setup().get();
        VpnGateway.pump(auto::isFinishing);
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GarsadexVPNAuth.VPN_CONECTION);
        assertEquals("[1, 1]", gateway.logins.toString());
    }

    /** Below Android 6 the permissions come with the install: the login button logs in straight away. */
    @Test
    public void loginButtonLogsInBelowAndroid6() throws Exception {
        Start.grantPermissions();
        VpnStartTest.config(RuntimeEnvironment.getApplication(), VpnStartTest.vpnConfig(gateway, ""));
        VPNLoginActivity login = Robolectric.buildActivity(VPNLoginActivity.class,
                new Intent().putExtra("TOAST_MESSAGE", "请登录VPN")).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("s3cret");
        // SDK_INT is forced to 22 only around the click and restored in finally, so later code and
        // tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            login.findViewById(R.id.btn_login).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        VpnGateway.pump(login::isFinishing);
        // One password login (authType 1) and RESULT_OK, with no permission step in between.
        assertEquals("[1]", gateway.logins.toString());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }
}
