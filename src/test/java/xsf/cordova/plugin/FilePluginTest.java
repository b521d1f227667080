/*
 * Exercises FilePlugin's execute action with the download sub-type. The arguments are a JSON array
 * holding the sub-type name and an options object with remoteFileAddr and target. Each test gets a
 * fresh PluginPage whose server holds one UTF-8 text file, and tearDown stops it. A relative
 * target is saved under the temp dir's file folder. A target that climbs out with .., a denied
 * storage permission or a missing target all produce an error instead.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;

import com.ue.box.app.ASFApplicationN;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** FilePlugin downloads into the app's file folder; a target outside it is refused. */
@RunWith(RobolectricTestRunner.class)
public class FilePluginTest {
    private PluginPage page;
    private String base;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
        base = page.serve();
        // Non-ASCII content shows the bytes arrive unchanged when read back as UTF-8.
        page.files.put("/doc/a.txt", "正文".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        page.stop();
    }

    @Test
    public void downloadSavesTheFileUnderTheTarget() throws Exception {
        PluginResult r = page.exec("FilePlugin", "execute",
                "[\"download\",{\"remoteFileAddr\":\"" + base + "/doc/a.txt\",\"target\":\"notes/a.txt\"}]");
        // The success message is JSON text whose status field is the string "1", read with
        // getString.
        assertEquals("1", new JSONObject(r.getMessage()).getString("status"));
        // The target notes/a.txt is resolved against getTempDir() + "file/", so the notes
        // subfolder must exist after the call.
        File saved = new File(ASFApplicationN.getTempDir() + "file/notes/a.txt");
        assertEquals("正文", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadOutsideTheFileFolderIsRefused() throws Exception {
        // ../../a.txt would resolve two levels above the file folder; the plugin must answer ERROR
        // instead of writing there.
        PluginResult r = page.exec("FilePlugin", "execute",
                "[\"download\",{\"remoteFileAddr\":\"" + base + "/doc/a.txt\",\"target\":\"../../a.txt\"}]");
        // getStatus() returns the status as an int, hence the comparison with ERROR.ordinal().
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("下载失败", new JSONObject(r.getMessage()).getString("message"));
    }

    @Test
    public void downloadWithoutStorageIsRefused() throws Exception {
        // Only write access to external storage is denied, so the refusal can come only from the
        // storage check and not from the download itself.
        org.robolectric.Shadows.shadowOf(page.main.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PluginResult r = page.exec("FilePlugin", "execute", "[\"download\",{\"remoteFileAddr\":\"" + base + "/doc/a.txt\",\"target\":\"a.txt\"}]");
        assertEquals("没有权限", new JSONObject(r.getMessage()).getString("message"));
    }

    @Test
    public void downloadWithoutTargetIsRefusedAndFetchesNothing() throws Exception {
        File dir = new File(ASFApplicationN.getTempDir() + "file/");
        // dir.list() is null while the folder does not exist yet, which counts as zero entries.
        // Equal counts before and after show nothing was fetched into it.
        int before = dir.list() == null ? 0 : dir.list().length;
        PluginResult r = page.exec("FilePlugin", "execute", "[\"download\",{\"remoteFileAddr\":\"" + base + "/doc/a.txt\"}]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals(before, dir.list() == null ? 0 : dir.list().length);
    }
}
