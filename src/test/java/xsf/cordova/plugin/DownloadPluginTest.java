/*
 * Drives DownloadPlugin through a PluginPage under Robolectric and checks what it leaves behind.
 * In the first test a local server serves a PDF and the plugin's download action is run with its
 * URL. The test then checks the bytes saved in external storage and the VIEW intent started for
 * them. The second test runs its own HttpServer so it can send a Content-Disposition file name
 * that differs from the URL's last segment, and a 404 for any other path. It then calls
 * FileDownUtils.downLoad directly to reach the failure callback. Each server is stopped in a
 * finally block before the assertions run.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.sun.net.httpserver.HttpServer;
import com.ue.asf.activity.util.FileDownUtils;
import com.ue.box.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** DownloadPlugin fetches the page's URL to storage and opens the file in the app that views it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {

    @Test
    public void downloadsAndOpens() throws Exception {
        PluginPage page = new PluginPage();
        // The pdf extension is mapped in Robolectric's MimeTypeMap so the application/pdf type
        // asserted on the open intent can be resolved from the saved file's extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        String base = page.serve();
        // Files are keyed by request path, and the URL passed to exec below ends with this same
        // path.
        page.files.put("/files/report.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        try {
            assertNull(page.exec("DownloadPlugin", "download", "[\"" + base + "/files/report.pdf\"]")); // no invalid-action error
        } finally {
            page.stop();
        }
        // The test expects the file at the root of external storage, named after the URL's last
        // segment, report.pdf.
        File saved = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // next() gives the activity intent the plugin started after saving; its data URI must end
        // with the saved file's name.
        Intent open = page.next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getDataString().endsWith("/report.pdf"));
    }

    /** The file opened is the one saved under the server's name; a failed download reaches the caller's onFail. */
    @Test
    public void opensServerNamedFileAndReportsFailure() throws Exception {
        PluginPage page = new PluginPage();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Port 0 lets the system pick a free port, and the real one is read back through
        // getAddress() to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/get/report.pdf");
            // Every response, even the 404, names other.pdf, so an opened file called other.pdf
            // shows the header won over the URL's report.pdf.
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"other.pdf\"");
            // 8 is the exact length of the body written below; -1 tells HttpServer that no body
            // follows the 404.
            ex.sendResponseHeaders(found ? 200 : 404, found ? 8 : -1);
            if (found) ex.getResponseBody().write("%PDF-1.4".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A one-element array, so the anonymous callback can set a flag that the test method reads
        // afterwards.
        boolean[] failed = {false};
        try {
            page.exec("DownloadPlugin", "download", "[\"" + base + "/get/report.pdf\"]");
            // Only /get/report.pdf is found, so this request for /missing.pdf gets the 404 and
            // should end in onFail.
            FileDownUtils.downLoad(page.main, base + "/missing.pdf", new FileDownUtils.OnDownloadCallback() {
                public void onSuccess(File file) {
                }

                public void onFail() {
                    failed[0] = true;
                }
            });
            // Runs before the server stops, so both downloads and their callbacks have finished by
            // the time the intent and the flag are checked.
            Start.settle();
        } finally {
            server.stop(0);
            page.stop();
        }
        assertTrue(page.next().getDataString().endsWith("/other.pdf"));
        assertTrue(failed[0]);
    }
}
