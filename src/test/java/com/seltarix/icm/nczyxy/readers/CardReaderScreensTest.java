/*
 * Robolectric tests of the card read screens, with CampusCard.CardIsoDep as a shadow, so an NFC
 * intent carrying CampusCard.tag() talks to the simulated card. setUp declares NFC and Bluetooth
 * present and sets that card's serial to "12345678". tap() delivers a tech-discovered intent to
 * ICCardReaderActivity, waits for it to finish and returns what it started, from which the result
 * and trade-log screens are built. quickRead() checks that the manifest sends such a tap to
 * CardReadResultQuickActivity and reads the card for a given holder name. One test uses a default
 * Bluetooth terminal instead of NFC.
 */
package com.seltarix.icm.nczyxy.readers;

import com.seltarix.icm.nczyxy.activity.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmlib.Bracelet;
import com.seltarix.icm.icmlib.CampusCard;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * A tap opens CardReadResultQuickActivity; ICCardReaderActivity reads a tapped campus
 * card → CardReadResultActivity → CardReadTradeLogActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CampusCard.CardIsoDep.class)
public class CardReaderScreensTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // NFC and Bluetooth are declared present and NFC hardware marked existing before any
        // screen is set up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        HBApplication.setOrgOfflineAID(CampusCard.AID);
        // Card reads go over NFC unless a test turns pay devices on, as the terminal test does.
        HBApplication.setIsSupportPayDevice(false);
        // CampusCard.serial is static, so it is set here to the value the tapped card must answer
        // with.
        CampusCard.serial = "12345678";
    }

    /**
     * The reader compares the tapped card with this serial; CARDNO is fixed at 31000001.
     */
    private static ActivityController<ICCardReaderActivity> reader(String cardSerial) {
        CardInfo card = new CardInfo();
        card.setCARDSERIALNO(cardSerial);
        card.setCARDNO("31000001");
        return Robolectric.buildActivity(ICCardReaderActivity.class, new Intent().putExtra("cardInfo", card)).setup();
    }

    /** Taps the card on the reader screen of a card with that serial; returns the next started activity (or null). */
    private Intent tap(String cardSerial) throws InterruptedException {
        ActivityController<ICCardReaderActivity> reader = reader(cardSerial);
        // newIntent hands the tag to the screen already set up, the way a tap reaches a running
        // activity.
        reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CampusCard.tag()));
        // Up to 1000 rounds of a 10 ms sleep and a main-looper idle (about 10 s).
        for (int i = 0; i < 1000 && !reader.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reader.get().isFinishing());
        // Null when the screen finished without starting anything, as with a refused card.
        return shadowOf(reader.get()).getNextStartedActivity();
    }

    @Test
    public void tappedCardShowsHolderBalanceStateAndTrades() throws Exception {
        Intent result = tap("12345678");
        CardReadResultActivity shown = Robolectric.buildActivity(CardReadResultActivity.class, result).setup().get();
        assertEquals("张伟", ((TextView) shown.findViewById(R.id.tv_cardName)).getText().toString());
        assertEquals("110101199001010011", ((TextView) shown.findViewById(R.id.tv_cert_no)).getText().toString().trim());
        assertEquals(shown.getString(R.string.id_str1), ((TextView) shown.findViewById(R.id.tv_cert_type)).getText().toString());
        // The card's balance of 50.00 is shown with a leading ¥.
        assertEquals("¥50.00", ((TextView) shown.findViewById(R.id.tv_balance1)).getText().toString());
        assertEquals(shown.getString(R.string.lable_cust), ((TextView) shown.findViewById(R.id.tv_type1)).getText().toString());

        shown.findViewById(R.id.trade_log_view).performClick();
        CardReadTradeLogActivity log = Robolectric.buildActivity(CardReadTradeLogActivity.class,
                shadowOf(shown).getNextStartedActivity()).setup().get();
        ListView list = log.findViewById(R.id.stickyList);
        // The card holds two trades; the first row is a 50.00 credit, shown with a plus sign.
        assertEquals(2, list.getAdapter().getCount());
        TextView amount = list.getAdapter().getView(0, null, list).findViewById(R.id.amount);
        assertEquals("+¥50.00", amount.getText().toString());
    }

    @Test
    public void cardOfAnotherSerialIsRefused() throws Exception {
        // The reader expects serial 87654321, but the card answers with 12345678, so nothing is
        // started and a toast explains.
        assertEquals(null, tap("87654321"));
        assertEquals("读卡失败，请使用正确的卡片", ShadowToast.getTextOfLatestToast());
    }

    /** The default terminal's address is a bracelet's: it links but offers no card-reader service. */
    @Test
    public void defaultTerminalThatIsNoCardReaderFailsToConnect() throws Exception {
        HBApplication.setIsSupportPayDevice(true);
        // Registers a bracelet at this address; the DEVICE preference below makes that address the
        // default terminal.
        Bracelet.near("00:11:22:33:44:88", true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("DEVICE",
                "[{\"ID\":1,\"ISDEFAULT\":true,\"NAME\":\"T1\",\"ADDRESS\":\"00:11:22:33:44:88\"}]").commit();
        ICCardReaderActivity reader = reader("12345678").get();
        reader.findViewById(R.id.btn_card_ready).performClick();
        // The loop ends after about 10 s even if the screen stays open, because only the toast is
        // checked.
        for (int i = 0; i < 1000 && !reader.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("连接失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** The tapped card read by CardReadResultQuickActivity for the logged-in holder of that name. */
    private static CardReadResultQuickActivity quickRead(String holder) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // ACCNAME is the holder name the card's name is compared with; the account id and the
        // card's AID are stored the same way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_ACCID", "10000001")
                .putString("ACCNAME", holder).putString("DEFAULT_ORG_OFF_AID", CampusCard.AID).commit();
        Intent tap = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).setPackage(app.getPackageName())
                .putExtra(NfcAdapter.EXTRA_TAG, CampusCard.tag());
        // The tap must resolve to the quick-read screen through the manifest, not only when it is
        // started directly.
        assertEquals(CardReadResultQuickActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        CardReadResultQuickActivity quick = Robolectric.buildActivity(CardReadResultQuickActivity.class, tap).setup().get();
        TextView name = quick.findViewById(R.id.tv_cardName);
        // Up to 200 rounds of 10 ms, ending early once the screen finishes or shows a name.
        for (int i = 0; i < 200 && !quick.isFinishing() && name.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return quick;
    }

    @Test
    public void tapOpensQuickReadOfTheHoldersCardAndRefusesAnothers() throws Exception {
        CardReadResultQuickActivity quick = quickRead("张伟");
        assertEquals("张伟", ((TextView) quick.findViewById(R.id.tv_cardName)).getText().toString());
        assertEquals("50.00 元", ((TextView) quick.findViewById(R.id.tv_balance1)).getText().toString());
        assertEquals("正常", ((TextView) quick.findViewById(R.id.tv_type1)).getText().toString());

        // "Li Na" is not the card's holder "张伟", so the quick read refuses the card and closes.
        assertTrue(quickRead("Li Na").isFinishing());
        assertEquals("读卡失败，请使用正确的卡片", ShadowToast.getTextOfLatestToast());
    }
}
