package com.ue.box;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does: the Application (from the manifest), then the launcher
 * activity, then each activity that the one before starts. Prints every screen (activity, visible
 * texts, the URL its web view loaded) and saves a PNG of it under target/.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        grantPermissions();
        run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ue.box", "com.ue.box.activity.SplashActivity"), 5);
    }

    /** Launches the intent and follows the started activities, at most {@code screens} of them; returns them in order. */
    public static List<Activity> run(Intent intent, int screens) throws Exception {
        List<Activity> shown = new ArrayList<>();
        while (intent != null && shown.size() < screens) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            Activity activity = controller.get();
            shown.add(activity);
            print(activity, shown.size());
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  started outside the app: " + intent);
                intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            }
        }
        return shown;
    }

    /** Grants what the manifest asks for, as the person starting the app does in the permission dialog. */
    public static void grantPermissions() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) Shadows.shadowOf(app).grantPermissions(asked);
    }

    /** Lets the main looper and the app's background work run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    /** The URL the activity's Cordova web view loaded, or null. */
    public static String loadedUrl(Activity activity) throws Exception {
        if (!(activity instanceof org.apache.cordova.CordovaActivity)) return null;
        Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        CordovaWebView web = (CordovaWebView) f.get(activity);
        if (web == null) return null;
        String url = web.getUrl();
        if (url == null && web.getView() instanceof android.webkit.WebView)
            url = Shadows.shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        return url;
    }

    private static void print(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, texts);
        System.out.println("  texts: " + texts);
        String url = loadedUrl(activity);
        if (url != null) System.out.println("  url: " + url);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File png = new File("target/screen-" + n + "-" + name + ".png");
            try (FileOutputStream o = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("  png: " + png.getPath());
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
