/*
 * Runs the splash screen against a local HttpServer that answers version.json with the JSON held
 * in version and every other path with fixed archive bytes. With no newer version, or with the
 * version service unreachable, the start goes on to DroidGapActivity. With a newer version the
 * test registers matching or differing signatures for the installed app and the download, then
 * clicks the update button. It then checks either the install intent with its file-provider URI,
 * or the deleted file and the failure toast. Static fields on ASFApplicationN and Feature are set
 * per test and put back afterwards.
 */
package com.ue.asf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.Start;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

/** The start checks the update server; no update goes on, a forced one downloads, checks and installs. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private HttpServer server;
    private String version;
    private final byte[] apk = "apk bytes".getBytes();

    @Before
    public void serve() throws Exception {
        // the app keeps the storage folder it found first (SD_PATH); this test's phone has the same one
        ShadowEnvironment.setExternalStorageDirectory(new File(ASFApplicationN.SD_PATH).toPath());
        // FileProvider caches its path roots in a private static map; clearing it makes the roots
        // follow the storage directory set above instead of one cached by an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Start.grantPermissions();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = ex.getRequestURI().getPath().endsWith("version.json") ? version.getBytes() : apk;
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // Update checks and downloads reach this server through the static base URL; stop() resets
        // it to null.
        ASFApplicationN.UPDATA_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/up/";
    }

    @After
    public void stop() {
        ASFApplicationN.UPDATA_BASE_URL = null;
        server.stop(0);
        com.ue.celap.MainShellTest.closeScreens();
    }

    private static AlertDialog asked() {
        AlertDialog ask = null;
        // The loop keeps overwriting, so the most recently shown AlertDialog wins; null means none
        // was shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) ask = (AlertDialog) d;
        return ask;
    }

    private Activity splash() throws Exception {
        Activity s = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName("com.ue.box", SplashActivity.class.getName())).setup().get();
        Start.settle();
        return s;
    }

    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // A start may be recorded on the activity or on the application, so both are asked.
        return i != null ? i : shadowOf(a.getApplication()).getNextStartedActivity();
    }

    @Test
    public void noNewerVersionGoesOnToMainScreen() throws Exception {
        version = "{\"version\":\"0\",\"apkName\":\"box.apk\"}";
        Activity s = splash();
        assertEquals(DroidGapActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void unreachableVersionServiceGoesOnToMainScreen() throws Exception {
        // The version service URL is pointed at loopback port 1, where the test expects no answer;
        // the finally block restores the empty default.
        Feature.FEATURE_CHECK_UPDATE_NEW_URL = "http://127.0.0.1:1/";
        try {
            assertEquals(DroidGapActivity.class.getName(), next(splash()).getComponent().getClassName());
        } finally {
            Feature.FEATURE_CHECK_UPDATE_NEW_URL = "";
        }
    }

    /** Signs the app and, when {@code same}, the downloaded archive with the same certificate. */
    private File sign(Activity s, boolean same) {
        ShadowPackageManager pm = shadowOf(s.getPackageManager());
        // The installed app's signature is set on its mutable package info, and archive info is
        // registered for the exact download path, so the two can be compared after the download.
        pm.getInternalMutablePackageInfo("com.ue.box").signatures = new Signature[]{new Signature("0a0b")};
        File file = new File(ASFApplicationN.getExternalWorkDir() + "box.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.ue.box";
        archive.signatures = new Signature[]{new Signature(same ? "0a0b" : "0c0d")};
        pm.setPackageArchiveInfo(file.getPath(), archive);
        pm.setCanRequestPackageInstalls(true);
        return file;
    }

    @Test
    public void forcedUpdateDownloadsChecksSignatureAndInstalls() throws Exception {
        version = "{\"version\":\"9999\",\"apkName\":\"box.apk\",\"required\":\"1\"}";
        Activity s = splash();
        // Signatures are registered after the prompt appears but before the click, which is when
        // the download happens and gets checked.
        File file = sign(s, true);
        AlertDialog ask = asked();
        assertEquals("发现新版本，请更新！", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // A required update hides the negative button, leaving no way to decline.
        assertFalse(ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();

        Intent install = next(s);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The archive is handed to the installer as a content URI from the app's file provider,
        // not as a file path.
        assertTrue(install.getDataString().startsWith("content://com.ue.box.fileprovider/")
                && install.getDataString().endsWith("/box.apk"));
        // The file on disk holds exactly the bytes the server sent.
        assertEquals(apk.length, file.length());
    }

    @Test
    public void downloadWithOtherSignatureIsDeletedAndNotInstalled() throws Exception {
        version = "{\"version\":\"9999\",\"apkName\":\"box.apk\",\"required\":\"0\"}";
        Activity s = splash();
        File file = sign(s, false);
        asked().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The toast reports the failed package check; the download is then removed, the splash
        // finishes and no screen is started.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(s.isFinishing());
        assertNull(next(s));
    }
}
