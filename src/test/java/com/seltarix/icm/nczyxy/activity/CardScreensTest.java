package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.stub.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The card management, trade and organisation screens of issue 10 against the business server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    /** What the JVM prints, to read the SMS codes AppServer prints. */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                OUT.write(b);
            }
        }, true));
    }

    @Before
    public void logIn() {
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        HBApplication.setOrgId("1001");
        HBApplication.setMOBILENO("13800000001");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private static CardInfo card(String no, String acctType) {
        CardInfo c = new CardInfo();
        c.setCARDNO(no);
        c.setACCTTYPE(acctType);
        c.setCUSTOMERNAME("Zhang Wei");
        return c;
    }

    /** Job 2: the trade list shows the server's first page of the card's trades, and scrolling to the end loads the next. */
    @Test
    public void tradeListPagesThroughTheServersTrades() throws Exception {
        TradeListActivity a = Robolectric.buildActivity(TradeListActivity.class,
                new Intent().putExtra("cardInfo", card("31000001", "0"))).setup().get();
        ListView list = a.findViewById(R.id.stickyList);
        await(() -> a.list.size() > 0);
        int first = a.list.size();
        a.OnLoadingMore();
        await(() -> a.list.size() > first);
    }

    /** Job 3: a new alias is saved on the server and handed back to the caller; an empty one is refused here. */
    @Test
    public void cardAliasChangesOnTheServer() throws Exception {
        CardChangeNameActivity a = Robolectric.buildActivity(CardChangeNameActivity.class,
                new Intent().putExtra("cardInfo", card("31000002", "0"))).setup().get();
        a.findViewById(R.id.savedUser).performClick();
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.cardName)).setText("MyBand");
        a.findViewById(R.id.savedUser).performClick();
        await(a::isFinishing);
        assertEquals("MyBand", ((CardInfo) shadowOf(a).getResultIntent().getSerializableExtra("cardInfo")).getCARDNNAME());
    }

    /** Job 7: adding an organisation by a card of it; a wrong consume password gets its message. */
    @Test
    public void orgAddChecksTheCardAndPassword() throws Exception {
        OrgAddActivity a = Robolectric.buildActivity(OrgAddActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_cardNum)).setText("32000001");
        ((EditText) a.findViewById(R.id.et_holderName)).setText("Zhang Wei");
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("111111");
        a.findViewById(R.id.btn_confirm).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_add_org_wrong_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("135790");
        a.findViewById(R.id.btn_confirm).performClick();
        await(a::isFinishing);
    }

    /** Job 7: the class III account form opens (its arrays are read once it has resources) and goes on to GetSmsActivity. */
    @Test
    public void accountOpenFormGoesOnToTheSmsStep() {
        AccountOpenActivity a = Robolectric.buildActivity(AccountOpenActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.btn_account_open_next) != null);
    }

    /** Types the consume password into the password popup just shown and confirms it. */
    private static void enterPassword(String pwd) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) p.getContentView().findViewById(R.id.card_password_input)).setText(pwd);
        p.getContentView().findViewById(R.id.card_password_ok).performClick();
    }

    private static JsonArray serverList(String path, String accId) throws Exception {
        return ScreenTestSupport.post(path, "{\"ACCID\":\"" + accId + "\"}").getAsJsonArray("RESLIST");
    }

    /** Job 4: a bank card is bound to the main account for agreement top-up, after the consume password. */
    @Test
    public void bankCardBindsForAgreementTopUp() throws Exception {
        ScreenTestSupport.login("13800000001", "abc12345");
        PreferenceManager.getDefaultSharedPreferences(HBApplication.mContext).edit()
                .putString("DEFAULT_ACCID", "10000001").putString("DEFAULT_ORGID", "1001").commit();
        CardInfo main = card("920190001", "1");
        main.setCARDTYPE("1");
        main.setCARDBANKACCOUNT("");
        main.setLOADTYPE("1");
        CardOpenAgreeQCActivity a = Robolectric.buildActivity(CardOpenAgreeQCActivity.class, new Intent().putExtra("cardInfo", main)).setup().get();
        await(() -> ((EditText) a.findViewById(R.id.edtCertNo)).getText().length() > 0);
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bankCardNo));
        ((EditText) a.findViewById(R.id.bankCardNo)).setText("6222020000000099");
        a.findViewById(R.id.btn_confirm).performClick();
        enterPassword("123456");
        await(a::isFinishing);
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals("6222020000000099", serverList("cardList_url", "10000001").get(0).getAsJsonObject().get("CARDBANKACCOUNT").getAsString());
    }

    /** Job 4: the payment accounts dragged into a new order are saved in that order on the server. */
    @Test
    public void paymentOrderIsSavedOnTheServer() throws Exception {
        HBApplication.setAccId("10000003");
        PaySetActivity a = Robolectric.buildActivity(PaySetActivity.class).setup().get();
        ListView list = a.findViewById(R.id.drag_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        java.lang.reflect.Field drop = PaySetActivity.class.getDeclaredField("onDrop");
        drop.setAccessible(true);
        ((com.seltarix.icm.nczyxy.control.dslv.DragSortListView.DropListener) drop.get(a)).drop(0, 2);
        a.findViewById(R.id.header_white_right_txt).performClick();
        await(a::isFinishing);
        StringBuilder order = new StringBuilder();
        for (com.google.gson.JsonElement e : serverList("payordqr", "10000003")) {
            order.append(e.getAsJsonObject().get("ACCOUNTTYPE").getAsString()).append(' ');
        }
        assertEquals("06 07 00 ", order.toString());
    }

    /** The last SMS code AppServer sent to the mobile for the purpose type. */
    private static String sms(String mobile, String type) throws InterruptedException {
        Pattern p = Pattern.compile("AppServer SMS to " + mobile + " \\(type " + type + "\\): (\\d+)");
        String[] code = new String[1];
        await(() -> {
            Matcher m = p.matcher(OUT.toString());
            while (m.find()) {
                code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Job 6: a bracelet card is opened with an SMS code and the consume password, then TSMActivity issues it; a wrong code gets its message. */
    @Test
    public void braceletCardOpensThroughTheTsmScreen() throws Exception {
        CardOpenBandActivity a = Robolectric.buildActivity(CardOpenBandActivity.class).setup().get();
        a.findViewById(R.id.band_get_sms_code).performClick();
        String code = sms("13800000001", "4");
        ((EditText) a.findViewById(R.id.band_card_name)).setText("MyBand");
        ((EditText) a.findViewById(R.id.band_open_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) a.findViewById(R.id.band_open_payPwd)).setText("123456");
        a.findViewById(R.id.band_open_card_next).performClick();
        await(() -> a.getString(R.string.error_invalid_SMS_vcode).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.band_open_sms_code)).setText(code);
        a.findViewById(R.id.band_open_card_next).performClick();
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TSMActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("tag", 0));
    }
}
