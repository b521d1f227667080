/*
 * Drives WPSPlugin through Bench, which starts the app and serves files from a local HTTP server.
 * Bench records each POST as its path, a newline and its body. Bench.call returns a list that
 * fills with answers written as "STATUS message", where "OK+" marks a kept callback. Each test
 * first checks the intents the plugin starts. It then plays the other side: it builds the started
 * screens and clicks their buttons, or sends the office app's broadcasts, and waits with
 * Bench.until for answers, uploads and toasts. setUp clears static leftovers from earlier classes,
 * and tearDown stops Bench.
 */
package xsf.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.kinggrid.demo.DocumentActivity;
import com.kinggrid.demo.iapp.IAppLocalRevisionActivity;
import com.ue.box.Bench;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.pdf.PDfViewerActivity;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xsf.util.wps.agent.AgentMessageService;
import xsf.util.wps.client.MOfficeClientService;

/** WPSPlugin actions as the page calls them; the office app's intent and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WPSPluginTest {

    @org.junit.Before
    public void setUp() {
        // progressDialog is static, so an earlier test's screen could still hold a dialog the
        // plugin would reuse.
        WPSPlugin.progressDialog = null; // a screen of an earlier test class may still hold it
        com.ue.celap.MainShellTest.closeScreens(); // and earlier pages would answer the screens' events too
    }

    @After
    public void tearDown() {
        Bench.stop();
    }

    /** The page's single argument: its JSON object as a string. */
    private static String arg(String json) throws Exception {
        // For example, "{saveUrl:'x'}" becomes ["{\"saveUrl\":\"x\"}"]: parsing with JSONObject
        // first turns the loose single-quoted form into strict JSON.
        return new JSONArray().put(new JSONObject(json).toString()).toString();
    }

    private static Intent started(DroidGapActivity page) throws Exception {
        // Activities start after downloads finish off the test thread, so this polls until one
        // appears; a one-element array lets the lambda store it.
        Intent[] next = new Intent[1];
        Bench.until(() -> (next[0] = Shadows.shadowOf(page).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void pageActionsDownloadOpenUploadAndHandOver() throws Exception {
        String base = Bench.serve();
        Bench.files.put("/f/photo.png", new byte[]{1, 2, 3});
        Bench.files.put("/f/report.pdf", "%PDF-1.4 report".getBytes());
        // The empty loop drains the activities started at launch, so started() later sees only the
        // plugin's.
        DroidGapActivity page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        CordovaPlugin wps = Bench.plugin(page, "WPSPlugin");
        // Downloads land in the temp directory's file/ folder, and later steps read files from
        // there by name.
        String dir = ASFApplicationN.getTempDir() + "file/";

        // open: an image goes to the viewer app
        List<String> open = Bench.call(wps, "open", new JSONArray().put(base + "/f/photo.png").put("photo.png").toString());
        Intent view = started(page);
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/file/photo.png"));
        Bench.until(() -> open.size() == 1);
        // One answer, with status OK and message OK.
        assertEquals("[OK OK]", open.toString());

        // open: an office document goes to the office app read-only, without revision
        Bench.files.put("/f/memo.doc", "memo".getBytes());
        Bench.call(wps, "open", new JSONArray().put(base + "/f/memo.doc").put("memo.doc").toString());
        Intent office = started(page);
        // For a .doc, open starts the office app read-only; EnterReviseMode falls back to true
        // when the extra is missing, so false proves it was set.
        assertEquals("ReadOnly", office.getStringExtra("OpenMode"));
        assertFalse(office.getBooleanExtra("EnterReviseMode", true));

        // upload: the file goes to saveUrl, the page gets the answer
        List<String> up = Bench.call(wps, "upload", arg("{saveUrl:'" + base + "/save',filePath:'" + dir + "photo.png'}"));
        Bench.until(() -> up.size() == 1);
        assertTrue(up.get(0), up.get(0).startsWith("OK {\"action\":\"upload\",\"result\":\"success\""));
        // The first POST in this test is the upload: path /save, with a multipart part named
        // photo.png.
        assertTrue(Bench.posts.get(0).startsWith("/save\n") && Bench.posts.get(0).contains("filename=\"photo.png\""));

        // openFile: a downloaded file by name, through the app's file provider
        Bench.call(wps, "openFile", arg("{fileName:'photo.png'}"));
        // openFile looks the name up in the download folder, and the type comes from the .png
        // extension.
        assertEquals("image/png", started(page).getType());

        // PDFViewer: fetched and shown in the PDF viewer screen
        List<String> pdf = Bench.call(wps, "PDFViewer", arg("{downUrl:'" + base + "/f/report.pdf',fileName:'report.pdf'}"));
        Intent viewer = started(page);
        assertEquals(PDfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(dir + "report.pdf", viewer.getStringExtra("filePath"));
        assertEquals("report.pdf", viewer.getStringExtra("title"));
        Bench.until(() -> pdf.size() == 1);
        assertEquals("[OK OK]", pdf.toString());
    }

    @Test
    public void handWriteScreensSaveToTheServerAndAnswerThePage() throws Exception {
        String base = Bench.serve();
        Bench.files.put("/f/report.pdf", "%PDF-1.4 report".getBytes());
        Bench.files.put("/f/op.data", "opinion data".getBytes());
        DroidGapActivity page = Bench.startApp();
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;
        CordovaPlugin wps = Bench.plugin(page, "WPSPlugin");

        // PDFHandWrite: the fetched file opens in the document screen; its save goes to saveUrl, its send to the page
        List<String> hand = Bench.call(wps, "PDFHandWrite", arg("{downUrl:'" + base + "/f/report.pdf',saveUrl:'" + base
                + "/save',fileName:'report.pdf',userName:'张三',pnid:'p1',fileId:'f1',canEdit:true}"));
        Intent doc = started(page);
        assertEquals(ASFApplicationN.getTempDir() + "file/ToDo_p1_f1_.pdf", doc.getStringExtra("filePath"));
        Activity screen = Robolectric.buildActivity(DocumentActivity.class, doc).setup().get();
        // The 保存 button posts the open document to saveUrl; 发送 answers the page.
        click(screen, "保存");
        Bench.until(() -> Bench.posts.size() == 1);
        assertTrue(Bench.posts.get(0).startsWith("/save\n") && Bench.posts.get(0).contains("%PDF-1.4 report"));
        click(screen, "发送");
        Bench.until(() -> hand.size() == 2);
        // The first answer keeps the callback ("OK+ common"), so the send answer can follow on the
        // same call.
        assertEquals("[OK+ common, OK send]", hand.toString());
        // The idle lets the plugin's tap guard end before the next call.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // PDFHandWrite's tap guard ends

        // opinionDownload: the revision screen's save uploads its image, thumbnail and data files
        Bench.call(wps, "opinionDownload", arg("{downUrl:'" + base + "/f/op.data',saveUrl:'" + base + "/opinion',deleteUrl:''}"));
        Intent rev = started(page);
        click(Robolectric.buildActivity(IAppLocalRevisionActivity.class, rev).setup().get(), "保存");
        Bench.until(() -> Bench.posts.size() == 2);
        String sent = Bench.posts.get(1);
        // Splitting on "filename=" gives four pieces, so the POST has exactly three file parts:
        // image, thumbnail and data.
        assertEquals(4, sent.split("filename=").length);
        for (String f : new String[]{"imagePath", "thumbnailPath", "dataPath"})
            assertTrue(sent.contains("filename=\"" + new File(rev.getStringExtra(f)).getName() + "\""));
        assertTrue(sent.startsWith("/opinion\n") && sent.contains("opinion data"));
    }

    /**
     * Clicks the first view in the screen whose text matches; get(0) throws if no such view
     * exists.
     */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void officeAppSavesClosesAndBindsItsAgent() throws Exception {
        String base = Bench.serve();
        Bench.files.put("/f/plan.docx", "draft".getBytes());
        DroidGapActivity page = Bench.startApp();
        List<String> services = new java.util.ArrayList<>();
        // Drains the services started at launch, naming each by component class or, when it has no
        // component, by action.
        for (Intent s; (s = Shadows.shadowOf(page.getApplication()).getNextStartedService()) != null; )
            services.add(s.getComponent() == null ? s.getAction() : s.getComponent().getClassName());
        assertTrue(services.contains(AgentMessageService.class.getName()) && services.contains(MOfficeClientService.class.getName()));
        while (Shadows.shadowOf(page).getNextStartedActivity() != null) ;

        // downAndOpen: fetched, then handed to the office app in its third-party mode
        List<String> kept = Bench.call(Bench.plugin(page, "WPSPlugin"), "downAndOpen", arg("{downUrl:'" + base
                + "/f/plan.docx',saveUrl:'" + base + "/save',fileName:'plan.docx',openMode:'EditMode',uploadFile:true,keepCallback:true}"));
        Intent office = started(page);
        assertEquals(Intent.ACTION_VIEW, office.getAction());
        assertEquals("EditMode", office.getStringExtra("OpenMode"));
        // ThirdPackage is the app's own package, so the office app's broadcasts come back to this
        // app.
        assertEquals(page.getPackageName(), office.getStringExtra("ThirdPackage"));
        Bench.until(() -> kept.size() == 1);
        assertEquals("OK+ {\"action\":\"download\",\"result\":\"success\",\"message\":\"下载成功\"}", kept.get(0));
        // The test writes new content to SavePath, as the office app would on saving.
        String path = office.getStringExtra("SavePath");
        try (FileOutputStream o = new FileOutputStream(path)) {
            o.write("edited".getBytes());
        }

        // the office app saved: the page's kept callback gets the upload's answer
        page.sendBroadcast(new Intent("cn.norvavio.moffice.broadcast.AfterSaved").putExtra("CurrentPath", path));
        Bench.until(() -> kept.size() == 2);
        assertTrue(kept.get(1), kept.get(1).startsWith("OK {\"action\":\"upload\",\"result\":\"success\""));
        assertTrue(Bench.posts.get(0).startsWith("/save\n") && Bench.posts.get(0).contains("edited"));

        // its file-save broadcast: SaveReceiver sends SavePath to the stored upload address
        page.sendBroadcast(new Intent("cn.norvavio.moffice.file.save").putExtra("OpenFile", path)
                .putExtra("ThirdPackage", "office").putExtra("SavePath", path));
        // SaveReceiver's upload is shown only as a toast, then the POST count is checked: one from
        // AfterSaved plus this one.
        Bench.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, Bench.posts.size());

        // file closed: the page left deleteFile on, so the local copy goes
        page.sendBroadcast(new Intent("cn.norvavio.moffice.file.close").putExtra("CloseFile", path));
        // Deletion runs asynchronously, so the check polls until the file is gone.
        Bench.until(() -> !new File(path).exists());

        // the office app binds the agent and leaves: the lost connection is shown
        ServiceController<AgentMessageService> agent = Robolectric.buildService(AgentMessageService.class).create();
        agent.get().onBind(new Intent());
        agent.get().onUnbind(new Intent());
        Bench.until(() -> "agent connected: false".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noOfficeAppBadRequestsAndRepeatedTapsAreAnswered() throws Exception {
        String base = Bench.serve();
        Bench.files.put("/f/a.docx", "doc".getBytes());
        DroidGapActivity page = Bench.startApp();
        CordovaPlugin wps = Bench.plugin(page, "WPSPlugin");
        // checkActivities(true) makes starting an activity with no handler throw, as on a device,
        // so the no-app path runs.
        Shadows.shadowOf(page.getApplication()).checkActivities(true);

        List<String> open = Bench.call(wps, "downAndOpen", arg("{downUrl:'" + base + "/f/a.docx',fileName:'a.docx'}"));
        // The download still succeeds and is answered, while the toast says no app can open the
        // file.
        Bench.until(() -> "未安装可打开此文件的应用".equals(ShadowToast.getTextOfLatestToast()) && open.size() == 1);
        assertEquals("[OK 下载成功]", open.toString());
        // An immediate second downAndOpen is refused by the repeat-call guard: it answers "Invalid
        // action" and shows a toast.
        assertEquals("[ERROR Invalid action]", Bench.call(wps, "downAndOpen", arg("{downUrl:'" + base + "/f/a.docx',fileName:'a.docx'}")).toString());
        Bench.until(() -> "请勿连续调用插件".equals(ShadowToast.getTextOfLatestToast()));

        // Waits out the repeat-call guard so the next call is handled on its merits.
        Thread.sleep(2100);
        // Without downUrl the download is refused with an error JSON, even though keepCallback is
        // set.
        assertEquals("[ERROR {\"action\":\"download\",\"result\":\"error\",\"message\":\"无效下载路径\"}]",
                Bench.call(wps, "downAndOpen", arg("{fileName:'a.docx',keepCallback:true}")).toString());
        // This call sends no answer; the toast shows it was refused as a repeated tap.
        assertEquals("[]", Bench.call(wps, "PDFHandWrite", arg("{fileName:'a.pdf'}")).toString());
        Bench.until(() -> "请勿连续点击".equals(ShadowToast.getTextOfLatestToast()));
        // Waits out PDFHandWrite's own tap guard before calling it again.
        Thread.sleep(1100);
        assertEquals("[ERROR 文件格式错误]", Bench.call(wps, "PDFHandWrite",
                arg("{downUrl:'" + base + "/f/a.pdf',fileName:'a.pdf',userName:'a.pdf'}")).toString());

        // upload without saveUrl is refused at once with the invalid-save-path error.
        assertEquals("[ERROR 无效保存路径]", Bench.call(wps, "upload", arg("{filePath:'/x/a.docx'}")).toString());
    }
}
