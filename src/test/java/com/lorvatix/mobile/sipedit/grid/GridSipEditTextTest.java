/*
 * Drives a GridSipEditText through its keyboard with Robolectric and checks, in one sequence, how
 * cells show and mask digits, which delegator callbacks fire and in what order, the six-cell
 * limit, back and done handling, comparison with a second box, regex matching and clear. The
 * second box is typed only to compare inputs. It has no delegator, so events holds the first box's
 * callbacks alone.
 */
package com.lorvatix.mobile.sipedit.grid;

import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tap;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tapCode;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.tapDone;
import static com.lorvatix.mobile.sipkeyboard.SipTestKeys.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridSipEditTextTest {

    /**
     * Delegator callbacks in arrival order, compared below as a whole list or by its ending.
     */
    private final List<String> events = new ArrayList<String>();

    private final GridSipEditTextDelegator delegator = new GridSipEditTextDelegator() {
        public void onInputComplete(GridSipEditText editText) {
            events.add("complete");
        }

        public void onTextSizeChange(GridSipEditStateType type) {
            events.add(type.name());
        }

        public void afterClickDown(GridSipEditText editText) {
            events.add("done");
        }

        public void beforeKeyboardShow(GridSipEditText editText, int keyboardHeight) {
            events.add("show");
        }

        public void afterKeyboardHidden(GridSipEditText editText, int keyboardHeight) {
            events.add("hidden");
        }

        public void onBackPressed(GridSipEditText editText) {
            events.add("back");
        }
    };

    private static String cell(GridSipEditText grid, int i) throws Exception {
        // The cells live in a private list that is read by reflection; the cast is unchecked, and
        // a cell's label is the text it shows.
        Field f = GridSipEditText.class.getDeclaredField("invalidatedCharacter");
        f.setAccessible(true);
        return ((List<GridSipEditText.Nodeparams>) f.get(grid)).get(i).getLabel();
    }

    private static void typePin(Activity activity, GridSipEditText grid, String pin) {
        // A touch at (10, 10), inside the 600 by 100 box, brings up its keyboard before the taps.
        touch(grid, 10, 10);
        for (char c : pin.toCharArray()) {
            tap(activity, String.valueOf(c));
        }
    }

    @Test
    public void pinFillsCellsComparesAndClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GridSipEditText grid = new GridSipEditText(activity);
        GridSipEditText other = new GridSipEditText(activity);
        root.addView(grid, 600, 100);
        root.addView(other, 600, 100);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Set after layout, so the first event recorded is the show caused by typePin.
        grid.setGridSipEditTextDelegator(delegator);

        typePin(activity, grid, "2580");
        // The newest digit stays readable while earlier cells show the mask.
        assertEquals("0", cell(grid, 3));
        assertEquals("●", cell(grid, 2));
        // After 1.5 seconds of looper time the last digit is masked as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("●", cell(grid, 3));
        // Code -4 deletes the 0 and leaves 258; the taps 0, 1 and 4 then fill cells four to six,
        // giving 258014.
        tapCode(activity, -4);
        tap(activity, "0");
        tap(activity, "1");
        tap(activity, "4");
        // On the sixth digit, complete is recorded before that digit's INPUT event.
        assertEquals("[show, INPUT, INPUT, INPUT, INPUT, DELETE, INPUT, INPUT, complete, INPUT]", events.toString());
        assertEquals(6, grid.getInputLength());
        tap(activity, "9"); // past the sixth cell: ignored
        assertEquals(6, grid.getInputLength());
        assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        tapDone(activity);
        assertFalse(grid.isShow());
        // The list closes with back, hidden and done, in that order.
        assertTrue(events.toString().endsWith("back, hidden, done]"));

        // The other box gets the same 258014, so the inputs of the two keyboards compare equal.
        typePin(activity, other, "258014");
        assertTrue(grid.getSipKeyboard().inputEqualsWith(other.getSipKeyboard()));
        grid.getSipParams().setMatchRegex("\\d{6}");
        assertTrue(grid.getSipKeyboard().isInputMatchedRegex());
        // This pattern needs one digit repeated six times, which 258014 is not.
        grid.getSipParams().setMatchRegex("(\\d)\\1{5}");
        assertFalse(grid.getSipKeyboard().isInputMatchedRegex());

        grid.clear();
        assertEquals(0, grid.getInputLength());
        assertEquals(" ", cell(grid, 0));
        // A cleared cell shows a space, and the empty input no longer equals the other box's
        // input.
        assertFalse(grid.getSipKeyboard().inputEqualsWith(other.getSipKeyboard()));
    }
}
