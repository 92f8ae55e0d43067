/*
 * Robolectric tests of the bracelet screens, with Bracelet.Gatt as a shadow and the static
 * CampusCard state as the card behind each bracelet. Scans are simulated by calling the adapter's
 * single LE scan callback with a device from Bracelet.near. When no bracelet is saved for a card,
 * the screen opens ConnectBLEActivity and pick() chooses the device there. Once a MAC is stored
 * under ORGANDCARDNAME with the key "1001" plus the card serial, a scan of that address is enough
 * for the screen to connect. Reads end in CardReadResultActivity; TSMActivity issues (tag 1) and
 * closes (tag 2) end in OperationResultActivity. CampusCard is reset before and after every test,
 * because other tests in the JVM share it.
 */
package com.seltarix.icm.nczyxy.readers;

import com.seltarix.icm.nczyxy.activity.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmlib.Bracelet;
import com.seltarix.icm.icmlib.CampusCard;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.util.SharedPreferencesUtil;
import com.seltarix.icm.stub.AppServer;

import java.nio.charset.Charset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bracelet read (ConnectBLEActivity picks it), its card issued by TSMActivity, and its card closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bracelet.Gatt.class)
public class BraceletScreensTest {
    /**
     * The address picked and saved in these tests; the tests compare it with the value stored for
     * "1001" plus the serial.
     */
    private static final String MAC = "00:11:22:33:44:77";

    @Before
    public void setUp() {
        // CampusCard is static, so its serial and written blocks would otherwise carry over from
        // an earlier test.
        CampusCard.reset();
        Bracelet.adapter();
        // "1001" is the org id that forms the prefix of the saved-bracelet key checked below; the
        // card's AID becomes the org's offline AID.
        HBApplication.setOrgId("1001");
        HBApplication.setOrgOfflineAID(CampusCard.AID);
    }

    /** The campus card as the other tests of this JVM find it (a close blanks its holder). */
    @After
    public void tearDown() {
        CampusCard.reset();
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep and a main-looper idle (about 10 s); fails unless the
     * screen finished.
     */
    private static void waitFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** The screen that scanned opens ConnectBLEActivity: the bracelet is seen and picked there. */
    private static void pick(Activity scanning, BluetoothDevice bracelet) {
        // The chooser intent the scanning screen started is replayed into ConnectBLEActivity, so
        // pick can only follow a screen that has just started it.
        Intent chooser = shadowOf(scanning).getNextStartedActivity();
        ConnectBLEActivity connect = Robolectric.buildActivity(ConnectBLEActivity.class, chooser).setup().get();
        // One scan result at -50 dBm with Bracelet.ADVERT puts the device in the list; the idle
        // lets the list update before the click.
        shadowOf(Bracelet.adapter()).getSingleLeScanCallback().onLeScan(bracelet, -50, Bracelet.ADVERT);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = connect.findViewById(R.id.ble_list);
        // Row 0 is the only device reported; the idle after the click lets the pick reach the
        // waiting screen.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The card's serial is set to CampusCard.serial, so it matches the card on the bracelet. The
     * ready click starts the scan, and with no bracelet saved it opens the chooser.
     */
    private static BraceletCardReaderActivity reader() {
        CardInfo card = new CardInfo();
        card.setCARDSERIALNO(CampusCard.serial);
        BraceletCardReaderActivity reader = Robolectric.buildActivity(BraceletCardReaderActivity.class,
                new Intent().putExtra("cardInfo", card)).setup().get();
        reader.findViewById(R.id.btn_card_ready).performClick();
        return reader;
    }

    @Test
    public void braceletIsPickedConnectedReadAndSaved() throws Exception {
        BraceletCardReaderActivity reader = reader();
        pick(reader, Bracelet.near(MAC, true));
        waitFinishing(reader);
        Intent result = shadowOf(reader).getNextStartedActivity();
        assertEquals(CardReadResultActivity.class.getName(), result.getComponent().getClassName());
        // The balance, holder and two trade records come from the simulated card and are passed to
        // the result screen as extras.
        assertEquals("50.00", result.getStringExtra("cardBalance"));
        assertEquals("张伟", ((CardHolderInfo) result.getSerializableExtra("cardHolderInfo")).getName());
        assertEquals(2, ((java.util.List<?>) result.getSerializableExtra("tmpLogData")).size());
        // A successful read saves the picked MAC under "1001" plus the serial, so later reads of
        // this card skip the chooser.
        assertEquals(MAC, SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + CampusCard.serial));
    }

    @Test
    public void savedBraceletThatRefusesTheLinkClosesTheReader() throws Exception {
        // With the MAC saved beforehand, the reader starts no chooser, and the scan callback is
        // driven directly.
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + CampusCard.serial, MAC);
        BluetoothDevice bracelet = Bracelet.near(MAC, false);
        BraceletCardReaderActivity reader = reader();
        shadowOf(Bracelet.adapter()).getSingleLeScanCallback().onLeScan(bracelet, -50, Bracelet.ADVERT);
        waitFinishing(reader);
        // A refused link starts no result screen, and the failure shows only as a toast.
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertEquals(reader.getString(R.string.bracelet_connect_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedBraceletIsReadWhenAnotherDeviceIsSeenFirst() throws Exception {
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + CampusCard.serial, MAC);
        BraceletCardReaderActivity reader = reader();
        // A bracelet with another address is reported first; the reader must pass over it and
        // connect when the saved address appears.
        shadowOf(Bracelet.adapter()).getSingleLeScanCallback().onLeScan(Bracelet.near("00:11:22:33:44:88", true), -50, Bracelet.ADVERT);
        shadowOf(Bracelet.adapter()).getSingleLeScanCallback().onLeScan(Bracelet.near(MAC, true), -50, Bracelet.ADVERT);
        waitFinishing(reader);
        assertEquals(CardReadResultActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tsmIssuesACardToTheBlankBraceletAndSavesIt() throws Exception {
        // TSM work goes through the server, so the stub is started and an account id set.
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        BluetoothDevice bracelet = Bracelet.near(MAC, true);
        // Tag 1 is the issue mode, as close() uses tag 2; the password and card name go with the
        // new card.
        TSMActivity tsm = Robolectric.buildActivity(TSMActivity.class, new Intent().putExtra("tag", 1)
                .putExtra("address", MAC).putExtra("password", "123456").putExtra("cardName", "My bracelet")).setup().get();
        tsm.findViewById(R.id.btn_card_ready).performClick();
        pick(tsm, bracelet);
        waitFinishing(tsm);
        OperationResultActivity shown = Robolectric.buildActivity(OperationResultActivity.class,
                shadowOf(tsm).getNextStartedActivity()).setup().get();
        // "开卡成功" is the success note the result screen shows for an issued card.
        assertEquals("开卡成功", ((TextView) shown.findViewById(R.id.tv_op_note)).getText().toString());
        assertEquals(MAC, SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + CampusCard.serial));
        // The server's script wrote the holder and a card number on the bracelet's card.
        assertEquals("Zhang Wei", new String(CampusCard.written.get((byte) 0x96), 2, 9, Charset.forName("GBK")));
        assertTrue(CampusCard.written.containsKey((byte) 0x95));
    }

    /** TSMActivity closing the card (tag 2) on the bracelet saved for it: the screen is left when the close ends. */
    private static TSMActivity close(Intent intent) {
        // A saved MAC is assumed, so the scan alone leads the screen to the bracelet; the caller
        // waits for the finish.
        TSMActivity tsm = Robolectric.buildActivity(TSMActivity.class, intent).setup().get();
        tsm.findViewById(R.id.btn_card_ready).performClick();
        shadowOf(Bracelet.adapter()).getSingleLeScanCallback().onLeScan(Bracelet.near(MAC, true), -50, Bracelet.ADVERT);
        return tsm;
    }

    /** Close mode → the bracelet card → its password → TSMActivity runs the closing script; the server drops the card. */
    @Test
    public void braceletCardIsClosedThroughTheTsmScreen() throws Exception {
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        // tearDown's reset gives the other tests back the default serial.
        CampusCard.serial = "CAFE0015"; // a bracelet card of this test's own, issued first
        // Issued the same way as in tsmIssuesACardToTheBlankBraceletAndSavesIt, which also saves
        // MAC for CAFE0015; the close below relies on that saved bracelet.
        TSMActivity open = Robolectric.buildActivity(TSMActivity.class, new Intent().putExtra("tag", 1)
                .putExtra("password", "123456").putExtra("cardName", "To close")).setup().get();
        open.findViewById(R.id.btn_card_ready).performClick();
        pick(open, Bracelet.near(MAC, true));
        waitFinishing(open);
        // Taken off the queue and not checked.
        shadowOf(open).getNextStartedActivity(); // the opening's result screen
        CardChoiceActivity choice = Robolectric.buildActivity(CardChoiceActivity.class, new Intent().putExtra("operate",
                RuntimeEnvironment.getApplication().getString(R.string.lable_card_destroy1))).setup().get();
        ListView list = choice.findViewById(R.id.card_choice_listview);
        // The card list loads asynchronously, so the test waits until the adapter exists and has
        // rows.
        ScreenTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        // Walks the rows until the one whose serial is CAFE0015, since the account may hold other
        // cards.
        while (!"CAFE0015".equals(((CardInfo) list.getAdapter().getItem(row)).getCARDSERIALNO())) {
            row++;
        }
        // A row view is built from the adapter and its fl_card_choice clicked to select the card;
        // card_choice_yes then confirms the choice.
        list.getAdapter().getView(row, null, list).findViewById(R.id.fl_card_choice).performClick();
        choice.findViewById(R.id.card_choice_yes).performClick();
        // The choice asks for the card's password; "123456" is the one the card was issued with.
        ScreenTestSupport.enterPassword("123456");
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent once found; the short-circuit on next[0] stops
        // later polls from calling getNextStartedActivity again, which would take the next queued
        // intent.
        ScreenTestSupport.waitFor(() -> next[0] != null || (next[0] = shadowOf(choice).getNextStartedActivity()) != null);
        // Tag 2 is the close mode that close() then runs.
        assertEquals(2, next[0].getIntExtra("tag", 0));
        TSMActivity tsm = close(next[0]);
        waitFinishing(tsm);
        OperationResultActivity shown = Robolectric.buildActivity(OperationResultActivity.class,
                shadowOf(tsm).getNextStartedActivity()).setup().get();
        assertEquals("销卡成功，卡余额稍后自动转入主账户", ((TextView) shown.findViewById(R.id.tv_op_note)).getText().toString());
        // The closed card must no longer appear in the account's card list on the server.
        assertFalse(ScreenTestSupport.post("cardList_url", "{\"ACCID\":\"10000001\"}").toString().contains("CAFE0015"));
        // Offset 2 of block 0x96 is where the holder's name was read from above.
        assertEquals(0, CampusCard.written.get((byte) 0x96)[2]); // the holder's name blanked on the bracelet
    }

    /** A card with loads or subsidies still waiting on the server is not closed; the screen stays. */
    @Test
    public void closeStopsAtAPendingLoad() throws Exception {
        AppServer.start(18080);
        HBApplication.setAccId("10000001");
        SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME, "1001" + CampusCard.serial, MAC);
        CardInfo card = new CardInfo(); // card 31000001 has a subsidy waiting (and a top-up until a test loads it)
        card.setCARDNO("31000001");
        card.setCARDID("31000001");
        card.setCARDSERIALNO(CampusCard.serial);
        // The card has pending entries on the server; with its bracelet saved, the scan in close()
        // reaches it directly.
        TSMActivity tsm = close(new Intent().putExtra("tag", 2).putExtra("password", "123456").putExtra("cardInfo", card));
        // A progress dialog shows while the server is asked; once it closes, the screen must still
        // be open with nothing started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ScreenTestSupport.waitFor(() -> !progress.isShowing());
        assertFalse(tsm.isFinishing());
        assertNull(shadowOf(tsm).getNextStartedActivity());
    }
}
