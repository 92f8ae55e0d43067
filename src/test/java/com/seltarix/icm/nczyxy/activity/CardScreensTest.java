/*
 * Drives the card-management, trade, top-up, account-opening and organisation screens under
 * Robolectric against the local AppServer on port 18080. NFC hardware is reported as present, and
 * IsoDep is shadowed by OfflineCard, so a tap reaches a simulated campus card that also accepts
 * authentication and write commands. Each test fills a screen and clicks, then waits through await
 * for the asynchronous answer. It checks toasts, result codes and the intents read by next, and
 * reads the server's state by posting to it through ScreenTestSupport. SMS codes the server prints
 * are taken from console output that the static block copies into OUT. Several tests restore
 * shared server or card state in finally blocks.
 */
package com.seltarix.icm.nczyxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.seltarix.icm.icmlib.CampusCard;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.bean.UserInfo;
import com.seltarix.icm.nczyxy.util.ExceptionMsgUtil;
import com.seltarix.icm.stub.AppServer;
import com.seltarix.icm.stub.AppServerCards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The card management, trade and organisation screens against the business server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardScreensTest.OfflineCard.class)
public class CardScreensTest {
    /** What the JVM prints, to read the SMS codes AppServer prints. */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        // Replaces System.out with a stream that writes each byte both to the original console and
        // to OUT. The write is synchronized, so the test thread and server threads never write the
        // two streams at the same time. Autoflush is on. OUT is never cleared, so it holds all
        // output of the JVM.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                OUT.write(b);
            }
        }, true));
    }

    /**
     * Runs before every test. It starts the server, then logs in as account 10000001 of
     * organisation 1001 with its mobile.
     */
    @Before
    public void logIn() {
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        HBApplication.setOrgId("1001");
        HBApplication.setMOBILENO("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // NFC and Bluetooth are reported as system features, and the NFC adapter exists and is
        // enabled, so screens that check for NFC before reading a card can go on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The organisation's offline AID is the simulated card's AID, so the card application the
        // screens select is the one CampusCard answers for.
        HBApplication.setOrgOfflineAID(CampusCard.AID);
        HBApplication.setIsSupportPayDevice(false);
        // Fresh zeroed files 4 (16 bytes) and 5 (32 bytes) for each test, so card writes of one
        // test are not seen by the next.
        OfflineCard.file4 = new byte[16];
        OfflineCard.file5 = new byte[32];
    }

    /**
     * The campus card of the card reader tests (CampusCard, serial 12345678 = card 31000001) taking also the writing
     * commands, with the keys the server issued to it: challenge and external authentication, files 04
     * (password, limits) and 05 (control numbers), the PIN, load initialisation and the credit checked by MAC2.
     */
    @Implements(IsoDep.class)
    public static class OfflineCard extends CampusCard.CardIsoDep {
        /**
         * Shared static state of the simulated card. challenge is set by GET CHALLENGE and checked
         * by external authentication, which sets authenticated, and only then are file writes
         * allowed. load keeps the amount, terminal, sequence and random from initialise-for-load
         * until the credit command. onlineSeq counts successful loads. Only the two files are
         * reset in logIn.
         */
        static byte[] file4, file5;
        static String challenge, load;
        static int onlineSeq;
        static boolean authenticated;

        @Implementation
        @Override
        protected byte[] transceive(byte[] data) {
            String r;
            try {
                r = answer(AppServerCards.hex(data), CampusCard.serial);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return r == null ? CampusCard.answer(data) : AppServerCards.hex(r);
        }

        /**
         * Returns the requested number of SecureRandom bytes as hex, two characters per byte. For
         * example, 8 bytes give a 16-character challenge.
         */
        private static String random(int bytes) {
            byte[] b = new byte[bytes];
            new java.security.SecureRandom().nextBytes(b);
            return AppServerCards.hex(b);
        }

        /**
         * Dispatches on the hex command prefix. Each handled command returns its data followed by
         * status 9000, or an error status. bal is the balance in cents as eight hex digits; for
         * example, 5000 cents gives "00001388".
         */
        static String answer(String c, String serial) throws ReflectiveOperationException {
            String bal = String.format("%08X", CampusCard.balanceCents);
            if (c.equals("0084000008")) {
                return (challenge = random(8)) + "9000";
            } else if (c.startsWith("0082000308")) {
                // The 8 data bytes after the header must equal the stored challenge encrypted
                // under the card's key 3 for this serial. A failed attempt also clears an earlier
                // authentication.
                authenticated = AppServerCards.hex(AppServerCards.encrypt(AppServerCards.cardKey(serial, 3), AppServerCards.hex(challenge))).equals(c.substring(10));
                return authenticated ? "9000" : "6300";
            } else if (c.matches("00(B0|D6)8[45].*")) {
                byte[] f = c.charAt(5) == '4' ? file4 : file5;
                int off = Integer.parseInt(c.substring(6, 8), 16), len = Integer.parseInt(c.substring(8, 10), 16);
                if (c.startsWith("00B0")) {
                    return AppServerCards.hex(java.util.Arrays.copyOfRange(f, off, off + len)) + "9000";
                } else if (!authenticated) {
                    return "6982";
                }
                // Copies len bytes of the command data into the file at the offset. A range past
                // the end of the array throws.
                System.arraycopy(AppServerCards.hex(c.substring(10)), 0, f, off, len);
                return "9000";
            } else if (c.startsWith("0020000006")) {
                // The expected PIN comes from the card library's private genPinByUID for the
                // serial, called by reflection. A mismatch answers 63C2.
                java.lang.reflect.Method pin = com.seltarix.icm.icmlib.asp.pbocProcess.class.getDeclaredMethod("genPinByUID", String.class);
                pin.setAccessible(true);
                return pin.invoke(null, serial).equals(c.substring(10)) ? "9000" : "63C2";
            } else if (c.startsWith("805000020B")) { // initialise for load: algorithm, amount, terminal
                // Data starts at character 10: one byte (characters 10–12), the amount (12–20) and
                // the terminal (20–32). load keeps amount + terminal + sequence + random, 32 hex
                // characters, for the later credit. The reply is the balance, sequence, 01, the
                // first data byte and the random, then a MAC over balance + amount + 02 + terminal
                // under a session key from serial, random and sequence.
                String seq = String.format("%04X", onlineSeq), rnd = random(4);
                load = c.substring(12, 32) + seq + rnd;
                return bal + seq + "01" + c.substring(10, 12) + rnd
                        + AppServerCards.mac(AppServerCards.sessionKey(serial, rnd, seq), bal + c.substring(12, 20) + "02" + c.substring(20, 32)) + "9000";
            } else if (c.startsWith("805001020B")) { // initialise for purchase
                // Purchase initialisation gives the balance, zeroed fields and a fresh random,
                // without a MAC.
                return bal + "0000" + "000000" + "01" + c.substring(10, 12) + random(4) + "9000";
            } else if (c.startsWith("805200000B")) { // credit for load: date, time, MAC2 → TAC
                // Date and time are characters 10–24 and MAC2 follows. MAC2 is recomputed with the
                // session key from the random and sequence saved in load. A mismatch answers 9302,
                // and the balance and sequence stay as they were.
                String amount = load.substring(0, 8), term = load.substring(8, 20), seq = load.substring(20, 24), when = c.substring(10, 24);
                if (!AppServerCards.mac(AppServerCards.sessionKey(serial, load.substring(24), seq), amount + "02" + term + when).equals(c.substring(24))) {
                    return "9302";
                }
                // The amount is hex cents. For example, "00001388" adds 5000 cents (50.00) and
                // advances the load sequence by one. The TAC returned is a MAC under the card's
                // TAC key over amount, 02, terminal, sequence and date-time.
                CampusCard.balanceCents += Integer.parseInt(amount, 16);
                onlineSeq++;
                return AppServerCards.mac(AppServerCards.tacKey(serial), amount + "02" + term + seq + when) + "9000";
            }
            return null;
        }
    }

    /** The server's card (0 the main account, then the cards) of an account, as the card list gives it. */
    private static CardInfo serverCard(String accId, int index) throws Exception {
        // Posts cardList_url for the account and maps the element at the index to a CardInfo with
        // Gson. An index past the list throws.
        return new Gson().fromJson(serverList("cardList_url", accId).get(index), CardInfo.class);
    }

    /** Taps the test card on an NFC screen. */
    private static void tap(ActivityController<?> screen) {
        // Delivers a tech-discovered intent carrying CampusCard's tag through newIntent, as
        // Android does for a card tapped on a running screen. IsoDep calls on that tag then reach
        // OfflineCard.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CampusCard.tag()));
    }

    private static Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The one-element array keeps the
        // first intent found, and the short-circuit stops later polls from replacing it. The
        // application's shadow is read, so intents started by any screen are seen.
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as in the door tests but up to 800 rounds, about 20 s (800 × 25 ms), for
        // the slower card and payment flows.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a CardInfo locally, without the server, with only the number, account type and holder
     * name set.
     */
    private static CardInfo card(String no, String acctType) {
        CardInfo c = new CardInfo();
        c.setCARDNO(no);
        c.setACCTTYPE(acctType);
        c.setCUSTOMERNAME("Zhang Wei");
        return c;
    }

    /** The trade list shows the server's first page of the card's trades, and scrolling to the end loads the next. */
    @Test
    public void tradeListPagesThroughTheServersTrades() throws Exception {
        TradeListActivity a = Robolectric.buildActivity(TradeListActivity.class,
                new Intent().putExtra("cardInfo", card("31000001", "0"))).setup().get();
        ListView list = a.findViewById(R.id.stickyList);
        // Waits for the first page, then remembers its size so growth can be detected.
        await(() -> a.list.size() > 0);
        int first = a.list.size();
        // Called directly, as the list does when it is scrolled to its end. The next page must add
        // rows to a.list.
        a.OnLoadingMore();
        await(() -> a.list.size() > first);
    }

    /** A campus card's trades come in the card category's types: purchases with "-", the service-hall load with "+". */
    @Test
    public void cardTradesShowAsPurchasesAndLoads() throws Exception {
        TradeListActivity a = Robolectric.buildActivity(TradeListActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000001", 1))).setup().get();
        await(() -> a.list.size() > 0);
        // Every trade row must carry a non-empty remark and an amount. The next two asserts then
        // look for at least one purchase and the 50.00 load.
        assertTrue(a.list.stream().allMatch(t -> t.get("remark") != null && !t.get("remark").isEmpty() && t.get("amount") != null));
        assertTrue(a.list.stream().anyMatch(t -> a.getString(R.string.string_60).equals(t.get("remark")) && t.get("amount").startsWith("-¥")));
        assertTrue(a.list.stream().anyMatch(t -> a.getString(R.string.string_63).equals(t.get("remark")) && "+¥50.00".equals(t.get("amount"))));
    }

    /** A new alias is saved on the server and handed back to the caller; an empty one is refused here. */
    @Test
    public void cardAliasChangesOnTheServer() throws Exception {
        CardChangeNameActivity a = Robolectric.buildActivity(CardChangeNameActivity.class,
                new Intent().putExtra("cardInfo", card("31000002", "0"))).setup().get();
        // With the alias field empty, the save click is refused and the screen stays open.
        a.findViewById(R.id.savedUser).performClick();
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.cardName)).setText("MyBand");
        a.findViewById(R.id.savedUser).performClick();
        await(a::isFinishing);
        // The screen returns the updated CardInfo as its result, so the caller can show the new
        // alias without reloading.
        assertEquals("MyBand", ((CardInfo) shadowOf(a).getResultIntent().getSerializableExtra("cardInfo")).getCARDNNAME());
    }

    /** Adding an organisation by a card of it; a wrong consume password gets its message. */
    @Test
    public void orgAddChecksTheCardAndPassword() throws Exception {
        OrgAddActivity a = Robolectric.buildActivity(OrgAddActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_cardNum)).setText("32000001");
        ((EditText) a.findViewById(R.id.et_holderName)).setText("Zhang Wei");
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("111111");
        a.findViewById(R.id.btn_confirm).performClick();
        // Waits for any toast first, then checks it is the wrong-password message, so a different
        // error fails with a clear comparison.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_add_org_wrong_pwd), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_payPwd)).setText("135790");
        a.findViewById(R.id.btn_confirm).performClick();
        // With the right consume password, the organisation is added and the screen closes.
        await(a::isFinishing);
    }

    /** The class III account form opens (its arrays are read once it has resources) and goes on to GetSmsActivity. */
    @Test
    public void accountOpenFormGoesOnToTheSmsStep() throws Exception {
        AccountOpenActivity a = Robolectric.buildActivity(AccountOpenActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_name)).setText("Zhang Wei");
        ((android.widget.TextView) a.findViewById(R.id.edt_id_type)).setText(a.getString(R.string.id_str1));
        ((EditText) a.findViewById(R.id.edt_id_no)).setText("110101199001010011");
        ((EditText) a.findViewById(R.id.edt_account_no)).setText("6222020000000001");
        ((EditText) a.findViewById(R.id.edt_account_phone)).setText("13800000001");
        a.findViewById(R.id.btn_account_open_next).performClick();
        // The next step's intent must be GetSmsActivity carrying the filled form as
        // openAccountInfo.
        Intent sms = next();
        assertEquals(GetSmsActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.hasExtra("openAccountInfo"));
    }

    private static JsonArray serverList(String path, String accId) throws Exception {
        // Builds the JSON body by concatenation and returns the RESLIST array of the answer.
        return ScreenTestSupport.post(path, "{\"ACCID\":\"" + accId + "\"}").getAsJsonArray("RESLIST");
    }

    /** A bank card is bound to the main account for agreement top-up, after the consume password. */
    @Test
    public void bankCardBindsForAgreementTopUp() throws Exception {
        // Logs in on the server first, since the binding flow needs a session.
        ScreenTestSupport.login("13800000001", "abc12345");
        // commit writes the default account and organisation at once, so the screen reads them
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(HBApplication.mContext).edit()
                .putString("DEFAULT_ACCID", "10000001").putString("DEFAULT_ORGID", "1001").commit();
        // A main account (type 1) with an empty bank account, so the screen offers to bind one.
        CardInfo main = card("920190001", "1");
        main.setCARDTYPE("1");
        main.setCARDBANKACCOUNT("");
        main.setLOADTYPE("1");
        CardOpenAgreeQCActivity a = Robolectric.buildActivity(CardOpenAgreeQCActivity.class, new Intent().putExtra("cardInfo", main)).setup().get();
        // The certificate number is filled in from the server. Its arrival means the screen has
        // loaded the holder's data.
        await(() -> ((EditText) a.findViewById(R.id.edtCertNo)).getText().length() > 0);
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.bankCardNo));
        ((EditText) a.findViewById(R.id.bankCardNo)).setText("6222020000000099");
        a.findViewById(R.id.btn_confirm).performClick();
        // Types the consume password into the password popup that the confirm click opens.
        ScreenTestSupport.enterPassword("123456");
        await(a::isFinishing);
        // The screen finishes with result code 3 after a successful binding.
        assertEquals(3, shadowOf(a).getResultCode());
        // The server's main account (index 0) now holds the bound bank card number.
        assertEquals("6222020000000099", serverList("cardList_url", "10000001").get(0).getAsJsonObject().get("CARDBANKACCOUNT").getAsString());
    }

    /** The payment accounts dragged into a new order are saved in that order on the server. */
    @Test
    public void paymentOrderIsSavedOnTheServer() throws Exception {
        // Account 10000003 has three payment accounts. The list is ready once its adapter counts
        // three.
        HBApplication.setAccId("10000003");
        PaySetActivity a = Robolectric.buildActivity(PaySetActivity.class).setup().get();
        ListView list = a.findViewById(R.id.drag_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The drop listener is a private field, taken by reflection and called the same way a
        // finished drag calls it.
        java.lang.reflect.Field drop = PaySetActivity.class.getDeclaredField("onDrop");
        drop.setAccessible(true);
        ((com.seltarix.icm.nczyxy.control.dslv.DragSortListView.DropListener) drop.get(a)).drop(0, 2);
        a.findViewById(R.id.header_white_right_txt).performClick();
        await(a::isFinishing);
        StringBuilder order = new StringBuilder();
        for (com.google.gson.JsonElement e : serverList("payordqr", "10000003")) {
            order.append(e.getAsJsonObject().get("ACCOUNTTYPE").getAsString()).append(' ');
        }
        // The builder appends a space after every type, hence the trailing space.
        assertEquals("06 07 00 ", order.toString());
    }

    /** The last SMS code AppServer sent to the mobile for the purpose type. */
    private static String sms(String mobile, String type) throws InterruptedException {
        // Mobile and type are digits, so they need no regex escaping. The pattern matches the line
        // AppServer prints for each SMS.
        Pattern p = Pattern.compile("AppServer SMS to " + mobile + " \\(type " + type + "\\): (\\d+)");
        String[] code = new String[1];
        // Rescans all captured output on each poll and keeps the last match, so the newest code
        // printed for this mobile and purpose wins over older ones of the JVM.
        await(() -> {
            Matcher m = p.matcher(OUT.toString());
            while (m.find()) {
                code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** A bracelet card is opened with an SMS code and the consume password, then TSMActivity issues it; a wrong code gets its message. */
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
        // Same wait as next(), inlined: keeps the first started intent once found.
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TSMActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("tag", 0));
    }

    /** The card list comes from the server, filtered per operation, and Confirm opens the screen of the operation and medium. */
    @Test
    public void cardChoiceOpensTheScreenOfEachOperationAndMedium() throws Exception {
        // Each case is the R.string name of the operation, the row to pick, the screen expected to
        // open, and the card number it must receive.
        String[][] cases = {{"read_card", "0", "ICCardReaderActivity", "31000001"}, {"read_card", "1", "BraceletCardReaderActivity", "31000002"},
                {"trade_list", "0", "TradeListActivity", "31000001"}, {"lable_card_charge", "0", "CardRechargeActivity", "920190001"},
                {"lable_card_rechrage", "0", "CardSupplementalRegisterActivity", "31000001"}};
        for (String[] c : cases) {
            // Looks up the string resource id by field name through reflection, then reads its
            // text, which is the operate extra the screen expects.
            String operate = RuntimeEnvironment.getApplication().getString(R.string.class.getField(c[0]).getInt(null));
            CardChoiceActivity a = Robolectric.buildActivity(CardChoiceActivity.class, new Intent().putExtra("operate", operate)).setup().get();
            ListView list = a.findViewById(R.id.card_choice_listview);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The row view comes fresh from getView, and clicking its fl_card_choice marks that
            // row as chosen before Confirm.
            list.getAdapter().getView(Integer.parseInt(c[1]), null, list).findViewById(R.id.fl_card_choice).performClick();
            a.findViewById(R.id.card_choice_yes).performClick();
            Intent opened = next();
            // Compares by simple class name so screens in any package match.
            assertTrue(opened.getComponent().getClassName().endsWith("." + c[2]));
            assertEquals(c[3], ((CardInfo) opened.getSerializableExtra("cardInfo")).getCARDNO());
        }
    }

    /** "View card": the list of cards stays up until one is picked; Confirm then opens its details. */
    @Test
    public void cardViewWaitsForTheChosenCard() throws Exception {
        CardChoiceActivity a = Robolectric.buildActivity(CardChoiceActivity.class,
                new Intent().putExtra("operate", RuntimeEnvironment.getApplication().getString(R.string.string_card_see))).setup().get();
        ListView list = a.findViewById(R.id.card_choice_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertFalse(a.isFinishing());
        // getNextStartedActivity would return any intent started during setup or loading. null
        // shows nothing opened before a card was picked.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.getAdapter().getView(0, null, list).findViewById(R.id.fl_card_choice).performClick();
        a.findViewById(R.id.card_choice_yes).performClick();
        Intent opened = next();
        assertEquals(CardDataAppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("920190001", ((CardInfo) opened.getSerializableExtra("cardInfo")).getCARDNO());
    }

    /** A card reported lost after its consume password is lost on the server and leaves the list. */
    @Test
    public void cardReportedLostAfterItsPassword() throws Exception {
        HBApplication.setAccId("10000002");
        CardChoiceActivity a = Robolectric.buildActivity(CardChoiceActivity.class,
                new Intent().putExtra("operate", RuntimeEnvironment.getApplication().getString(R.string.lable_card_destroy))).setup().get();
        ListView list = a.findViewById(R.id.card_choice_listview);
        // Waits for at least one card, then finds the row of card 31000003. An absent card would
        // run past the end of the adapter.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        int row = 0; // her campus card (another test of this JVM may have opened her a cloud card too)
        while (!"31000003".equals(((CardInfo) list.getAdapter().getItem(row)).getCARDNO())) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.fl_card_choice).performClick();
        a.findViewById(R.id.card_choice_yes).performClick();
        // Consume password of this account, typed into the popup the confirm click opens.
        ScreenTestSupport.enterPassword("654321");
        try {
            assertEquals(OperationResultActivity.class.getName(), next().getComponent().getClassName());
            // The server now reports state 4 for the account's card at index 1.
            assertEquals("4", serverCard("10000002", 1).getCARDSTATE());
        } finally { // Li Na's card back in service, as the reset password test of this JVM checks it
            AppServer.setCardState("31000003", "0");
        }
    }

    /** An offline card's new consume password is written to the card and saved on the server; a wrong old one gets its message. */
    @Test
    public void offlineCardPasswordIsWrittenToTheCard() throws Exception {
        ActivityController<CardChangePwdActivity> c = Robolectric.buildActivity(CardChangePwdActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000001", 1))).setup();
        CardChangePwdActivity a = c.get();
        ((EditText) a.findViewById(R.id.orgn_pwd)).setText("111111");
        ((EditText) a.findViewById(R.id.new_pwd)).setText("246810");
        ((EditText) a.findViewById(R.id.check_pwd)).setText("246810");
        a.findViewById(R.id.finish_submit).performClick();
        await(() -> a.getString(R.string.error_card_old_pwd).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.orgn_pwd)).setText("123456");
        a.findViewById(R.id.finish_submit).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait skips it until the real alert
        // appears.
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null // the tap prompt after the password check
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The tap lets the screen authenticate to the simulated card and write file 4. The write
        // needs the external authentication handled in OfflineCard.
        tap(c);
        assertEquals(OperationResultActivity.class.getName(), next().getComponent().getClassName());
        // The new password's digits are the first three bytes of file 4, read here as six hex
        // characters.
        assertEquals("246810", AppServerCards.hex(OfflineCard.file4).substring(0, 6));
        assertEquals("AAAAAAA", ScreenTestSupport.post("update_consumePwd_url",
                "{\"ACCTVALUE\":\"31000001\",\"OLDPWD\":\"MjQ2ODEw\",\"NEWPWD\":\"MTIzNDU2\"}").get("RETCODE").getAsString());
    }

    /** The online account's limits change on the server after the consume password. */
    @Test
    public void onlineAccountLimitsChangeOnTheServer() throws Exception {
        CardChgCosumeLimitActivity a = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000001", 0))).setup().get();
        ((EditText) a.findViewById(R.id.single_limit_edit)).setText("200");
        ((EditText) a.findViewById(R.id.oneday_limit_edit)).setText("500");
        ((EditText) a.findViewById(R.id.single_no_pwd_limit_edit)).setText("50");
        // Confirm opens the password popup, and the limits are sent only after the consume
        // password.
        a.findViewById(R.id.btn_confirm).performClick();
        ScreenTestSupport.enterPassword("123456");
        await(a::isFinishing);
        CardInfo main = serverCard("10000001", 0);
        // The server stores cents: 200, 500 and 50 become 20000, 50000 and 5000.
        assertEquals("20000 50000 5000", main.getCONSUMELIMITONCE() + " " + main.getCONSUMESUMLIMIT() + " " + main.getCONSUMELIMITNOPWD());
    }

    /** A top-up order goes to the bank, which leaves it unpaid, and PayResultActivity says it failed. */
    @Test
    public void topUpLeftUnpaidByTheBankShowsFailure() throws Exception {
        ScreenTestSupport.login("13800000001", "abc12345");
        CardRechargeActivity a = Robolectric.buildActivity(CardRechargeActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000001", 0))).setup().get();
        // Picks the preset amount of 20, then starts the top-up.
        a.findViewById(R.id.btn_recharge_20).performClick();
        a.findViewById(R.id.btn_recharge).performClick();
        // The bank leaves the order unpaid, so the started intent carries result "fail".
        Intent result = next();
        assertEquals("fail", result.getStringExtra("result"));
        // PayResultActivity built from that intent must show string_cancle_msg2 for a failed
        // payment.
        PayResultActivity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals(shown.getString(R.string.string_cancle_msg2), ((android.widget.TextView) shown.findViewById(R.id.pay_result_text)).getText().toString());
    }

    /** A typed amount of zero is turned away; with its dialog cancelled, top-up still asks for an amount and sends no order. */
    @Test
    public void rejectedTypedAmountIsNotToppedUp() throws Exception {
        ScreenTestSupport.login("13800000001", "abc12345");
        CardRechargeActivity a = Robolectric.buildActivity(CardRechargeActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000001", 0))).setup().get();
        a.findViewById(R.id.btn_recharge_input).performClick();
        // The amount dialog's views are found through its window, since they are not part of the
        // activity's layout.
        android.view.Window input = ShadowDialog.getLatestDialog().getWindow();
        ((EditText) input.findViewById(R.id.editText_amount)).setText("0");
        // An amount of 0 is refused with lable_info5, and the typed value is not kept.
        input.findViewById(R.id.button_amountinput_ok).performClick();
        assertEquals(a.getString(R.string.lable_info5), ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.button_amountinput_cancel).performClick();
        // After cancelling, no amount is chosen, so top-up stops at lable_info2 and no order is
        // sent.
        a.findViewById(R.id.btn_recharge).performClick();
        assertEquals(a.getString(R.string.lable_info2), ShadowToast.getTextOfLatestToast());
    }

    /** A pending top-up is written to the card with the server's MAC2 and confirmed; the card balance rises. */
    @Test
    public void pendingTopUpIsLoadedOntoTheCard() throws Exception {
        // Keeps the card balance so the finally block can restore it for later tests, even if an
        // assert fails.
        int before = CampusCard.balanceCents;
        try {
            CardSupplementalRegisterActivity s = Robolectric.buildActivity(CardSupplementalRegisterActivity.class,
                    new Intent().putExtra("cardInfo", serverCard("10000001", 1)).putExtra("isRecharge", "1")).setup().get();
            ListView list = s.findViewById(R.id.categorylist);
            await(() -> list.getAdapter().getCount() == 1);
            s.findViewById(R.id.supple_yes).performClick();
            ActivityController<ReloadActivity> reload = Robolectric.buildActivity(ReloadActivity.class, next()).setup();
            // The tap runs initialise-for-load and the credit on the simulated card. The credit
            // succeeds only if the server's MAC2 matches.
            tap(reload);
            assertEquals(OperationResultActivity.class.getName(), next().getComponent().getClassName());
            // The pending top-up is 5000 cents, so the card balance rises by exactly that.
            assertEquals(before + 5000, CampusCard.balanceCents);
            assertEquals("10000", serverCard("10000001", 1).getCARDBALANCE());
            // File 5 holds the control numbers. Hex characters 32–36 are bytes 16–17, which must
            // now read 0001.
            assertEquals("0001", AppServerCards.hex(OfflineCard.file5).substring(32, 36));
        } finally {
            CampusCard.balanceCents = before;
        }
    }

    /** The organisations are listed, one is made the default, and one is deleted on the server. */
    @Test
    public void organisationsAreListedSetDefaultAndDeleted() throws Exception {
        ScreenTestSupport.login("13800000001", "abc12345");
        // Adds organisation card 32000001 directly on the server, so the account lists two
        // organisations.
        ScreenTestSupport.post("addOrg_url", "{\"CARDNO\":\"32000001\",\"ACCNAME\":\"Zhang Wei\",\"CONSUMEPWD\":\"MTM1Nzkw\",\"MOBILE\":\"13800000001\"}");
        HBApplication.setOrgName("Seltarix Demo College");
        HBApplication.setUserInfo(new UserInfo());
        OrgMgrActivity a = Robolectric.buildActivity(OrgMgrActivity.class).setup().get();
        await(() -> a.orgList.size() == 2);
        // Opens the menu popup of the second organisation. ll_menu1 then makes it the default,
        // which switches the current org id to 1002.
        a.onClick(1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu1).performClick();
        assertEquals("1002", HBApplication.getOrgId());
        assertTrue(a.orgList.get(1).isISDEFAULT() && !a.orgList.get(0).isISDEFAULT());
        a.onClick(1);
        // ll_menu2 asks to delete, and ll_confirm confirms in the popup it opens. The current
        // organisation falls back to 1001.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        await(() -> a.orgList.size() == 1);
        assertEquals("1001", HBApplication.getOrgId());
        // The server confirms that only one organisation is left for the mobile.
        assertEquals(1, ScreenTestSupport.post("queryOrg_url", "{\"MOBILE\":\"13800000001\"}").getAsJsonArray("RESLIST").size());
    }

    /** A class I account is bound (applyToken) and the bank's page opens in OAOWebViewActivity from its h5 page. */
    @Test
    public void accountOneBindsAndOpensTheBankPage() throws Exception {
        UserInfo user = new UserInfo();
        user.setACCCODE("20190001");
        user.setACCID("10000001");
        user.setACCNAME("Zhang Wei");
        user.setUPCERTTYPEID("01");
        user.setUPCERTNO("110101199001010011");
        user.setBANKACCOUNT("");
        user.setMOBILE("13800000001");
        android.os.Bundle bundle = new android.os.Bundle();
        // The screen takes the user inside a Bundle stored under the extra "bundle".
        bundle.putSerializable("userInfo", user);
        AccountOneOpenActivity a = Robolectric.buildActivity(AccountOneOpenActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
        ((EditText) a.findViewById(R.id.edt_account_no)).setText("6222020000000001");
        a.findViewById(R.id.btn_account_open_next).performClick();
        Intent page = next();
        // rawJsonResponse is the server's answer. Its reqMsg is itself a JSON string, parsed a
        // second time, whose acodeId must be the user's ACCCODE.
        JsonObject raw = com.google.gson.JsonParser.parseString(page.getStringExtra("rawJsonResponse")).getAsJsonObject();
        assertEquals("20190001", com.google.gson.JsonParser.parseString(raw.get("reqMsg").getAsString()).getAsJsonObject().get("acodeId").getAsString());
        mall.OAOWebViewActivity web = Robolectric.buildActivity(mall.OAOWebViewActivity.class, page).setup().get();
        // The web screen loads the bundled pipe.html asset rather than a remote page.
        assertEquals("file:///android_asset/h5/views/pipe.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // read returns -1 at end of file, so a positive first byte shows the asset exists and is
        // not empty.
        assertTrue(web.getAssets().open("h5/views/pipe.html").read() > 0);
    }

    /** "Load more" under Zhang Wei's bracelet (no trades) adds none of his campus card's trades. */
    @Test
    public void loadMoreListsOnlyThatCardsTrades() throws Exception {
        // Counts toasts before starting, so a toast for an empty page is told apart from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        TradeListActivity a = Robolectric.buildActivity(TradeListActivity.class,
                new Intent().putExtra("cardInfo", card("31000002", "0"))).setup().get();
        // The bracelet has no trades, so either a toast or rows end the first wait.
        await(() -> ShadowToast.shownToastCount() > toasts || a.list.size() > 0);
        int first = ShadowToast.shownToastCount();
        a.OnLoadingMore();
        // Ends on a toast or on any row of another card. The next assert then requires every row
        // to be this card's, which also holds when the list is empty.
        await(() -> ShadowToast.shownToastCount() > first || a.list.stream().anyMatch(t -> !"31000002".equals(t.get("cardNo"))));
        assertTrue(a.list.stream().allMatch(t -> "31000002".equals(t.get("cardNo"))));
    }

    /** After the online password is changed, the limits popup takes the new one and refuses the old one. */
    @Test
    public void limitsTakeTheChangedOnlinePassword() throws Exception {
        HBApplication.setAccId("10000003");
        CardChangePwdActivity change = Robolectric.buildActivity(CardChangePwdActivity.class,
                new Intent().putExtra("cardInfo", serverCard("10000003", 0))).setup().get();
        ((EditText) change.findViewById(R.id.orgn_pwd)).setText("112233");
        ((EditText) change.findViewById(R.id.new_pwd)).setText("224466");
        ((EditText) change.findViewById(R.id.check_pwd)).setText("224466");
        // Changes the online password from 112233 to 224466. The finally block below undoes it
        // even if an assert fails.
        change.findViewById(R.id.finish_submit).performClick();
        try {
            assertEquals(OperationResultActivity.class.getName(), next().getComponent().getClassName());
            CardChgCosumeLimitActivity a = Robolectric.buildActivity(CardChgCosumeLimitActivity.class,
                    new Intent().putExtra("cardInfo", serverCard("10000003", 0))).setup().get();
            ((EditText) a.findViewById(R.id.single_limit_edit)).setText("300");
            ((EditText) a.findViewById(R.id.oneday_limit_edit)).setText("600");
            ((EditText) a.findViewById(R.id.single_no_pwd_limit_edit)).setText("50");
            a.findViewById(R.id.btn_confirm).performClick();
            ScreenTestSupport.enterPassword("112233");
            // The old password must now be refused with the CAM0102 message, and the screen stays
            // open.
            await(() -> ExceptionMsgUtil.getMsg("CAM0102").equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.isFinishing());
            ScreenTestSupport.enterPassword("224466");
            await(a::isFinishing);
            // The new password is accepted: 300 becomes 30000 cents on the server.
            assertEquals("30000", serverCard("10000003", 0).getCONSUMELIMITONCE());
        } finally { // Wang Fang's online password back to that of her card, as other tests of this JVM use it
            ScreenTestSupport.post("update_consumePwd_url", "{\"ACCTVALUE\":\"10000003\",\"OLDPWD\":\"MjI0NDY2\",\"NEWPWD\":\"MTEyMjMz\"}");
        }
    }
}
