package com.ue.box;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Bench for the document plugins: a local HTTP server on 127.0.0.1 (GET serves {@link #files}, POST is
 * kept in {@link #posts} and answered with {@link #answer}), the app started to its page, and plugin
 * actions called as the page's cordova.exec calls them.
 */
public final class Bench {
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static final List<String> posts = new CopyOnWriteArrayList<>();
    public static volatile String answer = "{\"result\":true,\"message\":\"上传成功\"}";
    private static HttpServer server;

    /** Starts the server; returns its base URL. */
    public static String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            if ("POST".equals(ex.getRequestMethod())) {
                posts.add(ex.getRequestURI().getPath() + "\n" + new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
        files.clear();
        posts.clear();
        answer = "{\"result\":true,\"message\":\"上传成功\"}";
    }

    /** The app from its launcher to the page in DroidGapActivity, whose page opens its bridge. */
    public static DroidGapActivity startApp() throws Exception {
        Start.grantPermissions();
        List<Activity> shown = Start.run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ue.box", "com.ue.box.activity.SplashActivity"), 3);
        DroidGapActivity page = (DroidGapActivity) shown.get(shown.size() - 1);
        PageBridge.open(web(page));
        return page;
    }

    public static CordovaWebView web(Activity page) throws Exception {
        Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(page);
    }

    /** The plugin of the page by its config.xml name. */
    public static CordovaPlugin plugin(Activity page, String name) throws Exception {
        return web(page).getPluginManager().getPlugin(name);
    }

    /** Runs the action as the page's cordova.exec does; the list receives each answer as "OK/ERROR[+keep] message". */
    public static List<String> call(CordovaPlugin plugin, String action, String jsonArgs) throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        PageBridge.of(plugin.webView).exec(plugin.getServiceName(), action, jsonArgs, r -> answers.add(
                (r.getStatus() == PluginResult.Status.OK.ordinal() ? "OK" : "ERROR") + (r.getKeepCallback() ? "+ " : " ")
                        + (r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage())));
        return answers;
    }

    /** Runs the main looper and waits (real time, for the workers and the server) until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) return;
            Thread.sleep(30);
        }
        fail("condition not reached");
    }

    public static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
