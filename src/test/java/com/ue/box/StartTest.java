/*
 * Checks under Robolectric that the launcher intent for SplashActivity reaches a DroidGapActivity
 * showing the bundled index page, with a loaded plugin for every feature in the app's config.xml.
 * It also checks that the application's onCreate still registers itself as the app context when
 * the activity manager lists no processes.
 */
package com.ue.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import com.ue.box.app.BoxApplication;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The launcher's way from the Application through the splash to the index page in the Cordova web view. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesIndexPageWithEveryPlugin() throws Exception {
        Start.grantPermissions();
        // At most three screens are followed, and the last one built is expected to be the Cordova
        // page.
        List<Activity> shown = Start.run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ue.box", "com.ue.box.activity.SplashActivity"), 3);
        Activity main = shown.get(shown.size() - 1);
        assertTrue(main instanceof DroidGapActivity);
        assertEquals("file:///android_asset/www/index.html", Start.loadedUrl(main));

        // appView is a private field of CordovaActivity, so it is read by reflection.
        Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        CordovaWebView web = (CordovaWebView) f.get(main);
        XmlResourceParser xml = main.getResources().getXml(R.xml.config);
        int features = 0;
        // Walks every parser event; each feature tag's name must resolve to a plugin, and the
        // assertion message is that name, so a failure says which feature is missing.
        for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                String name = xml.getAttributeValue(null, "name");
                assertNotNull(name, web.getPluginManager().getPlugin(name));
                features++;
            }
        }
        // Guards against the loop passing with nothing checked, for example when the XML yields no
        // feature tags.
        assertTrue(features > 20);
    }

    /** A process list without this process's entry still starts the application as the main process. */
    @Test
    public void applicationStartsWhenItsProcessIsNotListed() {
        BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
        // An empty process list means this process finds no entry for itself.
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // The static is cleared first, so assertSame proves that this onCreate call set it again.
        BoxApplication.boxApplication = null;
        app.onCreate();
        assertSame(app, BoxApplication.getAppContext());
    }
}
