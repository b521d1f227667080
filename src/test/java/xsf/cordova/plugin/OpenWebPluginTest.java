/*
 * Exercises OpenWebPlugin's two screens. The Cordova WebViewActivity is started with a plain
 * intent and reports closing when it is destroyed. The main page then gets either a javascript:
 * call to the closeWeb name or a "close_cordova" answer. The plain NormalWebViewActivity is
 * started for a result with CODE_WEB_OPEN, and its closeWeb call happens only when the main screen
 * receives that result. closeWebAction sends an answer only while a Cordova web screen exists.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ue.asf.activity.NormalWebViewActivity;
import com.ue.asf.activity.WebViewActivity;
import com.ue.box.R;
import com.ue.box.Start;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** OpenWebPlugin opens a page in the Cordova or the plain web screen; closing it calls the page back. */
@RunWith(RobolectricTestRunner.class)
public class OpenWebPluginTest {
    private static final String ABOUT = "file:///android_asset/www/about.html";
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        page = new PluginPage();
    }

    /**
     * The plugin calls back into the opening page by loading a javascript: URL into the main web
     * view.
     */
    private String mainPageLastUrl() {
        return shadowOf((WebView) page.web.getView()).getLastLoadedUrl();
    }

    @Test
    public void cordovaWebScreenShowsTitleBarAndCallsCloseWebOnClose() throws Exception {
        // The single argument is a JSON string: title fills the title bar, colorString is a hex
        // colour without '#', and closeWeb names the page function to call on close.
        page.exec("OpenWebPlugin", "openWebAction", "[\"{\\\"title\\\":\\\"公告\\\",\\\"url\\\":\\\"" + ABOUT
                + "\\\",\\\"colorString\\\":\\\"ff0000\\\",\\\"closeWeb\\\":\\\"onWebClosed\\\"}\"]");
        Intent opened = page.next();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The intent the plugin started is reused unchanged, so the screen reads exactly the
        // extras the plugin wrote.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
        // Settling lets the screen's own web view load before the title, bar and URL are checked.
        Start.settle();
        WebViewActivity screen = web.get();
        assertEquals("公告", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bar).getVisibility());
        assertEquals(ABOUT, Start.loadedUrl(screen));

        // The back icon only sets CODE_WEB_CLOSE; the closeWeb call reaches the main page after
        // the screen is destroyed, hence the lifecycle steps and the settle before the check.
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(WebViewActivity.CODE_WEB_CLOSE, shadowOf(screen).getResultCode());
        web.pause().stop().destroy();
        Start.settle();
        assertEquals("javascript:onWebClosed()", mainPageLastUrl());
    }

    @Test
    public void cordovaWebScreenWithoutCloseWebAnswersOnClose() throws Exception {
        page.exec("OpenWebPlugin", "openWebAction", "[\"{\\\"title\\\":\\\"t\\\",\\\"url\\\":\\\"" + ABOUT
                + "\\\",\\\"colorString\\\":\\\"\\\"}\"]");
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page.next()).setup();
        // Without closeWeb the plugin keeps the call open and sends nothing until the screen
        // closes.
        assertTrue(page.answers.isEmpty());
        web.pause().stop().destroy();
        // answer polls because the close answer reaches the list off the test thread.
        assertEquals("close_cordova", page.answer(0).getStrMessage());
    }

    @Test
    public void plainWebScreenResultCallsCloseWeb() throws Exception {
        // webType "1" selects the plain screen, which is started for a result.
        page.exec("OpenWebPlugin", "openWebAction", "[\"{\\\"webType\\\":\\\"1\\\",\\\"title\\\":\\\"t\\\",\\\"url\\\":\\\"" + ABOUT
                + "\\\",\\\"colorString\\\":\\\"59a9f7\\\",\\\"closeWeb\\\":\\\"onWebClosed\\\"}\"]");
        ShadowActivity.IntentForResult opened = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(NormalWebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(OpenWebPlugin.CODE_WEB_OPEN, opened.requestCode);
        NormalWebViewActivity screen = Robolectric.buildActivity(NormalWebViewActivity.class, opened.intent).setup().get();
        assertEquals(ABOUT, shadowOf((WebView) screen.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bar).getVisibility());

        // Back finishes the screen with its result code. receiveResult hands that code to the main
        // screen, which routes it to the plugin under the recorded request code.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        shadowOf(page.main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
        assertEquals("javascript:onWebClosed()", mainPageLastUrl());
    }

    @Test
    public void closeWebActionClosesTheOpenWebScreenOnly() throws Exception {
        // With no web screen open, no answer is sent at all, so exec returns null.
        assertNull(page.exec("OpenWebPlugin", "closeWebAction", "[]"));

        // A screen built directly, not through the plugin, still counts as the open web screen.
        Intent i = new Intent(page.main, WebViewActivity.class).putExtra("URL", ABOUT);
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, i).setup();
        assertEquals(PluginResult.Status.OK.ordinal(), page.exec("OpenWebPlugin", "closeWebAction", "[]").getStatus());
        assertTrue(web.get().isFinishing());
        // The screen is only finishing, so it is destroyed here to release it.
        web.destroy();
    }
}
