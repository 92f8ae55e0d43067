/*
 * Runs the app's cloud-card flows under Robolectric: opening through HceAcountApply, reading,
 * deleting, push updates, loads and a POS purchase, all against the AppServer and AppServerHce
 * server started locally on port 18080. Before each test, logIn sets the logged-in user, library
 * ID and preferences, drops the EDV3App singleton and clears the card database, so every test
 * starts on a phone without a card. Most tests then call openCard first. await polls a condition
 * while running the main looper's posted work. The expected MACs and session keys are computed
 * here with the JCA and compared with the card's.
 */
package com.seltarix.icm.hcelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.hce.db.CardDao;
import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.EDV3AppPack.EDV3APPFactory;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.activity.CardhceDeleteActivity;
import com.seltarix.icm.hcelib.hce.activity.HceAcountApply;
import com.seltarix.icm.hcelib.hce.activity.HceCardReadResultActivity;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.activity.CardChoiceActivity;
import com.seltarix.icm.nczyxy.activity.OperationResultActivity;
import com.seltarix.icm.nczyxy.activity.ScreenTestSupport;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.push.DeviceService;
import com.seltarix.icm.stub.AppServer;
import com.seltarix.icm.stub.AppServerHce;

import org.junit.Before;

import javacard.framework.APDU;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The cloud card, opened through the business server replacement and run on the phone's e-purse. */
@RunWith(RobolectricTestRunner.class)
public class CloudCardTest {
    /**
     * Account, phone number, pay password and library ID are shared by every test. PAY_PASSWORD is
     * the one the server accepts, while "111111" is refused.
     */
    private static final String ACC = "10000002", MOBILE = "13800000002", PAY_PASSWORD = "654321", LIB = "L9CLOUD";
    private Context ctx;

    @Before
    public void logIn() throws Exception {
        // The server is started again before every test on the same port.
        AppServer.start(18080);
        ctx = RuntimeEnvironment.getApplication();
        HBApplication.setAccId(ACC);
        HBApplication.setOrgId("1001");
        HBApplication.setMOBILENO(MOBILE);
        UserInfo user = new UserInfo();
        user.setCERTNO("110101199202020022");
        user.setACCCODE("20190002");
        HBApplication.setUserInfo(user);
        // The library ID goes both into the "LIBid" preferences and into HBApplication.
        ctx.getSharedPreferences("LIBid", 0).edit().putString("id", LIB).commit();
        HBApplication.setLibID(LIB);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("DEFAULT_ORGID", "1001")
                .putString("DEFAULT_ACCID", ACC).commit();
        // a new phone: the e-purse of an earlier test's application is dropped
        Field instance = EDV3App.class.getDeclaredField("Instance");
        // The static Instance field of EDV3App is cleared by reflection, and MF is nulled, so the
        // e-purse is built afresh instead of keeping an earlier test's card.
        instance.setAccessible(true);
        instance.set(null, null);
        EDV3App.MF = null;
        DBContents.getInstance();
        DBManager.openDB(ctx);
        // The table creation runs after the database is opened, and then all rows are deleted.
        DBManager.db.execSQL(DBContents.TABLE_CREATE);
        DBOftenMethod.DeleteAllData(ctx, 1);
        YikatongClient.setContext(ctx);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times, 20 ms apart (about 12 seconds), idling the main looper each time.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String resultNotification() throws Exception {
        // The result screen keeps its message in a static field, read here by reflection.
        Field f = OperationResultActivity.class.getDeclaredField("notification");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Runs the opening screen: SMS code, pay password, alias, next; returns the screen. */
    private HceAcountApply apply(String password, String alias) throws Exception {
        HceAcountApply a = Robolectric.buildActivity(HceAcountApply.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The SMS code is printed to standard output, so output is captured until the print shows
        // up and restored in finally even if the wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            a.findViewById(R.id.Button_getMessageCheckCode).performClick();
            await(() -> printed.toString().contains("SMS to " + MOBILE));
        } finally {
            System.setOut(out);
        }
        // The code is the digits after "(type 2): " in the captured output.
        Matcher code = Pattern.compile("\\(type 2\\): (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        ((EditText) a.findViewById(R.id.EditText_OnlinePurcharseKey)).setText(password);
        ((EditText) a.findViewById(R.id.EditText_MessageCheckCode)).setText(code.group(1));
        ((EditText) a.findViewById(R.id.EditText_CardName)).setText(alias);
        a.findViewById(R.id.Button_next).performClick();
        return a;
    }

    /** A cloud card opened on this phone: the server's card is cancelled first, if any. */
    private String openCard() throws Exception {
        // Any card the server already holds for the account is cancelled first, so the opening
        // isn't refused.
        String old = AppServerHce.cloudNo(ACC);
        if (old != null) AppServerHce.cancelCard(old);
        HceAcountApply a = apply(PAY_PASSWORD, "Cloud");
        await(a::isFinishing);
        // The opening screen finishes and starts the result screen.
        assertEquals(OperationResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        return AppServerHce.cloudNo(ACC);
    }

    /** The opening personalises the offline e-purse and the online card and activates the card. */
    @Test
    public void opensACloudCard() throws Exception {
        String cloudNo = openCard();
        assertEquals("云卡开卡成功", resultNotification());
        assertEquals(cloudNo, DBOftenMethod.quertyDBData(ctx, "CLOUDNO"));
        assertEquals(cloudNo, YikatongClient.getPaymentCards(ctx).get(0).getTokenPan());
        ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(ctx);
        assertTrue(card.hasCloudCardOnCurrentOrgID(AppServerHce.cardNo(cloudNo)));
        // A card number the phone doesn't hold gives false.
        assertFalse(card.hasCloudCardOnCurrentOrgID("00000000"));
        assertEquals("Li Na", card.getCardholderMessage(null).getName());
    }

    /** The opening's errors: an empty field or a bad alias gets its message; a wrong pay password is refused by the server. */
    @Test
    public void openingRefusesBadInput() throws Exception {
        HceAcountApply a = Robolectric.buildActivity(HceAcountApply.class).setup().get();
        // Pressing next with every field empty shows the empty-field toast without contacting the
        // server.
        a.findViewById(R.id.Button_next).performClick();
        assertEquals("密码、验证码和卡别名不能为空", ShadowToast.getTextOfLatestToast());
        String old = AppServerHce.cloudNo(ACC);
        if (old != null) AppServerHce.cancelCard(old);
        // "a b" holds a space, which the alias rule refuses: only Chinese characters, letters and
        // digits, at most 5 characters.
        a = apply(PAY_PASSWORD, "a b");
        assertEquals("卡别名必须是汉字、字母、数字且最多5个字符", ShadowToast.getTextOfLatestToast());
        a = apply("111111", "Cloud");
        // With a wrong pay password the server answers with the wrong-password toast, and the
        // screen stays open.
        await(() -> "消费密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    /** The read shows the card's number, balance and state. */
    @Test
    public void readsTheCloudCard() throws Exception {
        String cloudNo = openCard();
        CardInfo info = new CardInfo();
        info.setCARDNO(AppServerHce.cardNo(cloudNo));
        Activity a = Robolectric.buildActivity(HceCardReadResultActivity.class,
                new Intent().putExtra("cardInfo", info)).setup().get();
        assertEquals(a.getString(R.string.hce_card_no, info.getCARDNO()), ((TextView) a.findViewById(R.id.tv_hce_card_no)).getText().toString());
        // A freshly opened card shows a balance of 0.
        assertEquals(a.getString(R.string.hce_balance, 0f), ((TextView) a.findViewById(R.id.tv_hce_balance)).getText().toString());
        assertEquals(a.getString(R.string.hce_state, a.getString(R.string.lable_cust)), ((TextView) a.findViewById(R.id.tv_hce_state)).getText().toString());
    }

    /**
     * The delete cancels the card on the server and deletes it on the phone; a wrong password keeps it.
     * The close mode of the card choice lists the cloud card and opens the delete for it.
     */
    @Test
    public void deletesTheCloudCard() throws Exception {
        String cloudNo = openCard();
        String cardNo = AppServerHce.cardNo(cloudNo);
        // Tag 2 with the wrong password "111111" runs a delete that fails: the screen finishes,
        // the result isn't a success, and the server keeps the card.
        Activity a = Robolectric.buildActivity(CardhceDeleteActivity.class,
                new Intent().putExtra("tag", 2).putExtra("password", "111111")).setup().get();
        await(a::isFinishing);
        assertFalse(operationSucceeded());
        assertEquals(cloudNo, AppServerHce.cloudNo(ACC));
        // The destroy label as the "operate" extra puts the card choice in close mode.
        CardChoiceActivity choice = Robolectric.buildActivity(CardChoiceActivity.class,
                new Intent().putExtra("operate", ctx.getString(R.string.lable_card_destroy1))).setup().get();
        ListView list = choice.findViewById(R.id.card_choice_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(cardNo, ((CardInfo) list.getAdapter().getItem(0)).getCARDNO());
        // Choosing the listed card, confirming and entering the right password leads the choice
        // screen to start the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.fl_card_choice).performClick();
        choice.findViewById(R.id.card_choice_yes).performClick();
        ScreenTestSupport.enterPassword(PAY_PASSWORD);
        Intent next = null; // the first failed delete's result screen comes first
        // Started intents are taken until one targets CardhceDeleteActivity, skipping the result
        // screen left over from the failed delete. Each round advances the looper clock by 20 ms,
        // since the password check answers on that clock.
        for (int i = 0; i < 400 && (next == null || !next.getComponent().getClassName().equals(CardhceDeleteActivity.class.getName())); i++) {
            next = shadowOf(choice).getNextStartedActivity();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the password's check answers on the looper's clock
        }
        // The delete is started with the very intent the choice screen produced.
        a = Robolectric.buildActivity(CardhceDeleteActivity.class, next).setup().get();
        await(a::isFinishing);
        assertEquals("云卡注销成功", resultNotification());
        // After a successful delete, the card is gone from the server, the database, the
        // payment-card list and the org check.
        assertEquals(null, AppServerHce.cloudNo(ACC));
        assertEquals(null, DBOftenMethod.quertyDBData(ctx, "CLOUDNO"));
        assertTrue(YikatongClient.getPaymentCards(ctx).isEmpty());
        assertFalse(new ReadHceCardOperatorImpl(ctx).hasCloudCardOnCurrentOrgID(cardNo));
    }

    private static boolean operationSucceeded() throws Exception {
        Field f = OperationResultActivity.class.getDeclaredField("isSuccess");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    /** A push on the card's library topic updates the card's state and validity, then is confirmed. */
    @Test
    public void pushUpdatesTheCardAndIsConfirmed() throws Exception {
        String cloudNo = openCard();
        ServiceController<DeviceService> push = Robolectric.buildService(DeviceService.class).create();
        String[] id = new String[1];
        // The push is resent up to 30 times, each waited on for up to 10 rounds of 50 ms, until
        // the server reports it confirmed.
        for (int i = 0; i < 30 && (id[0] == null || !AppServerHce.proved(id[0])); i++) {
            id[0] = AppServerHce.push(cloudNo, AppServerHce.statusUpdate(cloudNo, "02", "20301231"));
            for (int j = 0; j < 10 && !AppServerHce.proved(id[0]); j++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        push.destroy();
        assertTrue(AppServerHce.proved(id[0]));
        ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(ctx);
        assertEquals("02", card.getStateResult(null));
        assertEquals("20301231", card.readCardValidity(null));
        // State "02" is stored in the card table as PAUSE.
        assertEquals("PAUSE", CardDao.getCardByTokenPan(ctx, cloudNo).getStatus());
    }

    /** A PBOC MAC: single or triple DES CBC over the data padded 80 00.., its first 4 bytes (hex). */
    private static String mac(String keyHex, String dataHex) throws Exception {
        // Appends 80 and then 00 until the hex length is a multiple of 16 (whole 8-byte blocks).
        StringBuilder data = new StringBuilder(dataHex).append("80");
        while (data.length() % 16 != 0) data.append("00");
        byte[] key = HandleData.HexString2Bytes(keyHex);
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        // Only the first 8 key bytes are used, for a single-DES CBC with a zero IV. The MAC is the
        // first 4 bytes of the last block, hex digits len-16 to len-8.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
        return HandleData.bytesToHexString1(des.doFinal(HandleData.HexString2Bytes(data.toString()))).substring(data.length() - 16, data.length() - 8);
    }

    /** Loads amount (cents) the way RechargeActivity does, with the MAC2 of the server's load key. */
    private String load(String cloudNo, int amount) throws Exception {
        ReadHceCardOperatorImpl card = new ReadHceCardOperatorImpl(ctx);
        // The arguments are key index 01, the amount in cents and terminal number 000000000001.
        ECLOADInitResultInfo init = card.getQCInitializeResult(null, "01", String.valueOf(amount), "000000000001");
        // The amount becomes 8 hex digits: 1500 gives "000005DC".
        String dateTime = "20240102030405", amountHex = String.format("%08X", amount);
        String key = AppServerHce.key(cloudNo, "load");
        // MAC1 covers the old balance, the amount, transaction type 02 and the terminal number.
        assertEquals(init.getMAC1(), mac(key, init.getWalletBalance() + amountHex + "02000000000001"));
        // CREDIT FOR LOAD carries 0B (11) data bytes: the 7-byte date and time and the 4-byte
        // MAC2. MAC2 covers the amount, type 02, the terminal and the date and time.
        return card.sendWriteCardReqResult("805200000B" + dateTime + mac(key, amountHex + "02000000000001" + dateTime));
    }

    /** INITIALIZE FOR LOAD fetches the load key from the server, CREDIT FOR LOAD with its MAC2 raises the balance. */
    @Test
    public void loadsTheCloudCard() throws Exception {
        String cloudNo = openCard();
        assertNotNull(load(cloudNo, 1500));
        // 1500 cents read back as a balance of 15.0.
        assertEquals(15.0f, new ReadHceCardOperatorImpl(ctx).getBlanceResult(null), 0.001);
    }

    /** The air load: the load record installed, INITIALIZE FOR LOAD, CREDIT FOR LOAD with the server key's MAC2, then applied. */
    @Test
    public void airLoadsTheCloudCard() throws Exception {
        String cloudNo = openCard();
        HBApplication app = HBApplication.getInstance();
        // The 80F5 command installs the load record, and the reply is "9000##" followed by the
        // card number.
        String installed = EDV3APPFactory.processApdu(app, ctx, "80F500010E0000112233440000000000000000", EDV3APPFactory.typePesonalResponse);
        assertTrue(installed.startsWith("9000##") && installed.endsWith(AppServerHce.cardNo(cloudNo)));
        // The reply's fields are split on '#'. Field 3 is the value 11223344 from the installed
        // record, and field 4 is MAC1.
        String[] init = EDV3APPFactory.AirQuancunRequest(app, ctx, "000005DC").split("#");
        assertEquals("11223344", init[3]);
        String key = AppServerHce.key(cloudNo, "load"), dateTime = "20240102030405";
        // The new card's balance is 00000000, the amount 000005DC is 1500 cents, and the terminal
        // number is all zeros here.
        assertEquals(init[4], mac(key, "00000000" + "000005DC" + "02000000000000"));
        // The credit's reply is 8 hex digits followed by '#'.
        assertTrue(EDV3APPFactory.AirQuancunResultRequest(app, ctx, dateTime, mac(key, "000005DC" + "02000000000000" + dateTime)).matches("[0-9A-F]{8}#"));
        assertTrue(EDV3APPFactory.AirQuancunResultResponse(app, ctx));
        assertEquals(15.0f, new ReadHceCardOperatorImpl(ctx).getBlanceResult(null), 0.001);
    }

    private static String posSends(EDV3App pos, String apdu) {
        pos.processCommandApdu(HandleData.HexString2Bytes(apdu), null);
        // The response is read from the APDU buffer at responseOff for responseLen bytes, and the
        // status word is then added as 4 hex digits.
        byte[] response = new byte[APDU.apdu.responseLen];
        System.arraycopy(APDU.apdu.commandApdu, APDU.apdu.responseOff, response, 0, response.length);
        return (response.length == 0 ? "" : HandleData.bytesToHexString1(response)) + String.format("%04X", APDU.SW & 0xFFFF);
    }

    /** A POS pays with the phone; the balance drops by the amount, a wrong MAC1 gets 9302. */
    @Test
    public void posPaysWithThePhone() throws Exception {
        String cloudNo = openCard();
        load(cloudNo, 1000);
        EDV3App pos = Robolectric.buildService(EDV3App.class).create().get();
        // SELECT by name (00 A4 04 00) with a 14-byte name, then SELECT of file 0010 on the next
        // line; both must end in 9000.
        assertTrue(posSends(pos, "00A404000E315041592E5359532E4444463032").endsWith("9000"));
        assertTrue(posSends(pos, "00A40000020010").endsWith("9000"));
        // GET BALANCE: 1000 cents is 000003E8.
        assertEquals("000003E89000", posSends(pos, "805C000204"));
        String key = AppServerHce.key(cloudNo, "purchase");
        Cipher tdes = Cipher.getInstance("DESede/ECB/NoPadding");
        // The 16-byte purchase key is made three-key as K1 K2 K1 for DESede.
        tdes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HandleData.HexString2Bytes(key + key.substring(0, 16)), "DESede"));
        posSends(pos, "805001020B0100000064112233445566");
        // A debit sent with MAC1 00000000 is refused with 9302.
        assertEquals("9302", posSends(pos, "805401000F00000001" + "20240102030405" + "00000000"));
        // the POS: the session key from the card's purchase key, its random and counter, then MAC1
        String init = posSends(pos, "805001020B0100000064112233445566");
        // The session key is 3DES of hex digits 22 to 30 of the init reply (bytes 11 to 14),
        // digits 8 to 12 (bytes 4 to 5), and 0001, the last two bytes of the debit's terminal
        // sequence 00000001.
        String sessionKey = HandleData.bytesToHexString1(tdes.doFinal(HandleData.HexString2Bytes(
                init.substring(22, 30) + init.substring(8, 12) + "0001")));
        // MAC1 covers amount 00000064 (100 cents), type 06, the terminal 112233445566 and the date
        // and time.
        String mac1 = mac(sessionKey, "0000006406112233445566" + "20240102030405");
        String debit = posSends(pos, "805401000F00000001" + "20240102030405" + mac1);
        // A successful debit answers with 8 bytes plus the status word, 20 hex digits in all.
        assertTrue(debit.length() == 20 && debit.endsWith("9000"));
        // 1000 minus 100 cents leaves 900, which is 00000384.
        assertEquals("000003849000", posSends(pos, "805C000204"));
        assertEquals("1.00", new ReadHceCardOperatorImpl(ctx).getRecord(null).get(0).tradeMoney);
    }
}
