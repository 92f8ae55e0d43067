/*
 * Drives the door-access screens under Robolectric against the local AppServer on port 18080, with
 * logIn acting before every test as account 10000002 of organisation 1001. Each test builds an
 * activity, types into its fields and clicks. It then hands the intent a screen started, or its
 * result, to the next screen, so an invite goes from the input form through the server into the
 * record lists and detail screens. Server answers arrive on other threads, so await polls a
 * condition while advancing the main looper.
 */
package com.seltarix.icm.nczyxy.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.InviteResultActivity;
import com.seltarix.icm.nczyxy.activity.ScreenTestSupport;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The owner's door code, visitor and car invites, the records and deleting an invite. */
@RunWith(RobolectricTestRunner.class)
public class DoorAccessTest {

    /**
     * Sets the account and organisation ids on the application and saves a UserInfo under the
     * "login"/"UserInfo" preference key, so screens that read the logged-in user find one with the
     * same account id.
     */
    @Before
    public void logIn() {
        AppServer.start(18080);
        HBApplication.setAccId("10000002");
        HBApplication.setOrgId("1001");
        UserInfo user = new UserInfo();
        user.setACCID("10000002");
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
    }

    /**
     * Polls at most 400 times. Each round sleeps 25 ms of real time so server threads can answer,
     * then advances the main looper 25 ms so posted callbacks run. That gives about 10 s (400 × 25
     * ms) before the final assert fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The record lists carry header or footer views, so their adapter is a HeaderViewListAdapter.
     * Counting the wrapped adapter gives only the data rows.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger swipes a list upwards, as to scroll it. */
    private static void swipeUp(View list) {
        // The finger goes down at y 50, then moves to y 0, -50, … -300 (seven moves) at t+50,
        // t+100, … t+350 ms, since the time is t+50−y. It lifts at t+400 on y -300, so the event
        // times always increase.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        for (int y = 0; y >= -300; y -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, -300, 0));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Owner's code shown; a visitor invite (fields checked) becomes the visitor's code, is listed (again after a tab switch), and is deleted. */
    @Test
    public void visitorInviteIsShownListedAndDeleted() throws Exception {
        QRAccessActivity access = Robolectric.buildActivity(QRAccessActivity.class).setup().get();
        // A drawable on the QR image means the owner's code has arrived from the server and been
        // drawn.
        await(() -> ((ImageView) access.findViewById(R.id.qrcode_img)).getDrawable() != null);
        access.findViewById(R.id.lBottom).performClick();
        // The click on lBottom starts the invite form. Its intent must carry CARPERIOD, which the
        // form later uses for car end times.
        Intent form = shadowOf(access).getNextStartedActivity();
        assertEquals("120", form.getStringExtra("CARPERIOD"));
        // The form is built from the very intent the access screen started, so it sees the same
        // extras.
        VisitorInputActivity input = Robolectric.buildActivity(VisitorInputActivity.class, form).setup().get();
        ((EditText) input.findViewById(R.id.edt)).setText("Chen");
        input.findViewById(R.id.qr_finish).performClick();
        // A name alone is refused with the empty-mobile toast, so the mobile is checked before the
        // form can finish.
        assertEquals(input.getString(R.string.error_empty_mobile), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_visitor_phone)).setText("13912345678");
        ((EditText) input.findViewById(R.id.et_visite_reason)).setText("Meeting");
        input.findViewById(R.id.qr_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Feeding the form's result intent back under the same request intent lets
        // QRAccessActivity react as onActivityResult would. It then shows the invited visitor's
        // code and name.
        shadowOf(access).receiveResult(form, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        await(() -> "Chen".equals(text(access, R.id.tv_name)));

        VisitorRecordActivity records = Robolectric.buildActivity(VisitorRecordActivity.class,
                new Intent().putExtra("CARPOWER", "1").putExtra("visitorPower", "1")).setup().get();
        ListView list = records.findViewById(R.id.listview_visitor_record);
        // Exactly one row means this account has only the invite just made in its visitor records.
        await(() -> rows(list) == 1);
        list.performItemClick(null, 2, 0);
        // The detail screen is built from the intent the list click started. Its phone must be the
        // one typed into the form, which shows that the record went through the server.
        Activity detail = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("13912345678", text(detail, R.id.tv_phone));
        records.findViewById(R.id.radio_car_invite).performClick(); // to the car tab and back, swiping the list at once: it shows the invite again, no crash
        records.findViewById(R.id.radio_person_invite).performClick();
        swipeUp(list);
        // After the tab switch and the swipe, the list must reload to the same single invite.
        await(() -> rows(list) == 1);

        QRAccessActivity again = Robolectric.buildActivity(QRAccessActivity.class).setup().get();
        again.findViewById(R.id.header_white_right_txt).performClick();
        // The header's right action deletes the invite and closes the screen once the server
        // answers.
        await(again::isFinishing);
        again.findViewById(R.id.header_white_right_txt).performClick();
        // A second delete from the same screen must get the string_do_fail toast.
        await(() -> again.getString(R.string.string_do_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A car invite: the start time is picked, the end follows by CARPERIOD, a wrong plate is refused. */
    @Test
    public void carInviteTakesItsTimesFromThePicker() throws Exception {
        // Here CARPERIOD is 90 minutes, and CARPOWER "1" gives access to the car form.
        VisitorInputActivity input = Robolectric.buildActivity(VisitorInputActivity.class,
                new Intent().putExtra("CARPOWER", "1").putExtra("CARPERIOD", "90")).setup().get();
        ((EditText) input.findViewById(R.id.edt_car_name)).setText("Chen");
        ((EditText) input.findViewById(R.id.edt_car_phone)).setText("13912345678");
        ((EditText) input.findViewById(R.id.edt_car_num)).setText("XY");
        ((EditText) input.findViewById(R.id.edt_car_reasons)).setText("Delivery");
        input.findViewById(R.id.edt_car_start_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the picker posted, so both time fields are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String start = text(input, R.id.edt_car_start_time), end = text(input, R.id.edt_car_end_time);
        // The picker's preset is the screen's now field, shown in the "yyyy-MM-dd HH:mm" format
        // parsed below.
        assertEquals(input.now, start);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The end must lie 90 × 60000 = 5,400,000 ms after the start, that is start plus CARPERIOD
        // minutes.
        assertEquals(90 * 60000L, f.parse(end).getTime() - f.parse(start).getTime());
        input.findViewById(R.id.tv_car_finish).performClick();
        // "XY" does not pass the plate check, so the form shows its plate toast and stays open.
        assertEquals("请输入正确的车牌号！", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        ((EditText) input.findViewById(R.id.edt_car_num)).setText("京A12345");
        input.findViewById(R.id.tv_car_finish).performClick();
        await(input::isFinishing);
        // A valid plate is sent to the server, and the form closes by starting
        // InviteResultActivity.
        assertEquals(InviteResultActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());

        VisitorRecordActivity records = Robolectric.buildActivity(VisitorRecordActivity.class,
                new Intent().putExtra("CARPOWER", "1")).setup().get();
        ListView list = records.findViewById(R.id.listview_car_record);
        // The check is only for some rows, not an exact count, since other car invites of the
        // account may be listed too.
        await(() -> rows(list) > 0);
        list.performItemClick(null, 2, 0);
        Activity detail = Robolectric.buildActivity(CarRecordDetailActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("京A12345", text(detail, R.id.tv_car_num));
    }

    /** A visitor record shows the date and time it was applied at, as the screen formats them. */
    @Test
    public void visitorRecordShowsItsApplyDateAndTime() throws Exception {
        // Posts a visitor invite straight to the server for account 10000001, without the screens,
        // so that a record exists whose apply time is now.
        HBApplication.setAccId("10000001"); // an account of its own: the invite test counts Li Na's records
        ScreenTestSupport.post("getVititorQrc", "{\"ACCID\":\"10000001\",\"VISITORNAME\":\"Zhou\",\"VISITORPHONE\":\"13912345679\"}");
        VisitorRecordActivity records = Robolectric.buildActivity(VisitorRecordActivity.class,
                new Intent().putExtra("CARPOWER", "1").putExtra("visitorPower", "1")).setup().get();
        ListView list = records.findViewById(R.id.listview_visitor_record);
        await(() -> rows(list) > 0);
        // The first row is rendered directly through the wrapped adapter's getView, so its text
        // views can be read without laying out the list.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With strict parsing, a field out of range (such as month 13) throws instead of rolling
        // over into the next unit.
        shown.setLenient(false);
        // The date and the time are in two text views. Joining them with a space gives the
        // "yyyy-MM-dd HH:mm:ss" form parsed above.
        String time = ((TextView) row.findViewById(R.id.tv_time1)).getText() + " " + ((TextView) row.findViewById(R.id.tv_time2)).getText();
        // The shown time must lie within 120000 ms (two minutes) of now. The assert message is the
        // time text itself.
        assertTrue(time, Math.abs(shown.parse(time).getTime() - System.currentTimeMillis()) < 120000);
    }
}
