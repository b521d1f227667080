/*
 * Checks that save stores every key of a JSON object string in the app's preferences, that get
 * returns a value as a string, and that clear removes them all. After clear a known key reads as
 * the empty string, and an empty key sends no answer.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page keeps values in the app's preferences, reads them back and clears them. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesPluginTest {

    @Test
    public void saveGetAndClear() throws Exception {
        PluginPage page = new PluginPage();
        // The number 30 is stored from JSON and read back as the string "30".
        assertEquals(PluginResult.Status.OK.ordinal(), page.exec("SharedPreferencesPlugin", "save",
                "[\"{\\\"city\\\":\\\"合肥\\\",\\\"age\\\":30}\"]").getStatus());
        assertEquals("合肥", page.exec("SharedPreferencesPlugin", "get", "[\"city\"]").getStrMessage());
        assertEquals("30", page.exec("SharedPreferencesPlugin", "get", "[\"age\"]").getStrMessage());

        page.exec("SharedPreferencesPlugin", "clear", "[]");
        // A cleared key answers the empty string rather than nothing.
        assertEquals("", page.exec("SharedPreferencesPlugin", "get", "[\"city\"]").getStrMessage());
        // An empty key name sends no answer at all, so exec returns null.
        assertNull(page.exec("SharedPreferencesPlugin", "get", "[\"\"]"));
    }
}
