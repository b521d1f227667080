/*
 * Drives the signing flow end to end under Robolectric. The page calls CommonPlugin's dianJuSdk
 * with a PDF served by the Bench server, and the plugin answers that the file opened and starts
 * DianjuViewActivity. The test draws a stroke on the screen's pad, then saves or backs out, and
 * hands the screen's result back to the page so the same call gets its second answer. The fields
 * page and answers are set by open and read afterwards, so each flow test must call open first.
 * The refusal test calls the plugin directly and opens no screen.
 */
package com.ue.oa.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianju.sdk.SignPadView;
import com.ue.box.Bench;
import com.ue.box.R;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Single-document signing from CommonPlugin's dianJuSdk to the result the page hears. */
@RunWith(RobolectricTestRunner.class)
public class DianjuViewActivityTest {
    /**
     * Holds two objects with /Type /Page, so the screen counts two pages; the page counter checks
     * expect 1/2 and 2/2.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type /Page>>endobj\n2 0 obj<</Type /Page>>endobj\n%%EOF\n";

    @After
    public void tearDown() {
        // Ends the Bench after every test, also after one that failed midway.
        Bench.stop();
    }

    private DroidGapActivity page;
    private List<String> answers;

    /** The page asks for the document; returns the signing screen the plugin starts. */
    private DianjuViewActivity open(String base) throws Exception {
        // The document must be in place before the plugin asks the server for /f/sign.pdf.
        Bench.files.put("/f/sign.pdf", PDF.getBytes());
        page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        CordovaPlugin common = Bench.plugin(page, "CommonPlugin");
        // The single argument is a JSON string, not an object. uploadUrl is where a save posts,
        // and an empty tab list is passed.
        answers = Bench.call(common, "dianJuSdk", new JSONArray().put("{\"fileUrl\":\"" + base + "/f/sign.pdf\",\"uploadUrl\":\""
                + base + "/upload\",\"title\":\"sign.pdf\",\"canEdit\":true,\"tab\":[]}").toString());
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it finds while polling.
        Bench.until(() -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        Bench.until(() -> answers.size() == 1);
        // The first answer says the file opened. The list grows to two later on this same call,
        // once the screen's result reaches the page.
        assertEquals("[OK+ {\"message\":\"dianjuOpenSuccess\",\"result\":true,\"type\":\"open\"}]", answers.toString());
        // setup takes the screen through create, start and resume with the plugin's intent.
        DianjuViewActivity screen = Robolectric.buildActivity(DianjuViewActivity.class, next[0]).setup().get();
        SignPadView pad = (SignPadView) ((ViewGroup) screen.findViewById(R.id.dianju_xform_content)).getChildAt(0);
        // A down at (10,20) and an up at (30,40) five ms later make one stroke, which marks the
        // document as changed; the back test relies on that to get the save prompt.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 30, 40, 0));
        return screen;
    }

    private void resultToPage(Activity screen) {
        // Delivers the screen's result to the page as if the screen had returned. Without it the
        // plugin never learns how the screen closed, and the second answer never comes.
        Shadows.shadowOf(page).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
    }

    @Test
    public void pageOpensSignsSavesUploadsAndHearsSent() throws Exception {
        String base = Bench.serve();
        DianjuViewActivity screen = open(base);
        TextView pages = screen.findViewById(R.id.dianju_page_view);
        assertEquals("1/2", pages.getText().toString());
        screen.findViewById(R.id.dianju_next_page).performClick();
        assertEquals("2/2", pages.getText().toString());

        screen.findViewById(R.id.save).performClick();
        Bench.until(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The posted body is recorded with its path on the first line; the signature record
        // carries the page count 2.
        assertTrue(Bench.posts.get(0).startsWith("/upload\n") && Bench.posts.get(0).contains("%DJ-SIGN {\"pages\":2"));
        resultToPage(screen);
        Bench.until(() -> answers.size() == 2);
        assertEquals("OK {\"message\":\"dianjuUploadSuccess\",\"result\":true,\"type\":\"send\"}", answers.get(1));
    }

    @Test
    public void backWithUnsavedStrokesAsksAndCancelClosesTheFile() throws Exception {
        DianjuViewActivity screen = open(Bench.serve());
        // Back is pressed while the stroke is still unsaved.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签批单已修改，是否需要保存？", Shadows.shadowOf(ask).getMessage().toString());
        // The negative button closes without saving; idling the main looper lets the work the
        // click posted run.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // No upload was posted, since nothing was saved.
        assertTrue(Bench.posts.isEmpty());
        resultToPage(screen);
        Bench.until(() -> answers.size() == 2);
        assertEquals("OK {\"message\":\"dianjuFileClose\",\"result\":true,\"type\":\"finish\"}", answers.get(1));
    }

    @Test
    public void aTitleLeavingTheFileDirOrNoTabsIsRefused() throws Exception {
        page = Bench.startApp();
        CordovaPlugin common = Bench.plugin(page, "CommonPlugin");
        // The title climbs two directories up, so the path it names would lie outside the file
        // dir; the answer is an open error.
        List<String> escape = Bench.call(common, "dianJuSdk", new JSONArray().put("{\"fileUrl\":\"http://127.0.0.1:9/a\",\"title\":\"../../a.pdf\",\"tab\":[]}").toString());
        Bench.until(() -> escape.size() == 1);
        assertEquals("[OK {\"message\":\"dianjuOpenError\",\"result\":false,\"type\":\"open\"}]", escape.toString());
        // dianJuTabSdk without a tab field answers at once, so no wait is needed.
        assertEquals("[OK {\"message\":\"dianjuOpenError:tab=null\",\"result\":false,\"type\":\"open\"}]",
                Bench.call(common, "dianJuTabSdk", new JSONArray().put("{\"keyId\":\"k\"}").toString()).toString());

        // With storage writes denied, a plain title is refused the same way.
        Shadows.shadowOf(page.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> denied = Bench.call(common, "dianJuSdk", new JSONArray().put("{\"fileUrl\":\"http://127.0.0.1:9/a\",\"title\":\"a.pdf\",\"tab\":[]}").toString());
        Bench.until(() -> denied.size() == 1);
        assertEquals("[OK {\"message\":\"dianjuOpenError\",\"result\":false,\"type\":\"open\"}]", denied.toString());
    }
}
