/*
 * Opens the tabbed signing screen through CommonPlugin's dianJuTabSdk on a page started by Bench,
 * which serves files, records posts and returns Bench.answer to them. The plugin first answers the
 * page with an open result and starts DianjuTabViewActivity, which these tests build from the
 * captured intent. Strokes on the SignPadView then make save, collect and send post to the
 * addresses given in the JSON, and a send that follows an unchanged save asks for confirmation
 * before answering the page a second time. tearDown stops Bench and clears the bottom-bar feature
 * flag that the second test sets.
 */
package com.ue.oa.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianju.sdk.SignPadView;
import com.google.android.material.tabs.TabLayout;
import com.ue.box.Bench;
import com.ue.box.R;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;
import com.ue.oa.view.ProgressLoadingDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Tabbed signing from CommonPlugin's dianJuTabSdk: sign/form/attachment tabs, save and upload, collect, send. */
@RunWith(RobolectricTestRunner.class)
public class DianjuTabViewActivityTest {

    @After
    public void tearDown() {
        Bench.stop();
        Feature.DIANJU_BOTTOM_SEND_SAVE = false;
    }

    @Test
    public void tabsSaveUploadCollectAndSendToThePage() throws Exception {
        String base = Bench.serve();
        // The sign tab downloads this PDF from Bench at its fileUrl.
        Bench.files.put("/f/sign.pdf", DianjuViewActivityTest.PDF.getBytes());
        Bench.files.put("/form.html", "<p>form</p>".getBytes());
        DroidGapActivity page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        List<String> answers = Bench.call(Bench.plugin(page, "CommonPlugin"), "dianJuTabSdk", new JSONArray().put(
                "{\"tab\":[{\"title\":\"签批单\",\"type\":\"sign\",\"fileUrl\":\"" + base + "/f/sign.pdf\",\"uploadUrl\":\"" + base
                + "/upload\",\"fileName\":\"sign.pdf\"},{\"title\":\"表单\",\"type\":\"form\",\"fileUrl\":\"" + base + "/form.html\"},"
                + "{\"title\":\"附件\",\"type\":\"attachment\",\"fileUrl\":\"" + base + "/form.html\"}],"
                + "\"mainButtons\":[{\"action\":\"setFocus\",\"setFocusFn\":\"" + base + "/focus\",\"deleteFocusFn\":\"" + base + "/unfocus\"}]}").toString());
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda store the intent it found.
        Bench.until(() -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        Bench.until(() -> answers.size() == 1);
        assertEquals("[OK+ {\"message\":\"dianjuOpenSuccess\",\"result\":true,\"type\":\"open\"}]", answers.toString());

        DianjuTabViewActivity screen = Robolectric.buildActivity(DianjuTabViewActivity.class, next[0]).setup().get();
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tablayout)).getTabCount());
        ViewGroup content = screen.findViewById(R.id.dianju_xform_content);
        // Touches are dispatched only after the pad has been laid out with a non-zero width.
        Bench.until(() -> content.getChildCount() > 0 && content.getChildAt(0).getWidth() > 0);
        SignPadView pad = (SignPadView) content.getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 30, 40, 0));

        // save: the signed page is written and uploaded
        screen.findViewById(R.id.tab_save).performClick();
        Bench.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Bench records a post as its path, a newline, then the body; the uploaded file must carry
        // the signature marker.
        assertTrue(Bench.posts.get(0).startsWith("/upload\n") && Bench.posts.get(0).contains("%DJ-SIGN"));

        // collect: the page's setFocus address
        Set<Integer> colours = new HashSet<>(); // save, send and collect in both states each have their own colour
        // Colours of save, send and the collect button before it is toggled.
        for (int id : new int[] {R.id.tab_save, R.id.tab_send, R.id.tab_collection}) colours.add(colour(screen, id));
        Bench.answer = "{\"result\":true,\"message\":\"收藏成功\"}";
        screen.findViewById(R.id.tab_collection).performClick();
        Bench.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Bench.posts.get(1).startsWith("/focus\n"));
        colours.add(colour(screen, R.id.tab_collection));
        // Four distinct colours: save, send, and collect in both states.
        assertEquals(4, colours.size());

        // send: nothing changed since the save, so it asks, then tells the page and closes
        screen.findViewById(R.id.tab_send).performClick();
        AlertDialog[] asked = new AlertDialog[1];
        // Other dialogs may be showing, so the confirmation is picked out by its message text.
        Bench.until(() -> { // the page's own load-timeout dialog may show too
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && "当前文件未修改，确认直接发送吗？"
                        .equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()))) asked[0] = (AlertDialog) d;
            return asked[0] != null;
        });
        AlertDialog ask = asked[0];
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the send finishes and the screen starts closing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The second answer is the send result reported back to the page.
        Bench.until(() -> answers.size() == 2);
        assertEquals("OK+ {\"message\":\"dianjuUploadSuccess\",\"result\":true,\"type\":\"send\"}", answers.get(1));
    }

    /** Turned while open (recreated): one tab screen still answers the page; the page's bottom bar saves and sends, and a save after a failed send stays a save. */
    @Test
    public void turnedScreenSavesAndSendsFromTheBottomBar() throws Exception {
        Feature.DIANJU_BOTTOM_SEND_SAVE = true;
        String base = Bench.serve();
        Bench.files.put("/f/sign.pdf", DianjuViewActivityTest.PDF.getBytes());
        DroidGapActivity page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        List<String> answers = Bench.call(Bench.plugin(page, "CommonPlugin"), "dianJuTabSdk", new JSONArray().put("{\"tab\":[{\"title\":\"签批单\","
                + "\"type\":\"sign\",\"fileUrl\":\"" + base + "/f/sign.pdf\",\"uploadUrl\":\"" + base + "/upload\",\"fileName\":\"sign.pdf\"}]}").toString());
        Intent[] next = new Intent[1];
        Bench.until(() -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        ActivityController<DianjuTabViewActivity> controller = Robolectric.buildActivity(DianjuTabViewActivity.class, next[0]).setup();
        Bench.until(() -> ((ViewGroup) controller.get().findViewById(R.id.dianju_xform_content)).getChildCount() > 0);

        // Recreating the activity mimics a rotation; the check below shows only one tab fragment
        // exists afterwards.
        DianjuTabViewActivity screen = controller.recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DianjuTabViewFrg).count());
        ViewGroup content = screen.findViewById(R.id.dianju_xform_content);
        Bench.until(() -> content.getChildCount() > 0 && content.getChildAt(0).getWidth() > 0);
        // Cancelling the progress dialog clears it before the touches are dispatched.
        for (Dialog d : ShadowDialog.getShownDialogs()) // the download's cancel leaves the app's task pool running
            if (d instanceof ProgressLoadingDialog) d.findViewById(R.id.btn_cancel).performClick();
        content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 30, 40, 0));

        // The first send is refused, so the save that follows must upload as a save and leave the
        // screen open.
        Bench.answer = "{\"result\":false,\"message\":\"上传失败\"}";
        screen.findViewById(R.id.send_bottom).performClick();
        Bench.until(() -> "文件上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        Bench.answer = "{\"result\":true,\"message\":\"上传成功\"}";
        screen.findViewById(R.id.save_bottom).performClick();
        Bench.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Post 1 is the save; post 0 was the refused send.
        assertTrue(Bench.posts.get(1).startsWith("/upload\n") && Bench.posts.get(1).contains("%DJ-SIGN"));

        // Because the save left the file unchanged, this send asks for confirmation first.
        screen.findViewById(R.id.send_bottom).performClick(); // unchanged since the save: asked, then sent
        AlertDialog[] asked = new AlertDialog[1];
        Bench.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && "当前文件未修改，确认直接发送吗？"
                        .equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()))) asked[0] = (AlertDialog) d;
            return asked[0] != null;
        });
        asked[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bench.until(() -> answers.size() == 2);
        assertEquals("OK+ {\"message\":\"dianjuUploadSuccess\",\"result\":true,\"type\":\"send\"}", answers.get(1));
    }

    private static int colour(android.app.Activity screen, int id) {
        // Reads the default colour of the button's GradientDrawable, so each of these buttons must
        // use one.
        return ((GradientDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }
}
