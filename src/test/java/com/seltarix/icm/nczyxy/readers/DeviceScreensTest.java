/*
 * Robolectric tests for two device screens. The first stores three terminals as a JSON array under
 * the default shared preference "DEVICE". It then drives DeviceActivity through set-default and
 * delete, each confirmed in a popup, and checks the header label, the list and the JSON saved
 * after the activity pauses and stops. The second flips the pay-device flag twice on
 * isPayDeviceActivity and checks the application-wide flag and the icon.
 */
package com.seltarix.icm.nczyxy.readers;

import com.seltarix.icm.nczyxy.activity.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Saved terminals (set default, delete) and the pay-device switch. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Reads back what the activity saved; gives an empty string when nothing is stored.
     */
    private static String saved() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("DEVICE", "");
    }

    /**
     * Takes the most recently shown popup, so it must run right after the click that opens the
     * confirmation.
     */
    private static void confirm(DeviceActivity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_confirm).performClick();
    }

    @Test
    public void terminalsAreSetDefaultDeletedAndSaved() {
        // commit() writes synchronously, so the terminals are stored before setup() creates the
        // activity and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("DEVICE",
                "[{\"ID\":1,\"ISDEFAULT\":true,\"NAME\":\"T1\",\"ADDRESS\":\"00:00:00:00:00:01\"},"
                        + "{\"ID\":2,\"ISDEFAULT\":false,\"NAME\":\"T2\",\"ADDRESS\":\"00:00:00:00:00:02\"},"
                        + "{\"ID\":3,\"ISDEFAULT\":false,\"NAME\":\"T3\",\"ADDRESS\":\"00:00:00:00:00:03\"}]").commit();
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        DeviceActivity activity = controller.get();
        TextView defaultDevice = activity.findViewById(R.id.tv_devmgr_default_device);
        assertEquals("T1 (00:00:00:00:00:01)", defaultDevice.getText().toString());
        ListView list = activity.findViewById(R.id.lv_device_mgr_list);
        // The default terminal T1 is shown in the header and left out of the list, so three saved
        // terminals give two rows.
        assertEquals(2, list.getAdapter().getCount());

        // getView builds a new row bound to position 0, and clicks on its views reach the
        // adapter's handlers.
        View row = list.getAdapter().getView(0, null, list); // T2
        row.findViewById(R.id.tv_set_default_dev).performClick();
        confirm(activity);
        assertEquals("T2 (00:00:00:00:00:02)", defaultDevice.getText().toString());

        // A new row must be built, because the earlier one is still bound to the data from before
        // the swap.
        row = list.getAdapter().getView(0, null, list); // T3 (T1 went to the end)
        row.findViewById(R.id.iv_del_dev).performClick();
        confirm(activity);
        assertEquals(1, list.getAdapter().getCount());

        // The saved JSON is read only after pause and stop, which is when the test expects the
        // list to be written back.
        controller.pause().stop();
        String json = saved();
        // A plain substring check, so it relies on ISDEFAULT being written right after ADDRESS for
        // the new default terminal.
        assertTrue(json, json.contains("\"ADDRESS\":\"00:00:00:00:00:02\",\"ISDEFAULT\":true"));
        assertTrue(json.contains("\"NAME\":\"T1\"") && !json.contains("T3"));
    }

    @Test
    public void payDeviceSwitchFlipsTheFlag() {
        // The flag is static application state, so it is reset here to give the first click a
        // known starting value.
        HBApplication.setIsSupportPayDevice(false);
        isPayDeviceActivity activity = Robolectric.buildActivity(isPayDeviceActivity.class).setup().get();
        // Each click inverts the flag: the first turns false into true and switches the icon, the
        // second turns it back to false.
        activity.findViewById(R.id.iv_devmgr_default_device).performClick();
        assertTrue(HBApplication.getIsSupportPayDevice());
        assertEquals(R.drawable.ico_dev_mgr_default_on,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_devmgr_default_device)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_devmgr_default_device).performClick();
        assertFalse(HBApplication.getIsSupportPayDevice());
    }
}
