package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.icm.stub.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Support for the tests of the app's screens: the server replacement, waiting for its answers, typing, next screens. */
final class Screens {
    /** What the JVM prints, to read the SMS codes AppServer prints. */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                OUT.write(b);
            }
        }, true));
        AppServer.start(18080);
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        // MainActivity binds the push service; the binding hands over the service itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DeviceService.class), new DeviceService().new MyBinder());
    }

    /** Runs the main looper (and its clock) until done holds; fails after about 10 s. */
    static void waitFor(BooleanSupplier done) {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits until cls is started (skipping other started screens) and builds it. */
    static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Waits until the screen cls is started, skipping other started screens; its intent. */
    static Intent started(Class<?> cls) {
        return started(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    /** Waits until an activity intent that matches is started, skipping others; that intent. */
    static Intent started(Predicate<Intent> wanted) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next started service of class cls, skipping others. */
    static Intent startedService(Class<?> cls) {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        if (i == null) {
            throw new AssertionError(cls.getSimpleName() + " not started");
        }
        return i;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last SMS code AppServer sent to mobile for the purpose type. */
    static String sms(String mobile, String type) {
        Pattern p = Pattern.compile("AppServer SMS to " + mobile + " \\(type " + type + "\\): (\\d+)");
        final String[] code = new String[1];
        waitFor(() -> {
            Matcher m = p.matcher(OUT.toString());
            while (m.find()) {
                code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Logs in on the login screen and waits for the main screen. */
    static MainActivity logIn(String name, String password) {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name, name);
        type(login, R.id.login_pwd, password);
        click(login, R.id.login_btn);
        MainActivity main = next(MainActivity.class);
        assertNotNull(main);
        return main;
    }
}
