/*
 * Runs the speech-recognition plugin through the page bridge, with Robolectric's shadow
 * SpeechRecognizer answering where a real recognition service would. setUp registers a service
 * with the recognition interface filter so the plugin can create a recognizer, and it turns the
 * static feature flag on. Each test fires a result, an error or a refused permission. It then
 * checks two things: the answer the page got back, and the javascript: URL loaded into the main
 * web view. tearDown destroys the shared manager and turns the flag off, so no state carries into
 * the next test.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;

import com.IFlytek.IFlytekSpeechManager;
import com.qw.soul.permission.SoulPermission;
import com.ue.oa.config.Feature;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The page's voice input, with the phone's speech service answering; the text also goes to getWord(). */
@RunWith(RobolectricTestRunner.class)
public class IFlytekSpeechRecognitionPluginTest {
    private PluginPage page;

    @Before
    public void setUp() throws Exception {
        // The platform reports a recognizer as available only when a service answering
        // RecognitionService.SERVICE_INTERFACE is installed, so one is registered by hand here.
        ComponentName service = new ComponentName("com.speech.service", "com.speech.service.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // The flag is static and outlives the test, which is why tearDown sets it back to false.
        Feature.FEATURE_IFLYTEK_SPEECH = true;
        page = new PluginPage();
    }

    @After
    public void tearDown() {
        // The manager is a singleton that holds the dialog and the recognizer, so it must be
        // destroyed before the next test creates its own.
        IFlytekSpeechManager.getInstance().destroy();
        Feature.FEATURE_IFLYTEK_SPEECH = false;
    }

    /**
     * The plugin sends text to the page's script by loading a javascript: URL, so the last loaded
     * URL of the main web view shows what the script received.
     */
    private String lastJs() {
        return shadowOf((WebView) page.web.getView()).getLastLoadedUrl();
    }

    @Test
    public void dialogRecognitionAnswersTheText() throws Exception {
        page.exec("IFlytekSpeechRecognitionPlugin", "SpeechRecognition", "[{\"UIType\":\"IFlyUI\"}]");
        // Recognition is asynchronous, so no answer exists until the recognizer reports.
        assertTrue(page.answers.isEmpty());
        // The manager's own private dialog is read by reflection, so the check is about that
        // dialog and not any other one on screen.
        java.lang.reflect.Field shown = IFlytekSpeechManager.class.getDeclaredField("dialog");
        shown.setAccessible(true);
        Dialog listening = (Dialog) shown.get(IFlytekSpeechManager.getInstance()); // other screens may show dialogs too
        assertTrue(listening.isShowing());

        Bundle results = new Bundle();
        // There are two candidates, and only the first, "明天开会", is expected in both the answer and
        // the getWord call.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("明天开会", "明天")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("明天开会", page.answer(0).getStrMessage());
        assertEquals("javascript:getWord(\"明天开会\")", lastJs());
        // The dialog is dismissed through a message posted to the main looper, so it is hidden
        // only after the looper idles.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(listening.isShowing());
    }

    @Test
    public void recognitionErrorGoesToThePage() throws Exception {
        page.exec("IFlytekSpeechRecognitionPlugin", "SpeechRecognition", "[{\"UIType\":\"IFlySDK\"}]");
        // "IFlySDK" starts recognition without the dialog. The code of ERROR_NO_MATCH (7) is
        // appended to the text passed to getWordError.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer(0).getStatus());
        assertEquals("javascript:getWordError(\"语音识别错误:7\")", lastJs());
    }

    @Test
    public void refusedMicrophoneIsAnError() throws Exception {
        // PluginPage granted every permission first, so denying RECORD_AUDIO here forces the
        // plugin to ask.
        shadowOf(page.main.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        page.exec("IFlytekSpeechRecognitionPlugin", "SpeechRecognition", "[{\"UIType\":\"IFlySDK\"}]");
        // The permission library asks through a fragment added to the main screen, so the refusal
        // is delivered to that fragment as the system would deliver it.
        for (android.app.Fragment f : page.main.getFragmentManager().getFragments())
            if (f instanceof SoulPermission.RequestFragment)
                f.onRequestPermissionsResult(2048, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.answer(0).getStatus());
    }
}
