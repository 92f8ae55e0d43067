/*
 * Drives the shown keyboard as a finger would. It finds the MainKeyboardView among the views
 * Robolectric's window manager holds, reads its model, and sends a down and up pair at a key's
 * centre. Every helper looks the view up again, so it follows the keyboard across dismiss and
 * reshow.
 */
package com.lorvatix.mobile.sipkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Taps the keys of the SipKeyboard shown in a window, as a finger would. */
public final class SipTestKeys {

    public static MainKeyboardView keyboardView(Context activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The first MainKeyboardView found wins.
        for (View v : windowManager.getViews()) {
            if (v instanceof MainKeyboardView) {
                return (MainKeyboardView) v;
            }
        }
        // Null when no keyboard window is shown; model and the tap helpers then throw.
        return null;
    }

    public static KeyboardModel model(Context activity) {
        return keyboardView(activity).keyboard;
    }

    public static void tap(Context activity, String label) {
        // The first key in sorted order whose label matches is tapped; with none, the test fails
        // with the label.
        for (Key key : model(activity).getSortedKeys()) {
            if (label.equals(key.getLabel())) {
                touch(keyboardView(activity), key.getRect().exactCenterX(), key.getRect().exactCenterY());
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    public static void tapCode(Context activity, int code) {
        Key key = model(activity).getKey(code);
        touch(keyboardView(activity), key.getRect().exactCenterX(), key.getRect().exactCenterY());
    }

    /** The done button at the right of the top strip. */
    public static void tapDone(Context activity) {
        // 95% across the occupied width and one pixel down reaches the top strip's right end.
        touch(keyboardView(activity), model(activity).occupiedWidth * 0.95f, 1f);
    }

    public static void touch(View view, float x, float y) {
        // Both events share the down time t; the up time t+20 matches the 20 ms idled between
        // them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // This runs what the down posted on the main looper before the up arrives. The second idle
        // runs what the up posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
