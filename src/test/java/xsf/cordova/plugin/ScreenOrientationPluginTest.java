/*
 * Checks that the orientation setting maps 1 to landscape and 2 to sensor, sending no answer on
 * success. An argument without orientation answers INVALID_ACTION and leaves the requested
 * orientation as it was.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page turns the screen; an unreadable setting is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationPluginTest {

    @Test
    public void settingTurnsTheScreenOrRefusesBadInput() throws Exception {
        PluginPage page = new PluginPage();
        // The argument is a JSON object rather than a string, and a successful setting sends no
        // answer, so exec returns null.
        assertNull(page.exec("ScreenOrientationPlugin", "setting", "[{\"orientation\":1}]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.main.getRequestedOrientation());
        assertNull(page.exec("ScreenOrientationPlugin", "setting", "[{\"orientation\":2}]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.main.getRequestedOrientation());

        // After the refusal the orientation is still the sensor value set just before, as the next
        // check shows.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(),
                page.exec("ScreenOrientationPlugin", "setting", "[{}]").getStatus());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.main.getRequestedOrientation());
    }
}
