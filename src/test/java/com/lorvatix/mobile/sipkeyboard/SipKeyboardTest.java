/*
 * Runs the keyboard under Robolectric and checks its behaviour through taps on the window it
 * shows. The tests cover typing, deleting, layout switches, encryption checked against a local
 * decrypt, error codes and saved state. Each test builds a keyboard from the shared params and a
 * listener that writes into typed and events. Those two fields are what the assertions read.
 */
package com.lorvatix.mobile.sipkeyboard;

import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.model;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tap;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tapCode;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tapDone;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipcryptor.SipCryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SipKeyboardTest {

    /**
     * Set in setUp before each test; the keyboard needs a resumed activity to show its window.
     */
    private Activity activity;
    /**
     * Mirrors the input as the listener sees it, so asserts can compare it with what was tapped.
     */
    private final StringBuilder typed = new StringBuilder();
    /**
     * Records callback order as plain words, checked as one string such as "[shown, dismissed,
     * done]".
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * One instance per test, passed to every keyboard the test builds, so settings made before or
     * after construction carry over, including to the restored keyboard.
     */
    private final SipParams params = new SipParams();

    private final SipKeyboardListener listener = new SipKeyboardListener() {
        public void onInsertCharacters(String characters) {
            typed.append(characters);
        }

        public void onLastCharacterDeleted() {
            // Assumes typed is not empty; setLength(-1) throws.
            typed.setLength(typed.length() - 1);
        }

        public void afterClickDown() {
            events.add("done");
        }

        public void onKeyboardShown() {
            events.add("shown");
        }

        public void onKeyboardDismiss() {
            events.add("dismissed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SipKeyboard keyboard(FinalKeyboardType type) {
        // Mutates the shared params, so an earlier keyboard in the same test also holds this type.
        params.setFinalKeyboardType(type);
        return new SipKeyboard(activity, listener, 1080, 800, params);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<String>();
        // Reads from the currently shown model; the order is used to compare layouts across shows.
        for (Key key : model(activity).getSortedKeys()) {
            labels.add(key.getLabel());
        }
        return labels;
    }

    @Test
    public void numberPadTypesDeletesEncryptsAndDismisses() throws Exception {
        params.setServerRandom("5F3A91C2");
        params.setMinLength(4);
        SipKeyboard keyboard = keyboard(FinalKeyboardType.NUMBER_KEYBOARD);
        keyboard.showKeyboard();
        assertTrue(keyboard.isShowing());
        for (String digit : new String[] { "1", "2", "3" }) {
            tap(activity, digit);
        }
        try {
            // Three digits against a minimum of four must be refused with the code below.
            keyboard.getEncryptData();
            fail("shorter than minLength");
        } catch (CodeException e) {
            assertEquals(-1342111737, e.getCode());
        }
        tap(activity, "9");
        tap(activity, "8");
        // Traced: 1, 2, 3, 9, 8 and then this key remove the last 8, which leaves "1239".
        tapCode(activity, -4);
        assertEquals("1239", typed.toString());

        SipResult result = keyboard.getEncryptData();
        // The round trip proves the result decrypts back to the typed digits with only the server
        // random.
        assertEquals("1239", serverDecrypt("5F3A91C2", result));

        tapDone(activity);
        assertFalse(keyboard.isShowing());
        // The dismissal is reported before the done callback.
        assertEquals("[shown, dismissed, done]", events.toString());
    }

    /** A delete held down and let go on the done strip is released: no repeat, and not drawn pressed when the pad shows again. */
    @Test
    public void heldDeleteLetGoOnTheDoneStripIsReleased() throws Exception {
        SipKeyboard keyboard = keyboard(FinalKeyboardType.NUMBER_KEYBOARD);
        keyboard.showKeyboard();
        tap(activity, "1");
        tap(activity, "2");
        MainKeyboardView view = SipTestKeys.keyboardView(activity);
        Key delete = model(activity).getKey(-4);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, delete.getRect().exactCenterX(), delete.getRect().exactCenterY(), 0));
        // The up lands on the done strip, at the same point tapDone uses, not on the key that took
        // the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, model(activity).occupiedWidth * 0.95f, 1f, 0));
        assertFalse(keyboard.isShowing());
        keyboard.showKeyboard();
        // Two seconds gives a held key's repeat time to fire; typed staying "12" shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("12", typed.toString());
        Key shown = model(activity).getKey(-4);
        assertSame(shown.selectBackgroundDrawable(false), shown.selectBackgroundDrawable(true)); // not drawn pressed
    }

    @Test
    public void eachLayoutIsShuffledOnShowAndSwitches() throws Exception {
        SipKeyboard keyboard = keyboard(FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER);
        keyboard.showKeyboard();
        List<String> first = labels();
        // Caps makes the next letter upper case, so "q" arrives as "Q".
        tapCode(activity, -2); // caps
        tap(activity, "q");
        tapCode(activity, -3);
        assertEquals(FinalKeyboardType.COMPLETE_KEYBOARD1_SYMBOL, model(activity).getFinalKeyboardType());
        tap(activity, "@");
        tapCode(activity, -7);
        assertEquals(FinalKeyboardType.COMPLETE_KEYBOARD1_NUMBER, model(activity).getFinalKeyboardType());
        tap(activity, "7");
        tapCode(activity, -6);
        assertEquals(FinalKeyboardType.COMPLETE_KEYBOARD1_LETTER, model(activity).getFinalKeyboardType());
        assertEquals("Q@7", typed.toString());
        keyboard.dismissKeyboard();
        keyboard.showKeyboard();
        // A fresh show reshuffles the key order, so the labels differ from the first show.
        assertNotEquals(first, labels());

        keyboard.dismissKeyboard();
        // The type can be changed only while dismissed here; the next show uses it.
        keyboard.setKeyboardType(FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER);
        keyboard.showKeyboard();
        tap(activity, "z");
        tapCode(activity, -10);
        assertEquals(FinalKeyboardType.COMPLETE_KEYBOARD2_SYMBOL, model(activity).getFinalKeyboardType());
        tap(activity, "~");
        // This leads to a layout that holds "0", and the next code returns to letters.
        tapCode(activity, -11);
        tap(activity, "0");
        tapCode(activity, -12);
        assertEquals(FinalKeyboardType.COMPLETE_KEYBOARD2_LETTER, model(activity).getFinalKeyboardType());
        assertEquals("Q@7z~0", typed.toString());
        // Compares a keyboard with itself, so equal input must report true.
        assertTrue(keyboard.inputEqualsWith(keyboard));
    }

    @Test
    public void cryptorErrorsAndSavedState() throws Exception {
        SipKeyboard keyboard = keyboard(FinalKeyboardType.NUMBER_KEYBOARD);
        keyboard.showKeyboard();
        tap(activity, "4");
        // No server random has been set yet, so encryption fails before any key work.
        assertCode(SipCryptor.ERROR_SERVER_RANDOM_EMPTY, keyboard);
        keyboard.setServerRandom("AB");
        // 7 is not an accepted algorithm type.
        keyboard.setKeyAlgType(7);
        assertCode(SipCryptor.ERROR_ALG_TYPE, keyboard);
        keyboard.setKeyAlgType(SipCryptor.KEY_ALG_TYPE_DESEDE);
        // An unclosed group, so compiling it fails. The test expects the keyboard to read the
        // regex from the shared params at match time.
        params.setMatchRegex("(");
        try {
            keyboard.isInputMatchedRegex();
            fail();
        } catch (CodeException e) {
            assertEquals(SipCryptor.ERROR_REGEX, e.getCode());
        }

        Bundle state = new Bundle();
        keyboard.onSaveInstanceState(state);
        // Writing and reading through a Parcel makes the bundle marshal for real, as across a
        // process restart.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        SipKeyboard restored = keyboard(FinalKeyboardType.NUMBER_KEYBOARD);
        // The class loader lets the bundle unparcel the library's own types.
        restored.onRestoreInstanceState(parcel.readBundle(SipCryptor.class.getClassLoader()));
        assertTrue(restored.inputEqualsWith(keyboard));
        // Clearing the restored input makes it differ from the original again.
        restored.clear();
        assertFalse(restored.inputEqualsWith(keyboard));
    }

    /**
     * Expects encryption to fail with exactly the given code.
     */
    private static void assertCode(int code, SipKeyboard keyboard) {
        try {
            keyboard.getEncryptData();
            fail();
        } catch (CodeException e) {
            assertEquals(code, e.getCode());
        }
    }

    /** What the server does: recover the client random with its server random, then the input (AES). */
    static String serverDecrypt(String serverRandom, SipResult result) throws Exception {
        // Traced: "5F3A91C2" is 8 ASCII bytes, which key the first decrypt of the encrypted random
        // number.
        byte[] s = serverRandom.getBytes(StandardCharsets.UTF_8);
        byte[] c = aes(hex(result.getEncryptRandomNum()), s);
        // The second seed is the server random followed by the recovered client random.
        byte[] seed = new byte[s.length + c.length];
        System.arraycopy(s, 0, seed, 0, s.length);
        System.arraycopy(c, 0, seed, s.length, c.length);
        return new String(aes(hex(result.getEncryptInput()), seed), StandardCharsets.UTF_8);
    }

    private static byte[] aes(byte[] data, byte[] seed) throws Exception {
        // SHA-256 gives 32 bytes: the first 16 are the AES-128 key and the last 16 the CBC IV.
        byte[] d = MessageDigest.getInstance("SHA-256").digest(seed);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(d, 0, 16, "AES"), new IvParameterSpec(d, 16, 16));
        return cipher.doFinal(data);
    }

    private static byte[] hex(String hex) {
        // Two hex digits per byte; an odd-length string drops its last digit.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // For example "0A1F" gives 0x0A and 0x1F. "FF" parses to 255, and the cast makes it
            // -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
