/*
 * Runs the Phone test through JUnitCore from a plain main method, so the app can be started
 * outside a test runner. Phone takes the application Robolectric created, asks the package manager
 * for the launcher intent and, if there is one, builds that activity with setup(). It then draws
 * the activity's decor view into a bitmap and writes it as a PNG. The process exit code reports
 * whether the run passed.
 */
package com.zenlanex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric plays the phone. It creates the application as Android does, opens the
 * manifest's launcher activity at a landscape phone size and writes a screenshot to target/start.png.
 */
public class Start {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of using its
        // preinstrumented jars; it must be set before the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 only if every test passed; each failure's trace goes to standard error
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics make draw() paint real pixels, which the screenshot needs; the qualifiers
     * give a 732 by 412 dp landscape screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w732dp-h412dp-land")
    public static class Phone {
        @Test
        public void start() throws Exception {
            android.app.Application app = RuntimeEnvironment.getApplication();
            System.out.println("Started " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // With no launcher activity the run still passes, having started only the application.
            if (launch == null) {
                System.out.println("The manifest has no launcher activity yet: the application ran alone.");
                return;
            }
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size after setup(); a zero width or
            // height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The system property start.png overrides the path; the parent folder must already
            // exist, or the stream fails to open.
            File out = new File(System.getProperty("start.png", "target/start.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Opened " + cls.getName() + "; screenshot: " + out.getAbsolutePath());
        }
    }
}
