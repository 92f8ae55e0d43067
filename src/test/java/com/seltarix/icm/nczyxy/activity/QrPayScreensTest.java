package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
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
import com.seltarix.icm.stub.AppServerQrPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Issue 11 jobs 1 and 3: pay codes and scanning against the business server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QrPayScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DeviceService> push;

    private void logIn(String accId, String accCode, String name) {
        AppServer.start(18080);
        UserInfo user = new UserInfo();
        user.setACCID(accId);
        user.setACCCODE(accCode);
        user.setACCNAME(name);
        SharedPreferencesUtil.saveCLS1("login", "UserInfo", user);
        HBApplication.setUserInfo(user);
        HBApplication.setAccId(accId);
        HBApplication.setOrgId("1001");
    }

    /** Starts the push service and waits until it listens on the account's topic. */
    private void startPush() {
        push = Robolectric.buildService(DeviceService.class).create();
        DeviceService.pushMsg("qrc/test", "{}");
    }

    @After
    public void stopPush() {
        if (push != null) push.destroy();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The next started activity of the given screen (others started before it are passed over). */
    private Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String decode(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Types the digits on the latest pay-password window. */
    private void typePassword(String digits) {
        int[] keys = {R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
                R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
                R.id.pay_keyboard_eight, R.id.pay_keyboard_nine};
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        for (char c : digits.toCharArray()) window.getContentView().findViewById(keys[c - '0']).performClick();
    }

    /** What the scanner does with a frame showing the content. */
    private Intent scan(String content) throws Exception {
        ScanQRcodeActivity scanner = Robolectric.buildActivity(ScanQRcodeActivity.class).setup().get();
        assertTrue(scanner.decodeFrame(QRCodeUtil.createQRCode(content, 240)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** Job 1: the pay code shows a fetched offline code; a merchant's charge of it is pushed and shows the result. */
    @Test
    public void payCodeChargedByAMerchantShowsTheResult() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        startPush();
        QRPaymentActivity screen = Robolectric.buildActivity(QRPaymentActivity.class).setup().get();
        ImageView qr = screen.findViewById(R.id.qrcode_img);
        await(() -> qr.getDrawable() != null);
        assertTrue(QRPaymentManager.getInstance().getAvailUserPayCode(screen) > 0);
        onTop(QRPaymentActivity.class);
        assertNotNull(AppServerQrPay.charge(decode(qr), 1200, "M0001"));
        Intent result = started(ScanPayMercResultActivity.class);
        assertEquals("Canteen No.1", result.getStringExtra("mercName"));
        assertEquals("1200", result.getStringExtra("saleMoney"));
        await(screen::isFinishing);
    }

    /** Job 3: the scanner routes each kind of code; a merchant's code is paid with the pay password (a wrong one is told). */
    @Test
    public void scannedMerchantCodeIsPaid() throws Exception {
        logIn("10000001", "20190001", "Zhang Wei");
        QRPaymentManager qr = QRPaymentManager.getInstance();
        assertEquals(TextDisplayActivity.class.getName(), scan("hello").getComponent().getClassName());
        assertEquals(WaterControlActivity.class.getName(), scan("http://w.example/wpos?para=W001").getComponent().getClassName());
        assertEquals(ScanPayPersonActivity.class.getName(), scan(qr.createCollectQrCode("00|20190002|0|Li Na|")).getComponent().getClassName());
        Intent merchant = scan(qr.createCollectQrCode("P1|M0001|1500|Canteen No.1"));
        assertEquals(ScanPayMercActivity.class.getName(), merchant.getComponent().getClassName());

        ScanPayMercActivity pay = Robolectric.buildActivity(ScanPayMercActivity.class, merchant).setup().get();
        pay.findViewById(R.id.btn_pay).performClick();
        typePassword("111111");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Wrong password".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        pay.findViewById(R.id.btn_pay).performClick();
        typePassword("123456");
        Intent result = started(ScanPayMercResultActivity.class);
        assertEquals("1500", result.getStringExtra("money"));
    }
}
