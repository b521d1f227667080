/*
 * openSuWell checks the request, fetches downUrl into a local file and answers the page with JSON
 * that holds userName and filePath, keeping the callback open. The tests check that the fetched
 * bytes land in that file, and that a missing user name or a non-.ofd file name is refused with a
 * message.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** openSuWell hands a checked signing request to the signing SDK's ext_sySignSdk_startSign. */
@RunWith(RobolectricTestRunner.class)
public class SuWellPluginTest {

    @Test
    public void openSuWellGivesTheSigningDocumentToThePage() throws Exception {
        PluginPage page = new PluginPage();
        // PluginPage.serve answers this path with these bytes, so the download can be checked by
        // content.
        page.files.put("/docs/c.ofd", "OFD".getBytes(StandardCharsets.UTF_8));
        String base = page.serve();
        try {
            PluginResult r = page.exec("SuWellPlugin", "openSuWell", "[\"{\\\"downUrl\\\":\\\"" + base
                    + "/docs/c.ofd\\\",\\\"fileName\\\":\\\"c.ofd\\\",\\\"userName\\\":\\\"li\\\"}\"]");
            // The callback stays open, so the plugin can send further answers on the same call.
            assertTrue(r.getKeepCallback());
            JSONObject data = new JSONObject(r.getStrMessage());
            assertEquals("li", data.getString("userName"));
            // filePath holds exactly the served bytes, which shows the file was really fetched.
            assertEquals("OFD", new String(Files.readAllBytes(new File(data.getString("filePath")).toPath()), StandardCharsets.UTF_8));
        } finally {
            page.stop();
        }
    }

    @Test
    public void openSuWellChecksTheRequest() throws Exception {
        PluginPage page = new PluginPage();
        String base = "[\"{\\\"downUrl\\\":\\\"http://127.0.0.1/c.ofd\\\",";
        // The first request lacks userName and the second has a .doc name, so each error message
        // is answered for its own cause.
        assertEquals("用户名不能为空", page.exec("SuWellPlugin", "openSuWell", base + "\\\"fileName\\\":\\\"c.ofd\\\"}\"]").getStrMessage());
        assertEquals("文件格式错误", page.exec("SuWellPlugin", "openSuWell",
                base + "\\\"fileName\\\":\\\"c.doc\\\",\\\"userName\\\":\\\"li\\\"}\"]").getStrMessage());
    }
}
