/*
 * Builds the activity under Robolectric, clicks its button and checks that the latest toast reads
 * success:unpaid.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltarix.icm.nczyxy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pay button runs the bank SDK's stand-in, whose cashier answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TestBankActivityTest {

    @Test
    public void payButtonShowsTheUnpaidAnswer() {
        TestBankActivity a = Robolectric.buildActivity(TestBankActivity.class).setup().get();
        a.findViewById(R.id.btn).performClick();
        // Idling the main looper runs the work the click posted, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success:unpaid", ShadowToast.getTextOfLatestToast());
    }
}
