/*
 * main runs show() through JUnit so that Robolectric's runner builds the Android environment,
 * prints each failure's trace and exits with 0 or 1. show() sets up a back camera with a torch,
 * finds the launcher activity through the package manager, starts it with its launch intent,
 * prints the visible view tree and draws the window into a PNG file.
 */
package ch.garmevio.ledflashlight.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (surefire's name patterns skip it): the app's start. It launches the manifest's
 * launcher activity under Robolectric, on a phone with a back camera, prints its views and saves a
 * picture of its window. Run: mvn -q test-compile exec:java@try-it
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class TryIt {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(TryIt.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "TryIt: OK" : "TryIt: FAILED");
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running: without exit, exec:java waits forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        Phone.backCameraWithTorch();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is found through the manifest and loaded by name, so no activity
        // class is written into the code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed in, so the activity sees the same intent a home-screen start
        // would give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The bitmap takes the laid-out window's size; a window of width or height zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The tryit.shot system property replaces the default path; a relative path is resolved
        // against the working directory.
        File shot = new File(System.getProperty("tryit.shot", "target/home.png")).getAbsoluteFile();
        try (OutputStream os = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("window picture written to " + shot);
    }

    private static void dump(View v, String indent) {
        // A GONE view and its whole subtree are left out; INVISIBLE views are still printed, with
        // a mark.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        System.out.println(indent + v.getClass().getSimpleName()
                + (v.getId() > 0 ? " id=" + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v.getVisibility() == View.INVISIBLE ? " (invisible)" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
