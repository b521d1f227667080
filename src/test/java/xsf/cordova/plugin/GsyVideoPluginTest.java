/*
 * Plays and closes videos through GsyVideoPlugin, then searches the activity's content view tree
 * for the VideoView it adds. The play argument is one JSON object serialised as a string inside a
 * JSON array, built by args() from size, margins, type, a URL list and a folder name. With type 2
 * the first given URL is played, and close removes the player again. With type 1 the named folder
 * under external storage's videos directory is read, and here the .mp4 is played instead of the
 * .ts segment.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The page plays videos over the main screen, from a local folder or from URLs, and closes the player. */
@RunWith(RobolectricTestRunner.class)
public class GsyVideoPluginTest {
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    /**
     * Depth-first search that returns the first VideoView in the tree, or null when there is none;
     * the check after close relies on that null.
     */
    private static VideoView find(View v) {
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private String args(int type, String urls, String pathname) {
        return "[\"{\\\"width\\\":320,\\\"heigth\\\":180,\\\"type\\\":" + type + ",\\\"marginleft\\\":10,\\\"margintop\\\":20,"
                + "\\\"videourl\\\":[" + urls + "],\\\"loadingshow\\\":true,\\\"progressshow\\\":false,\\\"pathname\\\":\\\"" + pathname + "\\\"}\"]";
    }

    @Test
    public void playsUrlsOverThePageAndCloses() throws Exception {
        assertNull(page.exec("GsyVideoPlugin", "play", args(2, "\\\"http://127.0.0.1/v1.mp4\\\"", ""))); // no invalid-action error
        VideoView video = find(page.main.findViewById(android.R.id.content));
        assertEquals("http://127.0.0.1/v1.mp4", shadowOf(video).getVideoURIString());
        // Size and margins are set on the VideoView's parent container, so width 320 and margintop
        // 20 are read from the parent's MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((View) video.getParent()).getLayoutParams();
        assertEquals(320, lp.width);
        assertEquals(20, lp.topMargin);

        assertNull(page.exec("GsyVideoPlugin", "close", "[]"));
        assertNull(find(page.main.findViewById(android.R.id.content)));
    }

    @Test
    public void playsTheLocalFolderWithoutSegments() throws Exception {
        // External storage is marked mounted before the folder under it is created and handed to
        // the plugin.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "videos/lobby");
        dir.mkdirs();
        new File(dir, "a.ts").createNewFile();
        new File(dir, "b.mp4").createNewFile();
        // Type 1 with an empty URL list plays from the pathname folder, lobby, under videos.
        page.exec("GsyVideoPlugin", "play", args(1, "", "lobby"));
        VideoView video = find(page.main.findViewById(android.R.id.content));
        assertEquals("file://" + new File(dir, "b.mp4").getAbsolutePath(), shadowOf(video).getVideoURIString());
    }
}
