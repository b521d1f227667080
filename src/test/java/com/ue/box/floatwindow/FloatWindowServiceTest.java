package com.ue.box.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ue.box.Bench;
import com.ue.box.R;
import com.ue.box.mmkv.MmkvUtil;
import com.ue.celap.DroidGapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSettings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The page starts FloatWindowService; its float window opens UploadActivity on the MmkvUtil queue, which it sends. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @After
    public void tearDown() {
        Bench.stop();
    }

    /**
     * Builds a task with one file whose state is false, so it counts as still to send; path may
     * name a file that does not exist.
     */
    private static DianjuTodoModel todo(String id, String title, String path, String uploadUrl) {
        DianjuFileModel file = new DianjuFileModel();
        file.setPath(path);
        file.setUploadUrl(uploadUrl);
        file.setState(false);
        DianjuTodoModel todo = new DianjuTodoModel();
        todo.setId(id);
        todo.setTitle(title);
        todo.setAttList(Collections.singletonList(file));
        return todo;
    }

    private static List<String> ids(DianjuTodoListModel list) {
        List<String> ids = new ArrayList<>();
        for (DianjuTodoModel t : list.getList()) ids.add(t.getId());
        return ids;
    }

    @Test
    public void sampleQueueRunsAndFloatWindowListsThenSendsTheQueue() throws Exception {
        String base = Bench.serve();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        DroidGapActivity page = Bench.startApp();
        // The service class name goes in a JSON array string, the form in which the page passes
        // arguments.
        Bench.call(Bench.plugin(page, "XSFPlugin"), "startService", "[\"com.ue.box.floatwindow.FloatWindowService\"]");
        // The app may start other services first, so started-service intents are skipped until one
        // carries the service's class name as its action.
        Intent start;
        do start = Shadows.shadowOf(app).getNextStartedService();
        while (!FloatWindowService.class.getName().equals(start.getAction()));
        // The intent is limited to this app's package.
        assertEquals(app.getPackageName(), start.getPackage());
        // Robolectric does not run started services, so the service is built from the captured
        // intent.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class, start).create().get();
        // the sample task stored at create has its one file marked done: it goes straight to the complete list
        Bench.until(() -> ids(MmkvUtil.INSTANCE.getCompeleteTodo()).toString().equals("[id1234]"));
        // Once the sample has moved on, nothing is left to send.
        assertEquals("[]", ids(MmkvUtil.INSTANCE.getTodo()).toString());

        File att = new File(app.getFilesDir(), "att.doc");
        try (FileOutputStream o = new FileOutputStream(att)) {
            o.write("attachment one".getBytes());
        }
        DianjuTodoListModel queue = new DianjuTodoListModel();
        queue.getList().add(todo("t1", "公文一", att.getPath(), base + "/att"));
        // t2 points at a file that is never written, so its upload cannot happen.
        queue.getList().add(todo("t2", "公文二", new File(app.getFilesDir(), "gone.doc").getPath(), base + "/att"));
        MmkvUtil.INSTANCE.putTodo(queue);

        // performClick returns true only when a click listener ran; here that listener starts
        // UploadActivity.
        assertTrue(service.getFloatView().performClick());
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), open.getComponent().getClassName());
        RecyclerView list = Robolectric.buildActivity(UploadActivity.class, open).setup().get().findViewById(R.id.upload_list);
        // Both queued tasks are listed, in queue order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("公文一", ((TextView) list.getChildAt(0).findViewById(R.id.upload_title)).getText().toString());
        assertEquals("等待上传", ((TextView) list.getChildAt(0).findViewById(R.id.upload_state)).getText().toString());

        // The queue is read back from MmkvUtil and handed over before startUpload.
        service.setTodoUpload(MmkvUtil.INSTANCE.getTodo());
        service.startUpload();
        // Only t1's file is posted, because t2's file is missing; the recorded post starts with
        // the path "/att" and then holds the file contents.
        assertEquals(1, Bench.posts.size());
        assertTrue(Bench.posts.get(0).startsWith("/att\n") && Bench.posts.get(0).contains("attachment one"));
        assertEquals("[]", ids(MmkvUtil.INSTANCE.getTodo()).toString());
        // t1 joins the complete list after the sample, t2 goes to the failed list, and the to-do
        // list ends up empty.
        assertEquals("[id1234, t1]", ids(MmkvUtil.INSTANCE.getCompeleteTodo()).toString());
        assertEquals("[t2]", ids(MmkvUtil.INSTANCE.getFailTodo()).toString());
    }

    /** A queue stored before the service starts is kept (no sample over it) and sent after create has returned. */
    @Test
    public void storedQueueIsKeptAndSentOffTheMainThread() throws Exception {
        // The latch holds the server's reply until the test releases it, so the upload stays in
        // flight while create runs.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                // The five-second limit keeps a missed countDown from hanging the handler.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] ok = Bench.answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        // A cached pool runs each exchange on its own thread, so a held reply does not block the
        // server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            File att = new File(RuntimeEnvironment.getApplication().getFilesDir(), "att.doc");
            try (FileOutputStream o = new FileOutputStream(att)) {
                o.write("attachment one".getBytes());
            }
            DianjuTodoListModel queue = new DianjuTodoListModel();
            queue.getList().add(todo("t1", "公文一", att.getPath(), "http://127.0.0.1:" + server.getAddress().getPort() + "/att"));
            MmkvUtil.INSTANCE.putTodo(queue);

            // create is called without an intent, unlike in the first test.
            Robolectric.buildService(FloatWindowService.class).create();
            // While the reply is held, a send done inside create would block there; t1 still being
            // queued shows create returned first.
            assertEquals("[t1]", ids(MmkvUtil.INSTANCE.getTodo()).toString());
            release.countDown();
            // Once released, the upload completes on its own thread, and until waits for the
            // complete list to fill.
            Bench.until(() -> !MmkvUtil.INSTANCE.getCompeleteTodo().getList().isEmpty());
            assertEquals("[t1]", ids(MmkvUtil.INSTANCE.getCompeleteTodo()).toString());
        } finally {
            // stop(0) ends the server at once, whatever the test's outcome.
            server.stop(0);
        }
    }
}
