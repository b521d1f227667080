/*
 * Calls each IActionPlugins sub-type the way the web page does and checks the answers and side
 * effects under Robolectric. setUp builds the Cordova activity, reads the plugin through
 * CordovaActivity's private appView field and starts one local HttpServer. GET requests are
 * answered from files by path; every POST is recorded in ocrPosts and answered with ocrAnswer, and
 * WebIDCard.SERVER_URL points at this server. exec() turns each PluginResult into "OK msg" or
 * "ERROR msg" in answers, and answer() and until() pump the main looper until something arrives.
 * Static switches on Feature, Build.BRAND and the websocket singleton are changed by tests and
 * reset in tearDown.
 */
package xsf.cordova.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.IFlytek.card.WebIDCard;
import com.sun.net.httpserver.HttpServer;
import com.rensatia.service.ForegroundService;
import com.rensatia.websocket.WebSocketUtils;
import com.ue.box.PageBridge;
import com.ue.box.Start;
import com.ue.box.activity.SplashActivity;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.celap.DroidGapActivity;
import com.ue.oa.config.Feature;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** IActionPlugins' types as the page calls them, cordova.exec(.., "IActionPlugins", "execute", [type, {params}]). */
@RunWith(RobolectricTestRunner.class)
public class IActionPluginsTest {
    /**
     * The broadcast action carrying the badge count; lastBadge() reads its notificationNum extra.
     */
    private static final String BADGE = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
    private DroidGapActivity main;
    private CordovaPlugin plugin;
    private HttpServer server;
    /** GET answers by path; POST bodies (the OCR calls) and the OCR service's answer. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every POST body, in arrival order; assertCard expects exactly one per recognition.
     */
    private final List<String> ocrPosts = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server's handler thread reads it while the test thread sets it per
     * test.
     */
    private volatile String ocrAnswer = "{}";
    /**
     * Filled by the exec callback and polled by answer(); a concurrent list because the callback
     * may run on a different thread from the polling loop.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Build.BRAND as it was before any test changes it, captured per test instance so tearDown can
     * put it back.
     */
    private final String brand = Build.BRAND;

    /** The app as configured for the websocket push (Feature.WEBSOCKET_PUSH_ENABLE in its config). */
    public static class PushApp extends BoxApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate() so the application's own startup already sees the push
            // switch on.
            Feature.WEBSOCKET_PUSH_ENABLE = true;
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built; tests that need a refusal deny single permissions
        // afterwards.
        Start.grantPermissions();
        main = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        Start.settle();
        // appView is a private field of CordovaActivity, so reflection is used to reach the plugin
        // manager and the registered IActionPlugins instance.
        Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        plugin = ((CordovaWebView) f.get(main)).getPluginManager().getPlugin("IActionPlugins");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = files.get(ex.getRequestURI().getPath());
            // Any POST, whatever its path, is taken as the OCR request: its body is recorded and
            // the reply is ocrAnswer, overriding any file at that path.
            if ("POST".equals(ex.getRequestMethod())) {
                ocrPosts.add(new String(read(ex.getRequestBody()), UTF_8));
                out = ocrAnswer.getBytes(UTF_8);
            }
            // An unknown GET path gets 404 with length -1, which tells HttpServer that no body
            // follows.
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Points the OCR client at this server's /ocr, so recognition requests land in the handler
        // above.
        WebIDCard.SERVER_URL = url("/ocr");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Static state is reset so later tests start from the default switches and no websocket
        // from the push test stays open.
        WebIDCard.SERVER_URL = "";
        Feature.WEBSOCKET_PUSH_ENABLE = false;
        Feature.WEBSOCKET_PUSH_ADDRESS = "";
        Feature.FACTORY_PUSH_HW = false;
        Feature.FEATURE_STOP_ACTION = 1;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        WebSocketUtils.INSTANCE.release();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the type as the page does and lets the app settle; the answers arrive in {@link #answers} as "OK msg" / "ERROR msg". */
    private List<String> exec(String type, String params) throws Exception {
        // Cleared first so the list holds only this call's answers. The same list object is
        // returned, so answers that arrive after settle still show up in it.
        answers.clear();
        // String messages go through getStrMessage because Cordova's getMessage returns them
        // JSON-quoted; other types use getMessage as is.
        PageBridge.of(plugin.webView).exec("IActionPlugins", "execute", "[\"" + type + "\"," + params + "]", r -> answers.add(
                (r.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                        + (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage())));
        Start.settle();
        return answers;
    }

    /** The first answer, waiting for the app's workers and the servers. */
    private String answer() throws Exception {
        until(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /**
     * Tries up to 300 times, each advancing the main looper by 200 ms of fake time and sleeping 30
     * ms of real time, about 9 s of wall clock before fail().
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) return;
            Thread.sleep(30);
        }
        fail("condition not reached");
    }

    /**
     * Reads the stream to its end in chunks of up to 8192 bytes.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * A black RGB PNG of the given size, encoded with the JVM's ImageIO because the tests run on
     * the desktop JVM.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, two digits per byte, so 16 digest bytes give 32
     * characters.
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Takes the next started activity from the shadow's queue, so each call consumes one intent.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void downloadPhotoStoresTheImageInTheGallery() throws Exception {
        byte[] image = png(40, 30);
        files.put("/img/seal.png", image);
        // "OK OK" comes back at once, while the toast and the saved file appear later, hence the
        // until() that follows.
        assertEquals("OK OK", exec("downloadPhoto", "{\"url\":\"" + url("/img/seal.png") + "\"}").get(0));
        until(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved name has a prefix before _seal.png, so only the suffix is checked; the bytes
        // must equal the served PNG exactly.
        assertTrue(saved[0].getName().endsWith("_seal.png"));
        assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void downloadFileAnswersTheLocalPath() throws Exception {
        files.put("/doc/a.pdf", "%PDF-1.4 body".getBytes(UTF_8));
        exec("downloadFile", "{\"url\":\"" + url("/doc/a.pdf") + "\",\"title\":\"公文.pdf\"}");
        // The title becomes the file name under the temp dir's file folder, and the answer is that
        // full local path.
        String path = ASFApplicationN.getTempDir() + "file/公文.pdf";
        assertEquals("OK " + path, answer());
        assertEquals("%PDF-1.4 body", new String(Files.readAllBytes(new File(path).toPath()), UTF_8));
    }

    @Test
    public void downloadFileRefusesAPathOutsideItsFolderAndAFailedDownload() throws Exception {
        files.put("/doc/a.pdf", "x".getBytes(UTF_8));
        // A title with .. would leave the file folder, so the answer is the plugin's download
        // error and nothing is written into the work dir.
        exec("downloadFile", "{\"url\":\"" + url("/doc/a.pdf") + "\",\"title\":\"../../escape.pdf\"}");
        assertEquals("ERROR 下载失败", answer());
        assertFalse(new File(ASFApplicationN.getWorkDir() + "escape.pdf").exists());

        // A 404 from the server gives the same error, and no partial m.pdf is left behind.
        exec("downloadFile", "{\"url\":\"" + url("/doc/missing.pdf") + "\",\"title\":\"m.pdf\"}");
        assertEquals("ERROR 下载失败", answer());
        assertFalse(new File(ASFApplicationN.getTempDir() + "file/m.pdf").exists());
    }

    @Test
    public void savePhoneNumberOpensTheNewContactForm() throws Exception {
        // Comparing the whole list's toString() checks that exactly one answer came back.
        assertEquals("[OK OK]", exec("savePhoneNumber", "{\"phoneNumber\":\"13800000000\",\"name\":\"张三\",\"type\":\"0\"}").toString());
        Intent form = nextStarted();
        assertEquals(Intent.ACTION_INSERT, form.getAction());
        assertEquals("13800000000", form.getStringExtra("phone"));
        assertEquals("张三", form.getStringExtra("name"));
    }

    @Test
    public void savePhoneNumberAddsToAnExistingContactAndRefusesNoNumber() throws Exception {
        // type "1" opens the insert-or-edit contact form instead of the new-contact form of type
        // "0".
        exec("savePhoneNumber", "{\"phoneNumber\":\"13800000000\",\"name\":\"张三\",\"type\":\"1\"}");
        Intent form = nextStarted();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, form.getAction());
        assertEquals("vnd.android.cursor.item/contact", form.getType());

        // Without phoneNumber the call is refused with the plugin's empty-number message.
        assertEquals("ERROR 号码为空", exec("savePhoneNumber", "{\"name\":\"张三\"}").get(0));
    }

    @Test
    public void callPhoneCallsOrOpensTheDialer() throws Exception {
        // callType "0" places the call directly with ACTION_CALL, while "1" opens the dialer with
        // ACTION_DIAL; both use a tel: URI.
        assertEquals("[OK OK]", exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"0\"}").toString());
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        assertEquals("[OK OK]", exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"1\"}").toString());
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void callPhoneRefusedByTheUserIsAnError() throws Exception {
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        // With CALL_PHONE denied the plugin asks for it and gives no answer yet, so the list is
        // empty.
        assertEquals("[]", exec("callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"0\"}").toString());
        // Robolectric shows no permission dialog, so every fragment on the activity is handed the
        // denial with request code 2048, and the one that asked should answer with an error.
        for (android.app.Fragment asking : main.getFragmentManager().getFragments()) {
            asking.onRequestPermissionsResult(2048, new String[]{android.Manifest.permission.CALL_PHONE},
                    new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        }
        assertEquals("ERROR 权限获取失败", answer());
    }

    @Test
    public void openAppLaunchesTheInstalledAppOrOpensTheDownloadPage() throws Exception {
        // A package the test environment resolves launches SplashActivity. The unknown package
        // below falls back to a VIEW intent with an https URI, even though appDownUrl is empty.
        assertEquals("[OK OK]", exec("openApp", "{\"appUrl\":\"com.ue.box\",\"appDownUrl\":\"\"}").toString());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        exec("openApp", "{\"appUrl\":\"cn.not.installed\",\"appDownUrl\":\"\"}");
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());
    }

    @Test
    public void encryptAnswersTheMd5() throws Exception {
        // Without proName the answer is the plain MD5 of the key's UTF-8 bytes.
        assertEquals("OK " + md5("公文-42"), exec("encrypt", "{\"encryptKey\":\"公文-42\"}").get(0));
    }

    @Test
    public void encryptSaltsForItsProjectAndRefusesAnEmptyKey() throws Exception {
        // For proName YQFKCX the key is suffixed with YOUR_MD5_SALT before hashing; an empty
        // encryptKey is refused.
        assertEquals("OK " + md5("k1YOUR_MD5_SALT"), exec("encrypt", "{\"proName\":\"YQFKCX\",\"encryptKey\":\"k1\"}").get(0));
        assertEquals("ERROR encryptKey不能为空", exec("encrypt", "{\"encryptKey\":\"\"}").get(0));
    }

    /** The OCR service answers the recognised card as Base64 JSON. */
    private void ocrRecognises(String name, String id) {
        // A recognised card with three regions, Name, Gender and ID, each holding one text block
        // value; Gender is fixed so assertCard can check it.
        String card = "{\"object_list\":[{\"region_list\":["
                + "{\"type\":\"Name\",\"text_block_list\":[{\"value\":\"" + name + "\"}]},"
                + "{\"type\":\"Gender\",\"text_block_list\":[{\"value\":\"男\"}]},"
                + "{\"type\":\"ID\",\"text_block_list\":[{\"value\":\"" + id + "\"}]}]}]}";
        // The card JSON is Base64-encoded and wrapped in payload.result.text, the shape the OCR
        // reply is read from.
        ocrAnswer = "{\"payload\":{\"result\":{\"text\":\"" + Base64.getEncoder().encodeToString(card.getBytes(UTF_8)) + "\"}}}";
    }

    /**
     * Checks the answer is OK plus a JSON object of the recognised fields, and that exactly one
     * non-empty image was posted to the OCR service.
     */
    private void assertCard(String answer, String name, String id) throws Exception {
        assertTrue(answer, answer.startsWith("OK "));
        JSONObject card = new JSONObject(answer.substring(3));
        assertEquals(name, card.getString("Name"));
        assertEquals("男", card.getString("Gender"));
        assertEquals(id, card.getString("ID"));
        assertEquals(1, ocrPosts.size());
        assertTrue(new JSONObject(ocrPosts.get(0)).getString("image").length() > 0);
    }

    @Test
    public void getIdentityCardMsgFromTheCameraAnswersTheRecognisedCard() throws Exception {
        ocrRecognises("张三", "110101199003070000");
        // Nothing is answered until the camera result comes back.
        assertTrue(exec("getIdentityCardMsg", "{\"type\":\"1\",\"quality\":\"0\"}").isEmpty());
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 1600x1000 image to the file the capture intent names under external
        // storage, then delivers RESULT_OK.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        Files.write(photo.toPath(), png(1600, 1000));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertCard(answer(), "张三", "110101199003070000");
        // The camera photo is deleted once it has been recognised.
        assertFalse(photo.exists());
    }

    /** Also below Android 8, where the recognised text is decoded without java.util.Base64; quality "1" answers the picked image itself. */
    @Test
    public void getIdentityCardMsgFromTheGalleryAnswersTheRecognisedCard() throws Exception {
        ocrRecognises("李四", "310101198001010000");
        exec("getIdentityCardMsg", "{\"type\":\"0\",\"quality\":\"0\"}");
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(main.getFilesDir(), "card.png");
        Files.write(picked.toPath(), png(900, 600));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 25 (N_MR1) for this pick so the decoding path below Android 8
        // runs; the finally block restores the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try { // the result as Android 7.1 hands it to the screen
            // The gallery result is handed straight to the activity's onActivityResult, with the
            // request code the plugin used and the picked file as data.
            ReflectionHelpers.callInstanceMethod(main, "onActivityResult", ClassParameter.from(int.class, gallery.requestCode),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picked))));
            assertCard(answer(), "李四", "310101198001010000");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A file picked from the gallery is kept, unlike the camera photo.
        assertTrue(picked.exists());

        // quality "1" skips recognition: the answer is a JSON array whose first entry's
        // originalPath is the picked file, and ocrPosts stays at the one earlier post.
        exec("getIdentityCardMsg", "{\"type\":\"0\",\"quality\":\"1\"}");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        String raw = answer();
        assertTrue(raw, raw.startsWith("OK ["));
        assertEquals(picked.getPath(), new org.json.JSONArray(raw.substring(3)).getJSONObject(0).getString("originalPath"));
        assertEquals(1, ocrPosts.size());
    }

    /** Without storage, or without the camera alone, the page is refused and both are asked for. */
    @Test
    public void missingStorageOrCameraIsAskedForAndRefused() throws Exception {
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, downloadPhoto is refused at once with the plugin's permission
        // message.
        assertEquals("[ERROR 没有权限]", exec("downloadPhoto", "{\"url\":\"" + url("/img/seal.png") + "\"}").toString());
        // Everything is granted again, so only CAMERA is missing for the second call; the
        // permission request that follows still lists CAMERA second.
        Start.grantPermissions();
        shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        assertEquals("[ERROR 没有权限]", exec("getIdentityCardMsg", "{\"type\":\"1\",\"quality\":\"0\"}").toString());
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void getIdentityCardMsgCancelledOrUnrecognisedIsAnError() throws Exception {
        exec("getIdentityCardMsg", "{\"type\":\"0\",\"quality\":\"0\"}");
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick answers the plugin's cancel error and posts nothing to OCR.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR 取消", answer());

        // An OCR reply without a result makes the plugin answer its null-result error.
        ocrAnswer = "{\"payload\":{}}";
        exec("getIdentityCardMsg", "{\"type\":\"0\",\"quality\":\"0\"}");
        gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        File picked = new File(main.getFilesDir(), "blank.png");
        Files.write(picked.toPath(), png(300, 200));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("ERROR result null", answer());
    }

    @Test
    public void sendSmsOpensTheMessageForm() throws Exception {
        // The form is opened with an smsto: URI and the body in the sms_body extra; the answer is
        // the plugin's success message.
        assertEquals("OK 跳转成功", exec("sendSms", "{\"phone\":\"10086\",\"sms_body\":\"查询余额\"}").get(0));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("查询余额", sms.getStringExtra("sms_body"));
    }

    @Test
    public void setFeatureValueSetsTheSwitchByItsType() throws Exception {
        // Feature fields are set by name with a value of their own type, here an int and a
        // boolean; a field Feature does not have answers an error.
        assertEquals("OK OK", exec("setFeatureValue", "{\"field\":\"FEATURE_STOP_ACTION\",\"value\":2}").get(0));
        assertEquals(2, Feature.FEATURE_STOP_ACTION);
        assertEquals("OK OK", exec("setFeatureValue", "{\"field\":\"FACTORY_PUSH_HW\",\"value\":true}").get(0));
        assertTrue(Feature.FACTORY_PUSH_HW);
        assertTrue(exec("setFeatureValue", "{\"field\":\"NO_SUCH_SWITCH\",\"value\":1}").get(0).startsWith("ERROR "));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        File inner = new File(main.getCacheDir(), "page/a.js");
        File outer = new File(main.getExternalCacheDir(), "b.tmp");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[]{1});
        Files.write(outer.toPath(), new byte[]{2});
        // External storage is marked mounted so that the external cache folder is included in the
        // clearing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("OK OK", exec("clearCache", "{}").get(0));
        assertFalse(inner.exists());
        assertFalse(outer.exists());
    }

    @Test
    @Config(application = PushApp.class)
    public void websocketPushNotifiesRaisesTheBadgeAndStopClearsIt() throws Exception {
        // Counted down when the server side sees the client close the socket or the connection
        // fail.
        CountDownLatch released = new CountDownLatch(1);
        MockWebServer ws = new MockWebServer();
        ws.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                // Sends one message as soon as the socket opens; its content becomes the
                // notification text that pushed() looks for.
                socket.send("{\"content\":\"您有一条新的待办\"}");
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Returns the close and releases the latch, which shows that stopWSpush closed the
                // socket.
                socket.close(1000, null);
                released.countDown();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                released.countDown();
            }
        }));
        ws.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Build.BRAND is overridden for this test and restored in tearDown; the badge
            // broadcasts checked below are sent while it is set.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
            Feature.WEBSOCKET_PUSH_ADDRESS = "ws://127.0.0.1:" + ws.getPort() + "/push/";
            assertEquals("OK OK", exec("startWSpush", "{\"userId\":\"u1\",\"token\":\"t1\"}").get(0));
            // The client connects to the configured address with the userId appended to the path
            // and the token as a query parameter.
            assertEquals("/push/u1?token=t1", ws.takeRequest(10, TimeUnit.SECONDS).getPath());
            Intent started = startedForegroundService();
            assertNotNull(started);
            // Robolectric only records the start request, so the service is built and started by
            // hand from that intent to check its foreground notification.
            Service service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
            assertNotNull(shadowOf(service).getLastForegroundNotification());

            NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // The push notification is posted after the message arrives, so the test polls until
            // it appears.
            until(() -> pushed(manager) != null);
            Notification note = pushed(manager);
            assertEquals(SplashActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
            // One pushed message raises the badge to 1.
            assertEquals(1, lastBadge());

            assertEquals("OK OK", exec("stopWSpush", "{}").get(0));
            // Stopping the push stops ForegroundService, closes the socket and sends a badge of 0.
            assertEquals(ForegroundService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            assertTrue(released.await(10, TimeUnit.SECONDS));
            assertEquals(0, lastBadge());
        } finally {
            ws.shutdown();
        }
    }

    /** The push notification (not the foreground service's) for the pushed message. */
    private static Notification pushed(NotificationManager manager) {
        // Matched by its text, so the foreground service's own notification is skipped.
        for (Notification n : shadowOf(manager).getAllNotifications())
            if ("您有一条新的待办".equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        return null;
    }

    private static Intent startedForegroundService() {
        // Drains the started-service queue until ForegroundService is found; any other intents are
        // consumed and skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (ForegroundService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private int lastBadge() {
        // Searched from the newest broadcast back, so the latest badge value is the one returned;
        // -1 if there is none or it has no notificationNum.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (BADGE.equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("notificationNum", -1);
        return -1;
    }

    @Test
    public void pushServiceIsLeftToTheVendorPushOnHuawei() throws Exception {
        // With FACTORY_PUSH_HW on under this brand, start and stop give no answer and no
        // foreground service is started.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "huawei");
        Feature.FACTORY_PUSH_HW = true;
        assertTrue(exec("startPushService", "{\"userId\":\"u1\",\"token\":\"t1\"}").isEmpty());
        assertTrue(exec("stopPushService", "{}").isEmpty());
        assertEquals(null, startedForegroundService());
    }
}
