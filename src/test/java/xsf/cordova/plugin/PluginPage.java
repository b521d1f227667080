package xsf.cordova.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.ue.box.Bench;
import com.ue.box.PageBridge;
import com.ue.box.Start;
import com.ue.celap.DroidGapActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test help: the main screen with its Cordova web view; plugin calls made as the page's cordova.exec makes them. */
public class PluginPage {
    public final DroidGapActivity main;
    public final CordovaWebView web;
    /** What the page got back from the last call, in order. */
    public final List<PluginResult> answers = new CopyOnWriteArrayList<>();
    /** Files served by {@link #serve()}: path to bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final PageBridge bridge;
    private HttpServer server;

    public PluginPage() throws Exception {
        // each test is a new phone with another storage folder; FileProvider keeps the roots it read first
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Start.grantPermissions();
        main = Robolectric.buildActivity(DroidGapActivity.class).setup().get();
        Start.settle();
        web = Bench.web(main);
        bridge = PageBridge.open(web);
    }

    /** As the page's cordova.exec, through the bridge of the loaded page: the plugin by its config.xml name gets the raw JSON arguments. */
    public PluginResult exec(String service, String action, String rawArgs) throws Exception {
        answers.clear();
        bridge.exec(service, action, rawArgs, answers::add);
        Start.settle();
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** Answer {@code n} of the last call, once the page's poll has read it. */
    public PluginResult answer(int n) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() <= n; i++) Thread.sleep(20);
        return answers.get(n);
    }

    /** The next activity started from the main screen or the application, or null. */
    public Intent next() {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i != null ? i : shadowOf(main.getApplication()).getNextStartedActivity();
    }

    /** Installs another app with a launcher activity {@code pkg.Main}. */
    public void installApp(String pkg) {
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    /** Starts an HTTP server on 127.0.0.1 serving {@link #files}; returns its base URL. */
    public String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }
}
