package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** P7: DownloadPlugin fetches the page's URL to storage and opens the file in the app that views it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {

    @Test
    public void downloadsAndOpens() throws Exception {
        PluginPage page = new PluginPage();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        String base = page.serve();
        page.files.put("/files/report.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        try {
            page.exec("DownloadPlugin", "download", "[\"" + base + "/files/report.pdf\"]");
        } finally {
            page.stop();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Intent open = page.next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getDataString().endsWith("/report.pdf"));
    }
}
