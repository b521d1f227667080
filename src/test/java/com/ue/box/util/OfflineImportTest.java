/*
 * Builds an encrypted zip holding a database file and an image, then starts the main screen with
 * offline mode on and a password set. It checks the toast, the extracted files, whether the zip
 * remains and the first page loaded. With the right password the files are imported and the zip is
 * deleted. With a wrong password the zip stays for a later start. Both cases end on the index
 * page. reset() clears the static flag and password and closes screens.
 */
package com.ue.box.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ue.box.Start;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.config.Config;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The main screen imports the offline package data.zip (password Config.ZIP_PASSWORD) before its first page. */
@RunWith(RobolectricTestRunner.class)
public class OfflineImportTest {

    @After
    public void reset() {
        Feature.FEATURE_OFFLINE_DATABASE_MODE = false;
        Config.ZIP_PASSWORD = "";
        com.ue.celap.MainShellTest.closeScreens();
    }

    /**
     * Writes data.zip under the SD path plus the app id, using standard zip encryption. It holds
     * app.db with two bytes and images/logo.png, and both entries reuse one ZipParameters with
     * only the name changed.
     */
    private static File zip(String password) throws Exception {
        File zip = new File(BoxHelper.getSDPath() + ASFApplicationN.ID + "/data.zip");
        // Creates the app folder when it does not exist yet, so the zip can be written into it.
        zip.getParentFile().mkdirs();
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // try-with-resources closes the zip before the screen reads it.
        try (ZipFile z = new ZipFile(zip, password.toCharArray())) {
            p.setFileNameInZip("app.db");
            z.addStream(new ByteArrayInputStream("db".getBytes()), p);
            p.setFileNameInZip("images/logo.png");
            z.addStream(new ByteArrayInputStream("png".getBytes()), p);
        }
        return zip;
    }

    /**
     * The flag and password must be set before the screen is built, because the import is expected
     * while it starts.
     */
    private static Activity main() throws Exception {
        Feature.FEATURE_OFFLINE_DATABASE_MODE = true;
        Config.ZIP_PASSWORD = "pw9";
        Activity a = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        Start.settle();
        return a;
    }

    @Test
    public void passwordZipIsImportedThenIndexOpens() throws Exception {
        File zip = zip("pw9");
        Activity a = main();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("数据初始化成功", ShadowToast.getTextOfLatestToast());
        // app.db holds the two bytes written as "db", which proves it was extracted to the
        // database path.
        assertEquals(2, app.getDatabasePath("app.db").length());
        // Other entries go under the www folder of the work dir and keep their path from inside
        // the zip.
        assertTrue(new File(ASFApplicationN.getWorkDir() + "www/images/logo.png").exists());
        // A successful import removes the zip, so the same data is not imported again.
        assertFalse(zip.exists());
        assertEquals(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL, Start.loadedUrl(a));
    }

    @Test
    public void wrongPasswordKeepsZipForNextStart() throws Exception {
        File zip = zip("other");
        Activity a = main();
        assertEquals("数据初始化失败", ShadowToast.getTextOfLatestToast());
        // The zip stays after a failed import, so the next start can try again.
        assertTrue(zip.exists());
        assertEquals(ASFApplicationN.WWW_BASE + ASFApplicationN.INDEX_URL, Start.loadedUrl(a));
    }
}
