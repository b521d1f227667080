/*
 * Runs each data-sync client against an in-process HttpServer that stands in for the app and
 * update servers, checking its effects on the per-user database through DBManager. setUp points
 * SERVER_BASE_URL and UPDATA_BASE_URL at the server under /app/ and /update/, and tearDown
 * restores them, the icon url and the DBManager instance. The server thread records each request
 * in requests and answers with whatever the current reply function returns, so each test swaps
 * reply before starting a sync. Work started through syncManager or SplashActivity runs off the
 * test thread and is awaited with waitFor; run() drives a client on the test thread and collects
 * the results it publishes to observers.
 */
package com.ue.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.Start;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.db.DBManager;
import com.ue.datasync.dao.SyncSettingDAO;
import com.ue.datasync.entity.SyncResult;
import com.ue.datasync.sync.common.BaseDataSync;
import com.ue.datasync.sync.common.Constants;
import com.ue.datasync.sync.common.SyncService;
import com.ue.datasync.sync.database.DatabaseSyncClient;
import com.ue.datasync.sync.download.DataDownloadClient;
import com.ue.datasync.sync.retrieve.DataRetrieveClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** The data sync jobs against a local server playing the app's server, on the per-user database. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private static final String OK = "{\"result\":true,\"message\":\"ok\"}";
    private HttpServer server;
    /** Each request as "path?query decoded-body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread replaces it while the server thread reads it; the default
     * empty string produces a response with no body.
     */
    private volatile Function<String, String> reply = r -> "";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Original static urls, restored in tearDown since setUp and the retrieve test overwrite them.
     */
    private final String serverBase = ASFApplicationN.SERVER_BASE_URL, updateBase = ASFApplicationN.UPDATA_BASE_URL;
    private final String iconUrl = BoxApplication.USER_ICON_URL;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // The recorded form is path, optional raw query, a space, then the URL-decoded body,
            // so a task upload looks like "/app/action?appBaseAction=1&syncAction=upload
            // ID=task-1&...", which sent() matches by substring.
            String req = ex.getRequestURI().getPath() + (q == null ? "" : "?" + q) + " "
                    + URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
            requests.add(req);
            byte[] out = reply.apply(req).getBytes(StandardCharsets.UTF_8);
            // For HttpExchange a length of -1 means no response body, so an empty reply is sent
            // without one rather than as a zero-length fixed body.
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ASFApplicationN.SERVER_BASE_URL = base + "app/";
        ASFApplicationN.UPDATA_BASE_URL = base + "update/";
    }

    @After
    public void tearDown() {
        server.stop(0);
        ASFApplicationN.SERVER_BASE_URL = serverBase;
        ASFApplicationN.UPDATA_BASE_URL = updateBase;
        BoxApplication.USER_ICON_URL = iconUrl;
        // Drops the shared DBManager instance so the next test opens its database afresh.
        DBManager.destory();
    }

    /** The splash asks the server for a newer schema; its SQL blocks run oldest first and the version is kept. */
    @Test
    public void splashUpdatesTheDatabase() throws Exception {
        // The XML lists version 1.2 before 1.1, so a T_NOTE row read back shows the blocks ran
        // oldest first: the INSERT needs the table that 1.1 creates.
        reply = r -> r.startsWith("/update/database_version.json") ? "{\"databaseVersion\":\"1.2\"}"
                : r.startsWith("/update/database_update.xml") ? "<Root>"
                + "<Rows version=\"1.2\">INSERT INTO T_NOTE (ID, TITLE) VALUES ('n1', 'hello');</Rows>"
                + "<Rows version=\"1.1\">CREATE TABLE T_NOTE (ID VARCHAR(10) PRIMARY KEY, TITLE VARCHAR(50));</Rows></Root>" : "";
        Start.grantPermissions();
        Start.run(new Intent(Intent.ACTION_MAIN).setClassName("com.ue.box", "com.ue.box.activity.SplashActivity"), 1);

        waitFor(() -> new SyncSettingDAO(app).getDatabaseVersion() == 1.2f);
        assertEquals(1.2f, BoxApplication.databaseVersion, 0f);
        assertEquals("[n1|hello]", rows("SELECT ID, TITLE FROM T_NOTE").toString());
    }

    /** Queued tasks go up oldest first; the accepted one moves to history, the refused one is counted and stops the queue. */
    @Test
    public void uploadQueueSendsTasks() throws Exception {
        exec("INSERT INTO S_TASK (ID, USER_ID, DEVICE_ID, OPERATION, SYNC_INFO, SYNC_TIMES, CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                "task-1", "user", "dev", "UPDATE", "<Row>a</Row>", 0, "2026-12-01 08:00:00");
        exec("INSERT INTO S_TASK (ID, USER_ID, DEVICE_ID, OPERATION, SYNC_INFO, SYNC_TIMES, CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                "task-2", "user", "dev", "DELETE", "<Row>b</Row>", 0, "2026-12-01 09:00:00");
        exec("INSERT INTO S_TASK (ID, USER_ID, DEVICE_ID, OPERATION, SYNC_INFO, SYNC_TIMES, CREATE_TIME) VALUES (?,?,?,?,?,?,?)",
                "task-3", "user", "dev", "INSERT", "<Row>c</Row>", 0, "2026-12-01 10:00:00");
        // Only task-1's upload is accepted; other uploads are refused, and every other request
        // gets "0".
        reply = r -> r.contains("syncAction=upload") ? (r.contains("ID=task-1") ? OK
                : "{\"result\":false,\"message\":\"refused\"}") : "0";

        BoxApplication.syncManager.syncOfflineData();

        // task-2's SYNC_TIMES reaching 1 marks the refusal as handled, which is the last step this
        // run takes.
        waitFor(() -> rows("SELECT SYNC_TIMES FROM S_TASK WHERE ID = ?", "task-2").equals(listOf("1")));
        // Exactly two uploads: task-1 accepted, task-2 refused, and task-3 never sent because the
        // refusal stops the queue.
        assertEquals(2, sent("/app/action?appBaseAction=1&syncAction=upload "));
        // The uploaded SYNC_INFO wraps the stored row in a Root element.
        assertEquals(1, sent("syncAction=upload", "ID=task-1", "OPERATION=UPDATE", "SYNC_INFO=<Root><Row>a</Row></Root>"));
        assertEquals("[task-1|1]", rows("SELECT ID, STATUS FROM S_TASK_HISTORY").toString());
        // task-3 is still queued with a count of 0, showing it was never tried.
        assertEquals("[task-2|1, task-3|0]", rows("SELECT ID, SYNC_TIMES FROM S_TASK ORDER BY ID").toString());
    }

    /** The server's task XML is applied (upsert and delete) and each task is reported complete. */
    @Test
    public void downloadTasksAreApplied() throws Exception {
        exec("CREATE TABLE T_USER (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
        exec("INSERT INTO T_USER (ID, NAME) VALUES (?,?)", "u0", "Old");
        exec("INSERT INTO T_USER (ID, NAME) VALUES (?,?)", "u1", "Ann");
        reply = this::downloadServer;

        BoxApplication.syncManager.syncOfflineData();

        // Deleting u0 comes from task k2, the later of the two, so its absence marks the download
        // as applied.
        waitFor(() -> rows("SELECT ID FROM T_USER WHERE ID = 'u0'").isEmpty());
        assertEquals("[u1|Anne, u2|Bob]", rows("SELECT ID, NAME FROM T_USER ORDER BY ID").toString());
        // NUMS=2 matches the "2\n" count the server returned for getTaskCount.
        assertEquals(1, sent("downloadAction=getTasks", "NUMS=2"));
        assertEquals(1, sent("downloadAction=completeTasks", "TASKIDS=k1"));
        assertEquals(1, sent("downloadAction=completeTasks", "TASKIDS=k2"));
    }

    /** The server's JSON tables are upserted and its timestamp is kept for the next call. */
    @Test
    public void retrieveUpsertsTablesAndKeepsTimestamp() throws Exception {
        exec("CREATE TABLE T_DEPT (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
        exec("INSERT INTO T_DEPT (ID, NAME) VALUES (?,?)", "d1", "Old");
        // The ATTRIBUTES BASE_URL is expected to end up in USER_ICON_URL, and the d1 row must be
        // updated rather than duplicated.
        reply = r -> r.contains("syncAction=retrieve") ? "{\"TIMESTAMP\":\"2026-12-17 09:30:00\","
                + "\"ATTRIBUTES\":{\"BASE_URL\":\"http://127.0.0.1/icons/\"},"
                + "\"T_DEPT\":{\"PrimaryKey\":[\"ID\"],\"rows\":[{\"ID\":\"d1\",\"NAME\":\"Sales\"},{\"ID\":\"d2\",\"NAME\":\"Law\"}]}}" : "";

        BoxApplication.syncManager.retrieve();

        waitFor(() -> "2026-12-17 09:30:00".equals(new SyncSettingDAO(app).getLastSyncTime()));
        // With no stored sync time the first retrieve sends TIMESTAMP=0.
        assertEquals(1, sent("syncAction=retrieve", "TIMESTAMP=0"));
        assertEquals("[d1|Sales, d2|Law]", rows("SELECT ID, NAME FROM T_DEPT ORDER BY ID").toString());
        assertEquals("http://127.0.0.1/icons/", BoxApplication.USER_ICON_URL);
    }

    /** start() sets the repeating alarm; when it fires SyncService syncs the queue; stop() cancels it. */
    @Test
    public void alarmStartsSyncService() throws Exception {
        exec("INSERT INTO S_TASK (ID, USER_ID, OPERATION, SYNC_INFO, CREATE_TIME) VALUES (?,?,?,?,?)",
                "task-9", "user", "UPDATE", "<Row/>", "2026-12-01 08:00:00");
        reply = r -> r.contains("syncAction=upload") ? OK : "0";

        BoxApplication.syncManager.start();
        // The alarm the sync manager scheduled is read back from Robolectric's shadow
        // AlarmManager.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(Constants.TIME_SYNC_INTERVAL, alarm.interval);
        // Firing the alarm only records a service start, so the service is built and started by
        // hand below.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);

        waitFor(() -> rows("SELECT ID FROM S_TASK_HISTORY").equals(listOf("task-9")));
        BoxApplication.syncManager.stop();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** A schema block that fails is rolled back and stops the update at the last good version; older blocks are skipped. */
    @Test
    public void failedSchemaBlockStopsTheUpdate() throws Exception {
        // Starting at 1.0 means the 1.0 block is skipped, 1.1 is applied, and 1.2 fails on its
        // INSERT into a missing table.
        BoxApplication.databaseVersion = 1.0f;
        reply = r -> r.startsWith("/update/database_version.json") ? "{\"databaseVersion\":\"1.3\"}"
                : "<Root><Rows version=\"1.0\">CREATE TABLE T_OLD (ID INTEGER);</Rows>"
                + "<Rows version=\"1.1\">CREATE TABLE T_A (ID INTEGER);</Rows>"
                + "<Rows version=\"1.2\">CREATE TABLE T_B (ID INTEGER);\nINSERT INTO T_MISSING VALUES (1);</Rows>"
                + "<Rows version=\"1.3\">CREATE TABLE T_C (ID INTEGER);</Rows></Root>";

        List<SyncResult> results = run(new DatabaseSyncClient(app), 1);

        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        // The kept version stops at 1.1, the last block that succeeded.
        assertEquals(1.1f, new SyncSettingDAO(app).getDatabaseVersion(), 0f);
        // Only T_A exists: T_B from the failed block was rolled back and 1.3 was never run, while
        // 1.0 was skipped, so T_OLD was never created.
        assertEquals(listOf("T_A"), rows("SELECT name FROM sqlite_master WHERE name LIKE 'T\\_%' ESCAPE '\\'"));

        // A version reply that is not JSON must also give a single failed result.
        reply = r -> "not json";
        results = run(new DatabaseSyncClient(app), 1);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
    }

    /** A download task the server does not confirm is rolled back and stops the download; an empty task count does nothing. */
    @Test
    public void unconfirmedTaskIsRolledBack() throws Exception {
        exec("CREATE TABLE T_USER (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(20))");
        exec("INSERT INTO T_USER (ID, NAME) VALUES (?,?)", "u0", "Old");
        // Refusing k1's completion must undo its inserts and keep k2 from being applied or
        // reported.
        reply = r -> r.contains("TASKIDS=k1") ? "{\"result\":false,\"message\":\"no\"}" : downloadServer(r);

        List<SyncResult> results = run(new DataDownloadClient(app), 2);

        // u0 survives, so k2's delete never ran, and neither u1 nor u2 was kept.
        assertEquals("[u0|Old]", rows("SELECT ID, NAME FROM T_USER").toString());
        assertEquals(0, sent("TASKIDS=k2"));
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());

        // A task count of "0" yields a result whose message the assertion below checks.
        reply = r -> "0";
        results = run(new DataDownloadClient(app), 2);
        assertEquals("未发现下载任务", results.get(0).getMessage());
    }

    /** Retrieved rows for a table the device lacks, or a reply that is not JSON, fail the retrieve, and the timestamp is not moved on. */
    @Test
    public void failedRetrieveKeepsTimestamp() throws Exception {
        // The rows target T_NONE, a table the device does not have.
        reply = r -> "{\"TIMESTAMP\":\"2026-12-17 09:30:00\",\"T_NONE\":{\"PrimaryKey\":[\"ID\"],\"rows\":[{\"ID\":\"x\"}]}}";

        List<SyncResult> results = run(new DataRetrieveClient(app), 4);

        assertFalse(results.get(0).isSuccess());
        // The stored time stays at "0", its initial value.
        assertEquals("0", new SyncSettingDAO(app).getLastSyncTime());

        // A JSON prefix that never closes must still produce one failed result.
        reply = r -> "{\"TIMESTAMP\"";
        results = run(new DataRetrieveClient(app), 4);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
    }

    /**
     * Download server: a count of two, then task k1 inserting u1 and u2, then task k2 deleting u0
     * from the lower-case t_user; completion is always accepted unless a test wraps this.
     */
    private String downloadServer(String r) {
        if (r.contains("downloadAction=getTaskCount")) return "2\n";
        if (r.contains("downloadAction=getTasks")) return "<Root>"
                + "<Rows TaskId=\"k1\" Operation=\"INSERT\"><Row TableName=\"T_USER\"><ID PrimaryKey=\"true\">u1</ID><NAME>Anne</NAME></Row>"
                + "<Row TableName=\"T_USER\"><ID PrimaryKey=\"true\">u2</ID><NAME>Bob</NAME></Row></Rows>"
                + "<Rows TaskId=\"k2\" Operation=\"DELETE\"><Row TableName=\"t_user\"><ID PrimaryKey=\"true\">u0</ID></Row></Rows></Root>";
        if (r.contains("downloadAction=completeTasks")) return OK;
        return "";
    }

    /** How many requests carry all the parts. */
    private int sent(String... parts) {
        // Counts requests containing every part as a substring; with no parts it counts all
        // requests.
        int n = 0;
        for (String r : requests) {
            boolean all = true;
            for (String p : parts) all &= r.contains(p);
            if (all) n++;
        }
        return n;
    }

    /** Runs one sync client on this thread and returns what it told its observers. */
    private static List<SyncResult> run(BaseDataSync client, int type) {
        // A plain list suffices because sync(type) runs on the calling thread and the results are
        // read after it returns.
        List<SyncResult> results = new ArrayList<>();
        client.addObserver((o, arg) -> results.add((SyncResult) arg));
        client.sync(type);
        return results;
    }

    private void exec(String sql, Object... args) {
        try {
            // Each open is paired with a close in finally, so a failing statement does not leave
            // the database open.
            DBManager.getInstance(app).openDatabase().execSQL(sql, args);
        } finally {
            DBManager.getInstance(app).closeDatabase();
        }
    }

    /** Rows as "col|col" strings. */
    private List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try {
            SQLiteDatabase db = DBManager.getInstance(app).openDatabase();
            try (Cursor c = db.rawQuery(sql, args)) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    // Columns are joined with "|", so a row with ID u1 and NAME Anne becomes
                    // "u1|Anne"; a null column appears as "null".
                    for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                    out.add(row.toString());
                }
            }
        } catch (RuntimeException e) {
            // table not there yet
        } finally {
            // Closed even on error, keeping opens and closes paired in DBManager.
            DBManager.getInstance(app).closeDatabase();
        }
        return out;
    }

    private static List<String> listOf(String... s) {
        return java.util.Arrays.asList(s);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 100 times with a 100 ms sleep, about ten seconds, then asserts one last
        // check so a timeout fails with "timed out".
        for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(100);
        assertTrue("timed out", done.call());
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads in 4 KB chunks until read reports no more bytes, then decodes the whole body as
        // UTF-8.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
