/*
 * Exercises the app's HTTP helpers against a JDK HttpServer on a free loopback port. The server
 * records every request in arrival order, so each check can read the last one a helper sent. The
 * first test covers plain GET, form POST, JSON POST, multipart upload with a progress callback,
 * and a download resumed from a saved offset. Later tests cover failures with the server stopped
 * or the network gone, downloads cut off mid-body, and the asset JSON readers. Broken downloads
 * come from serveFile, a raw socket server that sends half a body and resets the connection when
 * no Range header arrives.
 */
package com.ue.oa.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.ue.asf.task.Result;
import com.ue.box.app.BoxApplication;
import com.ue.box.R;
import com.ue.oa.config.Feature;
import com.ue.oa.user.dao.FilesDAOImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** The HTTP helpers against a local server: requests, multipart upload with progress, resumed download. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private HttpServer server;
    private String base;
    /** Each request as "METHOD path content-type" and its body on the next line. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real one below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + "\n" + read(ex.getRequestBody()));
            // Every path except /ping echoes itself as the message, so getMessage tells which path
            // a helper hit.
            byte[] out = (path.equals("/ping") ? "pong" : "{\"result\":true,\"message\":\"" + path + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the response goes out with a fixed Content-Length.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The flag is static and the first test turns it on; resetting it keeps it from leaking
        // into other tests.
        Feature.FEATURE_BREAKPOINT_CONTINUATION = false;
    }

    @Test
    public void requestsUploadAndResumedDownload() throws Exception {
        assertEquals("pong", HttpUtilEx.getContent(ctx, base + "/ping"));

        Map<String, String> form = new HashMap<>();
        form.put("name", "张 三");
        // The non-ASCII value and the space are checked after URL decoding, which turns the
        // encoded form body back into its text.
        assertEquals("/form", HttpUtilEx.doPostResult(ctx, true, base + "/form", form).getMessage());
        assertTrue(last().startsWith("POST /form application/x-www-form-urlencoded"));
        assertTrue(URLDecoder.decode(last(), "UTF-8").endsWith("\nname=张 三"));

        // submit wraps the JSON string as the value of a single __DATA field.
        assertTrue(HttpUtilEx.submit(ctx, base + "/submit", "{\"a\":1}", null));
        assertTrue(URLDecoder.decode(last(), "UTF-8").endsWith("\n__DATA={\"a\":1}"));

        HttpUtilEx.doPost(ctx, true, base + "/json", "{\"img\":\"QUJD\"}");
        // A JSON string is posted unchanged as the body, with application/json.
        assertEquals("POST /json application/json\n{\"img\":\"QUJD\"}", last());

        File note = new File(ctx.getCacheDir(), "note.txt");
        try (FileOutputStream o = new FileOutputStream(note)) {
            o.write("hello upload".getBytes(StandardCharsets.UTF_8));
        }
        List<Integer> sent = new CopyOnWriteArrayList<>();
        // The callback receives percentages, and the last one must be 100.
        Result up = HttpClientEx.uploadFile(ctx, base + "/upload", new String[]{note.getPath()}, null, (p, client) -> sent.add(p));
        assertTrue(up.getResult());
        assertTrue(last().contains("name=\"file\"; filename=\"note.txt\""));
        assertTrue(last().contains("hello upload"));
        assertEquals(100, (int) sent.get(sent.size() - 1));

        // A download broken off halfway keeps <path>.box and its offset; the next call asks for the rest.
        Feature.FEATURE_BREAKPOINT_CONTINUATION = true;
        // Seed 7 gives the same bytes on every run.
        byte[] data = new byte[40000];
        new Random(7).nextBytes(data);
        List<String> ranges = new CopyOnWriteArrayList<>();
        // Backlog 2 and the loop below serve exactly two connections: the cut first attempt and
        // the resumed second one.
        ServerSocket files = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                for (int i = 0; i < 2; i++) serveFile(files.accept(), data, ranges);
            } catch (Exception ignored) {
            }
        }).start();
        String url = "http://127.0.0.1:" + files.getLocalPort() + "/doc.pdf";
        File target = new File(ctx.getFilesDir(), "doc.pdf");
        File part = new File(target.getPath() + ".box");
        FilesDAOImpl dao = new FilesDAOImpl(ctx);
        List<Integer> progress = new CopyOnWriteArrayList<>();

        // The first call sends no Range, so serveFile sends 20000 of the 40000 bytes, waits, then
        // resets; downFile reports failure.
        assertFalse(new HttpClientEx().downFile(dao, url, target.getPath(), progress::add));
        assertTrue(part.exists() && !target.exists());
        // The DAO keeps, per URL, how many bytes were written before the cut. That count cannot
        // exceed the 20000 sent, and the test expects more than 1000 of them to have arrived.
        long kept = dao.getFile(url).getFinished();
        assertTrue(kept > 1000 && kept <= 20000);

        assertTrue(new HttpClientEx().downFile(dao, url, target.getPath(), progress::add));
        // The client asks from 1000 bytes before the kept offset. With kept 20000 the header is
        // bytes=19000-40000, and serveFile answers 206 with the 21000 bytes from 19000 on.
        assertEquals("bytes=" + (kept - 1000) + "-40000", ranges.get(0));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertFalse(part.exists());
        assertNull(dao.getFile(url));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        files.close();
    }

    /** Failures: a refused POST and upload are reported, a failed download leaves no file; offline nothing is sent. */
    @Test
    public void failuresAreReported() throws Exception {
        // With the server stopped, every later request to base fails to connect.
        server.stop(0);
        // On failure doPostResult returns null and shows the request_fail toast.
        assertNull(HttpUtilEx.doPostResult(ctx, true, base + "/form", new HashMap<>()));
        assertEquals(ctx.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());

        File note = new File(ctx.getCacheDir(), "a.txt");
        note.createNewFile();
        Result up = HttpClientEx.uploadFile(ctx, base + "/upload", new String[]{note.getPath()}, null, null);
        assertFalse(up.getResult());
        assertEquals("文件上传失败，请检查网络后重新发送", up.getMessage());

        File target = new File(ctx.getFilesDir(), "x.pdf");
        // A failed download must leave neither the target nor its .box part behind.
        assertFalse(EzwebClient.download(base + "/x.pdf", target.getPath()));
        assertFalse(target.exists() || new File(target.getPath() + ".box").exists());

        // With no active network the helper gives up before sending: it returns null and toasts
        // network_unavailable.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(HttpUtilEx.getContent(ctx, base + "/ping"));
        assertEquals(ctx.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** A broken-off download leaves no file to be taken as done; a resume from a small or ignored offset gets the whole file right. */
    @Test
    public void brokenAndResumedDownloadsLeaveRightFiles() throws Exception {
        // 3000 bytes seeded with 3; serveFile will send 1500 of them and reset.
        byte[] data = new byte[3000];
        new Random(3).nextBytes(data);
        // Backlog 1 and a single accept serve only the first attempt.
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                serveFile(cut.accept(), data, new CopyOnWriteArrayList<>());
            } catch (Exception ignored) {
            }
        }).start();
        // The work dir must exist, so that the failure comes from the cut and not from a missing
        // folder.
        new File(BoxApplication.getWorkDir()).mkdirs();
        assertFalse(new HttpClient().downloadFile("http://127.0.0.1:" + cut.getLocalPort() + "/cut.txt", "", "cut.txt"));
        assertFalse(new File(BoxApplication.getWorkDir() + "cut.txt").exists());
        cut.close();

        // the server ignores the Range and sends the whole file; no listener is given
        server.createContext("/whole.bin", ex -> {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        FilesDAOImpl dao = new FilesDAOImpl(ctx);
        // One offset lies near the start of the 3000 bytes and one lies past the middle.
        for (long kept : new long[]{500, 2500}) {
            FileInfo info = new FileInfo();
            // The query makes each URL its own DAO key; HttpServer matches contexts by path only,
            // so both reach /whole.bin.
            info.setUrl(base + "/whole.bin?" + kept);
            info.setLength(data.length);
            info.setFinished(kept);
            dao.insertFile(info);
            File target = new File(ctx.getFilesDir(), kept + ".bin");
            // The file must equal the data exactly, so appending the full 200 body after the kept
            // bytes would fail here; the listener is null.
            assertTrue(new HttpClientEx().downFile(dao, info.getUrl(), target.getPath(), null));
            assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        }
    }

    /** The asset JSON readers: material_main.json is an array, which the object readers refuse. */
    @Test
    public void assetJsonReaders() {
        // The test expects this reader to give an empty array for the asset.
        assertEquals(0, EzwebClient.getPDFGWMaterialMain(ctx).length());
        assertNull(EzwebClient.getFileJsonArray(ctx, "material_main.json"));
        assertNull(EzwebClient.getFileJsonObject(ctx, "material_main.json"));
        assertNull(EzwebClient.getJSONObject(ctx, "material_main.json", 1, 20));
    }

    private String last() {
        // Each check reads this right after the helper returns, so it relies on the request having
        // been recorded by then.
        return requests.get(requests.size() - 1);
    }

    /** Answers one file request: without a Range it sends half the bytes and resets the connection. */
    private static void serveFile(Socket s, byte[] data, List<String> ranges) throws Exception {
        // ISO-8859-1 maps each byte to one char, so header lines read without decoding errors.
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String range = null;
        // Reads header lines up to the blank line and keeps only the value after range:.
        for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine())
            if (l.toLowerCase().startsWith("range:")) range = l.substring(6).trim();
        // Takes the start number from bytes=N-...; for bytes=19000-40000 that is 19000, and
        // without a Range it is 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        OutputStream out = s.getOutputStream();
        // Content-Length always states the full remaining length, so in the cut case the client
        // expects more bytes than it gets.
        out.write(((range == null ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content") + "\r\nContent-Length: "
                + (data.length - from) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (range == null) {
            out.write(data, 0, data.length / 2);
            out.flush();
            // The pause gives the client time to read the half body before the reset.
            Thread.sleep(1000);
            // Linger on with timeout 0 makes close send a reset instead of a normal end, so the
            // client sees a broken connection rather than a short clean one.
            s.setSoLinger(true, 0);
        } else {
            // Recorded so the test can check the Range header the client sent.
            ranges.add(range);
            out.write(data, from, data.length - from);
            out.flush();
        }
        s.close();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Stops at end of stream; the body is decoded as UTF-8.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
