/*
 * Robolectric run of a GridSipEditText PIN box: an activity hosts the box in a FrameLayout, and
 * the box gets a server random, a minimum length of six and a delegator. A touch then opens the
 * keyboard and six digit taps fill the box. The delegator prints the filled-cell count on each
 * change and the keyboard height when it appears. On completion it reads getEncryptData from the
 * box's keyboard and prints both encrypted values.
 */
package com.lorvatix.mobile.example;

import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tap;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lorvatix.mobile.sipedit.grid.GridSipEditStateType;
import com.lorvatix.mobile.sipedit.grid.GridSipEditText;
import com.lorvatix.mobile.sipedit.grid.GridSipEditTextDelegator;
import com.lorvatix.mobile.sipkeyboard.SipResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a 6-cell PIN box with its shuffled secure keyboard. Tapping the box shows the keyboard, a PIN is
 * typed on it key by key, and the encrypted PIN and client random for the server random are printed.
 * Run: mvn -B test -Dtest=SipKeyboardExample
 */
@RunWith(RobolectricTestRunner.class)
public class SipKeyboardExample {

    @Test
    public void typePinAndPrintEncryptedResult() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        GridSipEditText pinBox = new GridSipEditText(activity);
        root.addView(pinBox, 600, 100);
        activity.setContentView(root);
        // Runs the queued main-looper work so the box is laid out before it is touched.
        shadowOf(Looper.getMainLooper()).idle();

        pinBox.getSipParams().setServerRandom("3F9A1C7E5B2D4068"); // handed out by the server
        // The six-digit PIN typed below reaches this minimum.
        pinBox.getSipParams().setMinLength(6);
        pinBox.setGridSipEditTextDelegator(new GridSipEditTextDelegator() {
            public void onInputComplete(GridSipEditText editText) {
                try {
                    SipResult result = editText.getSipKeyboard().getEncryptData();
                    System.out.println("encrypted PIN:           " + result.getEncryptInput());
                    System.out.println("encrypted client random: " + result.getEncryptRandomNum());
                } catch (Exception e) {
                    // onInputComplete declares no checked exceptions, so a failure of
                    // getEncryptData is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }

            public void onTextSizeChange(GridSipEditStateType type) {
                System.out.println(type + ", cells filled: " + pinBox.getInputLength());
            }

            public void afterClickDown(GridSipEditText editText) {
            }

            public void beforeKeyboardShow(GridSipEditText editText, int keyboardHeight) {
                System.out.println("keyboard shown, " + keyboardHeight + " px high");
            }

            public void afterKeyboardHidden(GridSipEditText editText, int keyboardHeight) {
            }

            public void onBackPressed(GridSipEditText editText) {
            }
        });

        // The point (10, 10) lies inside the 600 by 100 box, so the touch lands on it and brings
        // up the keyboard.
        touch(pinBox, 10, 10);
        // Since Java 8, split("") gives the six single-digit strings 1, 3, 5, 7, 9 and 0, one tap
        // each.
        for (String digit : "135790".split("")) {
            tap(activity, digit);
        }
    }
}
