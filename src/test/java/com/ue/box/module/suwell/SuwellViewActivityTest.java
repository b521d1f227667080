/*
 * Follows an OFD file from download to closing the viewer. The test builds a two-page OFD zip in
 * memory, serves it through Bench, asks WPSPlugin to open its URL and name, and builds
 * SuwellViewActivity from the intent the page starts. It reads the page count from the
 * OfdReaderView and draws one stroke on the second page. It then saves, checks the zip at the
 * intent's PATH extra, clears, and checks that closing the screen deletes that file.
 */
package com.ue.box.module.suwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.suwell.ofd.OfdReaderView;
import com.ue.box.Bench;
import com.ue.box.R;
import com.ue.celap.DroidGapActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** An OFD file from the page's WPSPlugin "open" shown in SuwellViewActivity, paged, written on and saved. */
@RunWith(RobolectricTestRunner.class)
public class SuwellViewActivityTest {

    @After
    public void tearDown() {
        Bench.stop();
    }

    @Test
    public void ofdFromThePageIsPagedWrittenOnAndSaved() throws Exception {
        ByteArrayOutputStream ofd = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(ofd)) {
            // Two Page_n folders give the reader a page count of 2; each entry holds a minimal XML
            // body.
            for (String e : new String[]{"OFD.xml", "Doc_0/Pages/Page_0/Content.xml", "Doc_0/Pages/Page_1/Content.xml"}) {
                zip.putNextEntry(new ZipEntry(e));
                zip.write("<x/>".getBytes());
            }
        }
        String base = Bench.serve();
        Bench.files.put("/f/contract.v2.ofd", ofd.toByteArray());
        // The loop below drains the activities the app start launched, so the next one seen is the
        // viewer.
        DroidGapActivity page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        // The arguments are the URL and the file name, as a JSON array.
        Bench.call(Bench.plugin(page, "WPSPlugin"), "open", new JSONArray().put(base + "/f/contract.v2.ofd").put("contract.v2.ofd").toString());
        Intent[] next = new Intent[1];
        // The download runs asynchronously, so until polls for the started activity; the
        // one-element array lets the lambda keep it.
        Bench.until(() -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(SuwellViewActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<SuwellViewActivity> c = Robolectric.buildActivity(SuwellViewActivity.class, next[0]).setup();
        SuwellViewActivity screen = c.get();
        // The reader is the first child placed in suwell_content.
        OfdReaderView reader = (OfdReaderView) ((ViewGroup) screen.findViewById(R.id.suwell_content)).getChildAt(0);
        Bench.until(() -> reader.getPageCount() == 2);
        // The title drops everything from the first dot, so "contract.v2.ofd" shows as "contract".
        assertEquals("contract", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        // Next page moves to page index 1, the handwriting button turns on drawing there, and the
        // down-up pair draws one stroke from (10,20) to (30,40).
        screen.findViewById(R.id.suwell_next_page).performClick();
        screen.findViewById(R.id.suwell_handwritten_txt).performClick();
        reader.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 30, 40, 0));
        screen.findViewById(R.id.save).performClick();
        String path = next[0].getStringExtra("PATH");
        try (ZipFile saved = new ZipFile(path)) {
            // Annotations.json maps the page index "1" to a list of strokes, each a list of [x, y]
            // points.
            String notes = new String(Bench.read(saved.getInputStream(saved.getEntry("Annotations.json"))));
            assertEquals("{\"1\":[[[10.0,20.0],[30.0,40.0]]]}", notes);
            // Saving keeps the original page entries in the zip.
            assertTrue(saved.getEntry("Doc_0/Pages/Page_1/Content.xml") != null);
        }
        screen.findViewById(R.id.suwell_clear).performClick();
        // Clear removes the strokes of the current page.
        assertEquals(0, reader.getStrokes(1).size());

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
        // Destroying the screen deletes the downloaded file at PATH.
        assertFalse(new File(path).exists());
    }
}
