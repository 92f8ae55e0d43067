/*
 * Starts the app as the launcher would, under Robolectric with native graphics and against the
 * stub business server. It checks that start-up reaches the login screen. The launcher activity is
 * found through the package manager instead of being named. The main looper is then idled in a
 * loop while background work runs, until the next activity start is recorded. show() and collect()
 * print each reached screen's text and save it as a PNG under target/screens.
 */
package com.seltarix.icm.nczyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.activity.LoginActivity;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the business server replacement, then the app from the manifest's launcher as
 * Android starts it (HBApplication, then the launcher activity with its permissions granted). The launcher fetches the
 * error-code table and downloads the client certificate, then opens the login screen. Each screen reached is printed
 * with its visible text and drawn to target/screens/<Screen>.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startFromTheLauncher() throws Exception {
        // The stub server starts first so the launcher's requests have something to answer them.
        AppServer.start(18080);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Runtime permissions are granted before the activity is created, so permission checks at
        // start pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume.
        Activity launch = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
        show(launch);

        Intent next = null;
        // Polls for up to 20 s. Each round advances the main looper's clock by 50 ms, then sleeps
        // 25 ms of real time so background threads can progress. It ends as soon as an activity
        // start is recorded.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && next == null; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            next = shadowOf(app).getNextStartedActivity();
        }
        // If nothing started in time, next is still null here and the test fails.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Confirms that the error-code table was fetched and stored.
        assertFalse(SharedPreferencesUtil.getErrorCode("CAM0001").isEmpty());
        // Both certificate files in the app's private file directory must be non-empty.
        assertTrue(app.getFileStreamPath("myclient.crt").length() > 0 && app.getFileStreamPath("myclient.key").length() > 0);
        show(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
    }

    /** Prints the screen's visible text and writes its picture. */
    private static void show(Activity screen) throws Exception {
        // Idles first so that posted layout and text updates land before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        android.util.DisplayMetrics size = screen.getResources().getDisplayMetrics();
        // Measuring and laying out at the display size gives the bitmap a non-zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, with one file per activity class name, so
        // a second screen of the same class overwrites the first.
        File file = new File("target/screens", screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    /**
     * Walks the views depth-first in child order; a view that is not VISIBLE is skipped along with
     * its whole subtree.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty EditText is listed by its hint in brackets, so input fields still appear in
            // the printout.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            // Empty texts are left out.
            if (t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
