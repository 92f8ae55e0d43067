/*
 * Checks the notice list and detail screens against the test server. The list loads a first page
 * of 10, a load-more adds 2, and the newest notice's id and date are saved in default preferences.
 * Clicking a row opens the detail screen with that notice's id, and its body is loaded into a
 * WebView. A second test sets a token the server refuses and expects the error toast.
 */
package com.seltarix.icm.nczyxy.activity;

import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.login;
import static com.seltarix.icm.nczyxy.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The notices are paged, one is shown, the latest-notice marks follow the newest. */
@RunWith(RobolectricTestRunner.class)
public class NoticesScreensTest {

    @Test
    public void noticesArePagedAndTheNewestIsMarked() throws Exception {
        login("13800000001", "abc12345");
        NoticesActivity a = Robolectric.buildActivity(NoticesActivity.class).setup().get();
        ListView list = a.findViewById(R.id.notice_listview);
        waitFor(() -> count(list) == 10);
        a.onLoadMore();
        // Running the main looper two seconds ahead lets any delayed posting of the next page
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> count(list) == 12);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("12", sp.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), ""));
        assertEquals("20240112", sp.getString(HBApplication.getTAG_STARTDATE(), ""));

        // Position 1 is the first notice because the list wraps its adapter with a header, and it
        // carries id 12, the newest.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("12", detail.getStringExtra("infoId"));
        NoticesDetailActivity d = Robolectric.buildActivity(NoticesDetailActivity.class, detail).setup().get();
        WebView web = d.findViewById(R.id.webView_notices);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<html><body><h3>System maintenance (2)"));
        assertEquals("【Notice】 ", ((TextView) d.findViewById(R.id.notice_title_detial)).getText().toString());
    }

    @Test
    public void anEndedLoginGetsTheErrorMessage() throws Exception {
        login("13800000001", "abc12345");
        // Swapping the token after login makes the detail request fail, and the screen reports
        // that as a toast.
        HBApplication.setToken("ended");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticesDetailActivity.class).putExtra("infoId", "1");
        NoticesDetailActivity d = Robolectric.buildActivity(NoticesDetailActivity.class, intent).setup().get();
        String message = d.getString(R.string.error_get_notices);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts notices only, leaving out header and footer views by reading the wrapped adapter; the
     * cast assumes the list has a header or footer.
     */
    private static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
