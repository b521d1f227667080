/*
 * Checks NetSchoolPlugin's open action in both cases. When the package is installed, its launcher
 * activity starts with the account and a TYPE extra of "1". When it is not, the url from the
 * arguments opens in an ACTION_VIEW intent, with no answer sent either way.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The net-school app opens signed in with the page's account, or its download page opens. */
@RunWith(RobolectricTestRunner.class)
public class NetSchoolPluginTest {
    /**
     * One array element that is itself a JSON string, which the plugin parses a second time:
     * keyvalue becomes the ACCOUNT extra and url the download page.
     */
    private static final String ARGS = "[\"{\\\"url\\\":\\\"https://example.org/school.apk\\\",\\\"keyvalue\\\":\\\"zhang\\\"}\"]";
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    @Test
    public void opensTheInstalledAppWithTheAccount() throws Exception {
        // installApp adds com.dsfa.centralnet.compound.Main with a MAIN/LAUNCHER filter, which the
        // plugin resolves as the screen to start.
        page.installApp("com.dsfa.centralnet.compound");
        assertNull(page.exec("NetSchoolPlugin", "open", ARGS)); // no invalid-action error
        Intent i = page.next();
        assertEquals("com.dsfa.centralnet.compound.Main", i.getComponent().getClassName());
        assertEquals("zhang", i.getStringExtra("ACCOUNT"));
        assertEquals("1", i.getStringExtra("TYPE"));
    }

    @Test
    public void withoutTheAppOpensTheDownloadPage() throws Exception {
        // No app is installed in this test, so the launch lookup finds nothing and the plugin
        // falls back to the url.
        page.exec("NetSchoolPlugin", "open", ARGS);
        Intent i = page.next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/school.apk", i.getDataString());
    }
}
