package com.ue.box;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Test help: the page's side of Cordova's bridge, as cordova.js drives it in polling mode. The
 * gap_init prompt from the page's URL gives the secret (none when the page is refused), exec goes
 * through jsExec with it, and the answers are read back with jsRetrieveJsMessages by a poller.
 */
public final class PageBridge {
    private static final List<PageBridge> open = new CopyOnWriteArrayList<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private final CordovaWebView web;
    private final CordovaBridge bridge;
    private final int secret;
    private final Map<String, Consumer<PluginResult>> callbacks = new ConcurrentHashMap<>();

    static {
        Thread poller = new Thread(() -> {
            while (true) {
                for (PageBridge b : open) b.poll();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "page-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private PageBridge(CordovaWebView web, String page) throws Exception {
        this.web = web;
        Field f = SystemWebViewEngine.class.getDeclaredField("bridge");
        f.setAccessible(true);
        bridge = (CordovaBridge) f.get(web.getEngine());
        String answer = bridge.promptOnJsPrompt(page, "", "gap_init:0");
        assertFalse("the bridge refuses " + page, answer == null || answer.isEmpty());
        secret = Integer.parseInt(answer);
    }

    /** The handshake of the page now loaded in the web view, as cordova.js makes it when the page loads. */
    public static PageBridge open(CordovaWebView web) throws Exception {
        for (PageBridge b : open)
            if (b.web == web || ((Activity) b.web.getContext()).isDestroyed()) open.remove(b);
        PageBridge b = new PageBridge(web, web.getUrl());
        open.add(b);
        return b;
    }

    /** The bridge of the web view's page, opening it at the first call. */
    public static PageBridge of(CordovaWebView web) throws Exception {
        for (PageBridge b : open) if (b.web == web) return b;
        return open(web);
    }

    /** As cordova.exec: each answer for the call reaches {@code answer}, none after one that does not keep the callback. */
    public synchronized void exec(String service, String action, String args, Consumer<PluginResult> answer) throws Exception {
        String id = service + ids.incrementAndGet();
        callbacks.put(id, answer);
        deliver(bridge.jsExec(secret, service, action, id, args));
    }

    private synchronized void poll() {
        try {
            deliver(bridge.jsRetrieveJsMessages(secret, false));
        } catch (IllegalAccessException e) {
            open.remove(this);
        }
    }

    /** Unpacks "<length> <message>" runs; a message "S01 <id> <payload>" is status class, keep, status, callback id. */
    private void deliver(String packed) {
        for (int i = 0; packed != null && i < packed.length() && packed.charAt(i) != '*'; ) {
            int space = packed.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(packed.substring(i, space));
            String m = packed.substring(space + 1, end);
            i = end;
            if (m.charAt(0) == 'J') continue;
            int a = m.indexOf(' '), b = m.indexOf(' ', a + 1);
            boolean keep = m.charAt(1) == '1';
            Consumer<PluginResult> answer = keep ? callbacks.get(m.substring(a + 1, b)) : callbacks.remove(m.substring(a + 1, b));
            if (answer == null) continue;
            PluginResult r = result(PluginResult.Status.values()[Integer.parseInt(m.substring(2, a))], m.substring(b + 1));
            r.setKeepCallback(keep);
            answer.accept(r);
        }
    }

    private static PluginResult result(PluginResult.Status status, String p) {
        try {
            switch (p.charAt(0)) {
                case 's': return new PluginResult(status, p.substring(1));
                case 'N': return new PluginResult(status, (String) null);
                case 't': case 'f': return new PluginResult(status, p.charAt(0) == 't');
                case 'n': return p.matches("n-?\\d+") ? new PluginResult(status, Integer.parseInt(p.substring(1))) : new PluginResult(status, Float.parseFloat(p.substring(1)));
                case '[': return new PluginResult(status, new JSONArray(p));
                default: return new PluginResult(status, new JSONObject(p));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(p, e);
        }
    }
}
