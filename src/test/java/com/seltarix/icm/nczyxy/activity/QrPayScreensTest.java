/*
 * Drives the QR payment, collect, transfer and utilities screens against an in-process stub
 * server, which logIn starts on port 18080. Each test builds screens through Robolectric and reads
 * outcomes from started intents, toasts, dialogs, popups and direct server queries. Background
 * work is awaited by await, which alternates real sleeps with main-looper time so that network
 * threads and posted UI work both progress. Push messages go through DeviceService, which
 * startPush starts and stopPush destroys, and onTop fakes which screen is in the foreground.
 * Scanned codes are rendered with QRCodeUtil and fed to the scanner's decodeFrame, and shown codes
 * are read back with zxing.
 */
package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.QRCodeUtil;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.qrpay.QRPaymentManager;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.icm.stub.AppServer;
import com.seltarix.icm.stub.AppServerProfile;
import com.seltarix.icm.stub.AppServerQrPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The QR pay, collect, transfer and electricity screens (the water in WaterControlActivityTest) against the business server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QrPayScreensTest {
    /**
     * The Robolectric application, used for started-activity, popup and system-service lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startPush; tests that never start push leave it null.
     */
    private ServiceController<DeviceService> push;

    private void logIn(String accId, String accCode, String name) {
        // Starts the stub server before any screen makes a request.
        AppServer.start(18080);
        UserInfo user = new UserInfo();
        user.setACCID(accId);
        user.setACCCODE(accCode);
        user.setACCNAME(name);
        // The user is stored both in the login preferences and in HBApplication's static fields,
        // so screens that read either find the same account; the organisation id is fixed at 1001.
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
        HBApplication.setUserInfo(user);
        HBApplication.setAccId(accId);
        HBApplication.setOrgId("1001");
    }

    /** Starts the push service and waits until it listens on the account's topic. */
    private void startPush() {
        Robolectric.buildService(DeviceService.class).create().destroy(); // drops a client of an earlier account
        push = Robolectric.buildService(DeviceService.class).create();
        DeviceService.pushMsg("qrc/test", "{}");
    }

    @After
    public void stopPush() {
        if (push != null) push.destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of a 25 ms sleep plus 25 ms of main-looper time, about 10 s in
        // all; the sleep lets network threads run and the looper step delivers what they post.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning silently.
        assertTrue(done.getAsBoolean());
    }

    private void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        // Code that asks ActivityManager for its running tasks sees the given screen as the top
        // activity.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The next started activity of the given screen (others started before it are passed over). */
    private Intent started(Class<?> screen) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains started intents in order, so intents for other screens are consumed and not
            // seen again; the loop stops at the first match, leaving later intents queued.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the code the view shows, "" if none can be read. */
    private static String decode(ImageView view) {
        if (view.getDrawable() == null) return "";
        // Assumes the image is a BitmapDrawable; its pixels are copied row by row, with stride w,
        // into an ARGB array for zxing's RGBLuminanceSource.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (NotFoundException e) {
            // NotFoundException means no code was located in the image, and it maps to the empty
            // string so await can keep polling.
            return "";
        }
    }

    /** Types the digits on the latest pay-password window. */
    private void typePassword(String digits) {
        // Indexed by digit value, so c - '0' turns '5' into index 5, the pay_keyboard_five key.
        int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
                R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
                R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Every digit is clicked on the same popup, so all digits of one call go to one password
        // window.
        for (char c : digits.toCharArray()) window.getContentView().findViewById(keys[c - '0']).performClick();
    }

    /** What the scanner does with a frame showing the content. */
    private Intent scan(String content) throws Exception {
        ScanQRcodeActivity scanner = Robolectric.buildActivity(ScanQRcodeActivity.class).setup().get();
        // A 240-pixel QR image of the content; decodeFrame must report success, then idling the
        // main looper lets the resulting activity start happen before it is read.
        assertTrue(scanner.decodeFrame(QRCodeUtil.createQRCode(content, 240)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** The pay code shows a fetched offline code; a merchant's charge of it is pushed and shows the result (it succeeded; the waiting screen waits). */
    @Test
    public void payCodeChargedByAMerchantShowsTheResult() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        startPush();
        QRPaymentActivity screen = Robolectric.buildActivity(QRPaymentActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.qrcode_img);
        await(() -> qr.getDrawable() != null);
        // At least one offline pay code must be stored once the screen has fetched its codes.
        assertTrue(QRPaymentManager.getInstance().getAvailUserPayCode(screen) > 0);
        // Set before the charge, so the pushed charge result finds the pay screen in front.
        onTop(QRPaymentActivity.class);
        // The stub charges 1200 from merchant M0001 against the code decoded off the screen.
        assertNotNull(AppServerQrPay.charge(decode(qr), 1200, "M0001"));
        Intent result = started(ScanPayMercResultActivity.class);
        assertEquals("Canteen No.1", result.getStringExtra("mercName"));
        assertEquals("1200", result.getStringExtra("saleMoney"));
        // The pay screen closes itself after handing over to the result screen.
        await(screen::isFinishing);
        TextView said = Robolectric.buildActivity(ScanPayMercResultActivity.class, result).setup().get().findViewById(R.id.pay_result_text);
        assertEquals("Payment succeeded", said.getText().toString());
        // The waiting screen is built from a hand-made intent carrying payStatus and money.
        Intent waiting = new Intent(app, ScanPayMercResultWattingActivity.class).putExtra("payStatus", "waitting").putExtra("money", "1200");
        TextView waits = Robolectric.buildActivity(ScanPayMercResultWattingActivity.class, waiting).setup().get().findViewById(R.id.pay_result_text);
        assertEquals("Waiting for the payment…", waits.getText().toString());
    }

    /** The scanner routes each kind of code; a merchant's code is paid with the pay password (a wrong one is told). */
    @Test
    public void scannedMerchantCodeIsPaid() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        QRPaymentManager qr = QRPaymentManager.getInstance();
        // Plain text goes to the text screen, a URL with the wpos path to water control, a
        // person's collect code to the person payment, and a P1 merchant collect code to the
        // merchant payment.
        assertEquals(TextDisplayActivity.class.getName(), scan("hello").getComponent().getClassName());
        assertEquals(WaterControlActivity.class.getName(), scan("http://w.example/wpos?para=W001").getComponent().getClassName());
        assertEquals(ScanPayPersonActivity.class.getName(), scan(qr.createCollectQrCode("00|20190002|0|Li Na|")).getComponent().getClassName());
        Intent merchant = scan(qr.createCollectQrCode("P1|M0001|1500|Canteen No.1"));
        assertEquals(ScanPayMercActivity.class.getName(), merchant.getComponent().getClassName());

        ScanPayMercActivity pay = Robolectric.buildActivity(ScanPayMercActivity.class, merchant).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        // 111111 is refused and shown in an alert, and the second attempt with 123456 succeeds.
        typePassword("111111");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Wrong password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        pay.findViewById(R.id.btn_pay).performClick();
        typePassword("123456");
        Intent result = started(ScanPayMercResultActivity.class);
        assertEquals("1500", result.getStringExtra("money"));
    }

    /** The user types 1, 2, 1, deletes the last digit and types 3456: the password 123456 pays the merchant. */
    @Test
    public void deleteKeyTakesOffTheLastDigit() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        Intent merchant = scan(QRPaymentManager.getInstance().createCollectQrCode("P1|M0001|1500|Canteen No.1"));
        Robolectric.buildActivity(ScanPayMercActivity.class, merchant).setup().get().findViewById(R.id.btn_pay).performClick();
        typePassword("121");
        // The delete key on the same popup removes the last typed 1, leaving 12, so 3456 completes
        // 123456.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pay_keyboard_del).performClick();
        typePassword("3456");
        assertEquals("1500", started(ScanPayMercResultActivity.class).getStringExtra("money"));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a picker (campus, building or room) of a utilities screen and takes its first entry. */
    private static void pick(View screen, int opener) throws InterruptedException {
        // Waits for the rlWheelViewSelect panel to appear before closing it with imageCloseWh.
        screen.findViewById(opener).performClick();
        await(() -> screen.findViewById(R.id.rlWheelViewSelect).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.imageCloseWh).performClick();
    }

    private static void pickRoom(View screen, String typed) throws InterruptedException {
        // Campus, then building, then the typed room number and the query picker, the order in
        // which the screen narrows down a room.
        pick(screen, R.id.rlCompus);
        pick(screen, R.id.rlStoriedbuilding);
        ((EditText) screen.findViewById(R.id.tvRoomNum)).setText(typed);
        pick(screen, R.id.btnQuery);
    }

    private static int rows(ListView list) {
        // Lists with header or footer views are counted through the wrapped adapter, and others
        // directly.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /** The UnionPay code shows a fetched UnionPay pay code. */
    @Test
    public void unionPayCodeIsShown() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        UnipayQRcodeActivity screen = Robolectric.buildActivity(UnipayQRcodeActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.qrcode_img);
        await(() -> qr.getDrawable() != null);
        assertTrue(decode(qr).startsWith("62"));
        // A stored UnionPay code count above zero shows that the fetched codes were kept.
        assertTrue(QRPaymentManager.getInstance().getAvailUnipayUserPayCode(screen) > 0);
    }

    /** The collect code carries the amount and remark set (over 1000 yuan refused); a transfer pushed by the server shows who paid. */
    @Test
    public void collectCodeShowsWhoPaid() throws Exception {
        logIn("10000002", "20190002", "Li Na");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The stub serves a 40x40 PNG as the attachment li.png, and the stored photo path points
        // at it, so the collect screen has a photo to load.
        AppServerProfile.putAttachment("li.png", photo.toByteArray());
        SharedPreferencesUtil.storagePhotoPath("li.png");
        startPush();
        View screen = Robolectric.buildActivity(QRCollectMoneyActivity.class).setup().get().getWindow().getDecorView();
        ImageView qr = screen.findViewById(R.id.qrcode_img);
        QRPaymentManager codes = QRPaymentManager.getInstance();
        // With no amount set, the code carries 0 and an empty remark.
        await(() -> codes.createCollectQrCode("00|20190002|0|Li Na|").equals(decode(qr)));
        screen.findViewById(R.id.money_update_text).performClick();
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.edit_money)).setText("1000.01");
        // 1000.01 is just above the 1000 limit, so confirming shows the limit toast and the amount
        // window stays open.
        window.findViewById(R.id.btn_confirm).performClick();
        assertEquals(app.getString(R.string.lable_account_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        ((EditText) window.findViewById(R.id.edit_money)).setText("12.5");
        ((EditText) window.findViewById(R.id.mark_edit)).setText("lunch");
        // 12.5 is shown as ¥12.50 and put in the code as 1250, the amount times 100.
        window.findViewById(R.id.btn_confirm).performClick();
        assertEquals("¥12.50", text(screen, R.id.amount_text));
        assertEquals("lunch", text(screen, R.id.mark_text));
        await(() -> codes.createCollectQrCode("00|20190002|1250|Li Na|lunch").equals(decode(qr)));

        onTop(QRCollectMoneyActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the success window is made a second after the start
        // The paying message on the payee's topic names the payer, and the screen shows that name
        // before any money moves.
        DeviceService.pushMsg("qrc/paying/20190002", "{\"userId\":\"20190001\",\"name\":\"Zhang Wei\"}");
        await(() -> "Zhang Wei".equals(text(screen, R.id.pay_person_text)));
        // Posting the transfer to the stub completes the payment; the screen then shows the amount
        // and a popup with the payer and remark.
        ScreenTestSupport.post("personQRPay_transfer_url", "{\"amount\":\"1250\",\"payeeId\":\"20190002\",\"password\":\"MTIzNDU2\","
                + "\"remarks\":\"lunch\",\"userId\":\"20190001\"}");
        await(() -> "¥12.50".equals(text(screen, R.id.pay_status_text)));
        View paid = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Zhang Wei", text(paid, R.id.name_text));
        assertEquals("lunch", text(paid, R.id.remarks_text));
    }

    /** A user with no profile photo opens the collect screen: the collect code is still shown. */
    @Test
    public void collectCodeShownWithoutPhoto() throws Exception {
        logIn("10000002", "20190002", "Li Na");
        ImageView qr = Robolectric.buildActivity(QRCollectMoneyActivity.class).setup().get().findViewById(R.id.qrcode_img);
        await(() -> QRPaymentManager.getInstance().createCollectQrCode("00|20190002|0|Li Na|").equals(decode(qr)));
    }

    /** A mobile with several accounts offers them; the one picked is paid through the person payment, and its balance moves. */
    @Test
    public void transferPaysTheAccountPicked() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        AccountTransferActivity screen = Robolectric.buildActivity(AccountTransferActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_account)).setText("138-0000-0002");
        // The dashes in the typed mobile number are accepted, and that number has two accounts to
        // choose from.
        screen.findViewById(R.id.btn_next).performClick();
        ListView[] accounts = new ListView[1];
        // Waits for the account dialog's list and its two rows, keeping the list in a one-slot
        // array for the click.
        await(() -> ShadowDialog.getLatestDialog() != null
                && (accounts[0] = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.list)) != null && rows(accounts[0]) == 2);
        shadowOf(accounts[0]).performItemClick(1);
        Intent payee = started(ScanPayPersonActivity.class);
        ScanPayPersonActivity pay = Robolectric.buildActivity(ScanPayPersonActivity.class, payee).setup().get();
        EditText amount = pay.findViewById(R.id.edit_money);
        shadowOf(pay).setCurrentFocus(amount); // the amount being typed has the focus
        // 5 is sent as 500, the amount times 100.
        amount.setText("5");
        pay.findViewById(R.id.btn_pay).performClick();
        typePassword("123456");
        Intent result = started(ScanPayPersonResultActivity.class);
        assertEquals("500", result.getStringExtra("money"));
        // The picked account, 10000005, must now show a card balance of 500.
        assertEquals("500", ScreenTestSupport.post("cardList_url", "{\"ACCID\":\"10000005\"}")
                .getAsJsonArray("RESLIST").get(0).getAsJsonObject().get("CARDBALANCE").getAsString());
    }

    /** An unknown customer number is told, and nobody is paid. */
    @Test
    public void unknownPayeeIsTold() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        AccountTransferActivity screen = Robolectric.buildActivity(AccountTransferActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_account)).setText("20190000009999");
        screen.findViewById(R.id.btn_next).performClick();
        // The server's error code CAM0201 is shown as the alert's message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "CAM0201".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // No payment screen was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** A room's electricity is shown and bought with the pay password; the purchase is listed and opens its detail. */
    @Test
    public void electricityIsBought() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        View screen = Robolectric.buildActivity(UtilitiesRecordActivity.class).setup().get().getWindow().getDecorView();
        // Typing 10 in the room field ends with room 101 chosen by the query picker.
        pickRoom(screen, "10");
        assertEquals("101", text(screen, R.id.tvRoomNum));
        String left = text(screen, R.id.tvResidualElectricity);
        // The remaining electricity text changes from its first value once the room's balance is
        // fetched.
        await(() -> !text(screen, R.id.tvResidualElectricity).equals(left));
        // The server's remaining amount before buying, read directly for comparison.
        double before = Double.parseDouble(ScreenTestSupport.post("queryResidueElec", "{\"ROOMID\":\"R101\"}").get("RESIDUEELEC").getAsString());
        ((EditText) screen.findViewById(R.id.tvUtilityAmount)).setText("10");
        screen.findViewById(R.id.btnUtility).performClick();
        typePassword("123456");
        await(() -> screen.findViewById(R.id.llUtilityResult).getVisibility() == View.VISIBLE);
        // Paying 10 must add 20 to the room's remaining electricity on the stub server.
        assertEquals(before + 20, Double.parseDouble(ScreenTestSupport.post("queryResidueElec", "{\"ROOMID\":\"R101\"}")
                .get("RESIDUEELEC").getAsString()), 0.001);

        // The radio button switches the screen to its paid list.
        screen.findViewById(R.id.radio_car_invite).performClick();
        ListView paid = screen.findViewById(R.id.listview_paid);
        await(() -> rows(paid) > 0);
        // Opens row 2 of the paid list; the detail shows room 101 and a content text containing
        // 10.00.
        shadowOf(paid).performItemClick(2);
        UtilitiesDetailActivity detail = Robolectric.buildActivity(UtilitiesDetailActivity.class, started(UtilitiesDetailActivity.class)).setup().get();
        assertEquals("101", text(detail.getWindow().getDecorView(), R.id.tv_amount));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_content).contains("10.00"));
    }

    /** The query screen picks a room and lists its meter readings; a pull to refresh lists them again, not twice. */
    @Test
    public void roomUsageIsListed() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        View screen = Robolectric.buildActivity(UtilitiesQueryActivity.class).setup().get().getWindow().getDecorView();
        // The typed 102 becomes the room, and the list screen's title shows it.
        pickRoom(screen, "102");
        screen.findViewById(R.id.btnUtility).performClick();
        Intent list = started(UtilitiesListQueryActivity.class);
        UtilitiesListQueryActivity usage = Robolectric.buildActivity(UtilitiesListQueryActivity.class, list).setup().get();
        assertEquals("102", text(usage.getWindow().getDecorView(), R.id.header_white_title));
        ListView paid = usage.findViewById(R.id.listview_paid);
        await(() -> rows(paid) > 0);
        int listed = rows(paid);
        // Holds -1 until the adapter reports a change, then the row count at that moment.
        int[] shown = {-1};
        paid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown[0] = rows(paid);
            }
        });
        // A refresh must replace the rows; equal counts before and after show that nothing was
        // appended twice.
        usage.onRefresh();
        await(() -> shown[0] > 0);
        assertEquals(listed, rows(paid));
    }

    /** The cancel code of a payment just made cancels it and its amount is back; the same code again gets its error. */
    @Test
    public void scannedCancelCodeReversesThePayment() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        // A fresh pay code is taken from the stub for customer 20190001.
        String payCode = ScreenTestSupport.post("userPayCode_apply_url", "{\"acodeId\":\"20190001\"}")
                .getAsJsonArray("codeList").get(0).getAsJsonObject().get("qrcode").getAsString();
        // before is read first because declarators run left to right, so it is the balance before
        // the 300 charge by M0001; the charge's return value ends the scanned cancel URL.
        String before = balance("10000001"), cancel = "http://pos.example/c?t=1&q=G01-T0001-20260101120000-C01-64-"
                + AppServerQrPay.charge(payCode, 300, "M0001");
        // The first scan cancels with AAAAAAA and the second scan of the same code gets T0015;
        // either way the balance equals the one before the charge.
        for (String expected : new String[]{"AAAAAAA", "T0015"}) {
            Robolectric.buildActivity(ScanQRcodeActivity.class).setup().get().decodeFrame(QRCodeUtil.createQRCode(cancel, 240));
            Intent result = started(com.seltarix.icm.nczyxy.CancelResultActivity.class);
            assertEquals(expected, JsonParser.parseString(result.getStringExtra("result")).getAsJsonObject().get("resultCode").getAsString());
            assertEquals(before, balance("10000001"));
        }
    }

    private static String balance(String accId) throws Exception {
        // The balance of the account's first card, as the stub's cardList_url returns it.
        return ScreenTestSupport.post("cardList_url", "{\"ACCID\":\"" + accId + "\"}")
                .getAsJsonArray("RESLIST").get(0).getAsJsonObject().get("CARDBALANCE").getAsString();
    }
}
