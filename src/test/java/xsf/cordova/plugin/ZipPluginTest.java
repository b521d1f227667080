package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ue.box.app.ASFApplicationN;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The page packs a folder with a password and unpacks it; a wrong password is an error. */
@RunWith(RobolectricTestRunner.class)
public class ZipPluginTest {

    @Test
    public void zipAndUnzipWithPassword() throws Exception {
        PluginPage page = new PluginPage();
        File dir = new File(ASFApplicationN.getTempDir(), "zipsrc");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "公文".getBytes(StandardCharsets.UTF_8));
        String zip = ASFApplicationN.getTempDir() + "out/a.zip";
        String to = ASFApplicationN.getTempDir() + "unzipped";

        assertEquals("success", page.exec("ZipPlugin", "zip", "[\"" + dir + "\",\"" + zip + "\",\"pw1\"]").getStrMessage());
        assertEquals("success", page.exec("ZipPlugin", "unzip", "[\"" + zip + "\",\"" + to + "\",\"pw1\"]").getStrMessage());
        assertEquals("公文", new String(Files.readAllBytes(new File(to, "zipsrc/a.txt").toPath()), StandardCharsets.UTF_8));

        PluginResult wrong = page.exec("ZipPlugin", "unzip", "[\"" + zip + "\",\"" + to + "2\",\"bad\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), wrong.getStatus());
        assertTrue(wrong.getStrMessage().toLowerCase().contains("password"));
    }
}
