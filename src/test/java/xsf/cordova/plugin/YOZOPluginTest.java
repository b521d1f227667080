package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** YOZOPlugin hands the page's uri to the app that views it. */
@RunWith(RobolectricTestRunner.class)
public class YOZOPluginTest {

    @Test
    public void viewsTheUri() throws Exception {
        PluginPage page = new PluginPage();
        assertNull(page.exec("YOZOPlugin", "open", "[\"{\\\"uri\\\":\\\"yozo://office?file=a.docx\\\"}\"]"));
        Intent i = page.next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("yozo://office?file=a.docx", i.getDataString());
    }
}
