/*
 * Starts CordovaActivity with a URL extra pointing at a bundled asset page and checks, through the
 * Start helper, that this page is the one the screen loaded.
 */
package com.ue.asf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ue.box.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plain Cordova screen loads the page named by its URL extra. */
@RunWith(RobolectricTestRunner.class)
public class CordovaActivityTest {

    @Test
    public void loadsTheUrlExtra() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CordovaActivity.class)
                .putExtra("URL", "file:///android_asset/www/about.html");
        // setup() drives the activity through create, start and resume before the URL is checked.
        CordovaActivity screen = Robolectric.buildActivity(CordovaActivity.class, i).setup().get();
        Start.settle();
        assertEquals("file:///android_asset/www/about.html", Start.loadedUrl(screen));
    }
}
