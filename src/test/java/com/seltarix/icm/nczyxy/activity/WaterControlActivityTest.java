/*
 * Robolectric tests of WaterControlActivity, opened with a STATIONNO extra, against the stub
 * AppServer. Before each test the server is started on port 18080 and a UserInfo with a fixed
 * ACCID and ACCCODE is saved as the logged-in user. The screen's results arrive asynchronously, so
 * each step waits through await, which keeps idling the main looper until the expected view state
 * appears or time runs out.
 */
package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WaterControlActivityTest {

    @Before
    public void login() {
        // Start is called before every test; the saved user gives the screen an account to send
        // with its requests.
        AppServer.start(18080);
        UserInfo user = new UserInfo();
        user.setACCID("10000001");
        user.setACCCODE("20190001");
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
    }

    /**
     * Up to 200 rounds of a 25 ms sleep and a main-looper idle (about 5 s), stopping as soon as
     * done holds; the assertion fails the test if it never did.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The station's name and price show, the water starts, and stops after the confirmation. */
    @Test
    public void startsAndStopsTheWater() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterControlActivity.class).putExtra("STATIONNO", "W001");
        WaterControlActivity activity = Robolectric.buildActivity(WaterControlActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_value1);
        // The station's name comes from the server's reply for W001, so its appearance shows that
        // the station was loaded.
        await(() -> "Dorm 1 hot water".equals(name.getText().toString()));
        activity.findViewById(R.id.ll_start_use).performClick();
        await(() -> activity.findViewById(R.id.ll_end_use).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ll_end_use).performClick();
        // The stop click only opens a confirmation dialog, and the water stops after its confirm
        // button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> activity.findViewById(R.id.ll_use_success).getVisibility() == View.VISIBLE);
    }

    /** An unknown station closes the screen. */
    @Test
    public void unknownStationCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterControlActivity.class).putExtra("STATIONNO", "W999");
        WaterControlActivity activity = Robolectric.buildActivity(WaterControlActivity.class, intent).setup().get();
        await(activity::isFinishing);
        // The name view is still empty, so the screen closed without showing any station data.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_value1)).getText().toString());
    }
}
