/*
 * Checks that each MobilePlugin action starts the matching system intent: ACTION_CALL with a tel:
 * URI for telto, an smsto: URI with the text under sms_body for smsto, and ACTION_VIEW for
 * browserto. Intents are read from the main screen's or application's started-activity queue, so
 * nothing actually dials, texts or browses.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MobilePlugin calls, texts and browses through the phone's own apps. */
@RunWith(RobolectricTestRunner.class)
public class MobilePluginTest {
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    @Test
    public void teltoCallsTheNumber() throws Exception {
        // telto answers OK during the call, so exec's return value already holds the status.
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(PluginResult.Status.OK.ordinal(), page.exec("MobilePlugin", "telto", "[\"10086\"]").getStatus());
        Intent i = page.next();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    @Test
    public void smstoOpensTheMessageWithBody() throws Exception {
        // The second array element becomes the message body.
        page.exec("MobilePlugin", "smsto", "[\"10086\",\"查询\"]");
        Intent i = page.next();
        assertEquals("smsto:10086", i.getDataString());
        assertEquals("查询", i.getStringExtra("sms_body"));
    }

    @Test
    public void browsertoViewsTheUrl() throws Exception {
        page.exec("MobilePlugin", "browserto", "[\"https://example.org/a\"]");
        Intent i = page.next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/a", i.getDataString());
    }
}
