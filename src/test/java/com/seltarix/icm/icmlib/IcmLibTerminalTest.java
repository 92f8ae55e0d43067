/*
 * Runs IcmLib and ReadCardOperatorImpl end to end against a simulated reader. It enables Bluetooth
 * and starts CardTerminal on the device at MAC, with CampusCard behind it. It then connects, reads
 * balance, holder, state, serial and records, and disconnects. The terminal thread is started
 * before connect and interrupted in finally, so it never outlives the test.
 */
package com.seltarix.icm.icmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's IcmLib (initialised at start) connects the BLE card-reader terminal by
 * its MAC, ReadCardOperatorImpl reads the campus card in it (the terminal passes 7E16-wrapped APDUs to
 * the test card), then disConnect.
 */
@RunWith(RobolectricTestRunner.class)
public class IcmLibTerminalTest {

    private static final String MAC = "00:11:22:33:44:66";

    @Test
    public void connectsTerminalReadsCardAndDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);

        // 6F header + 7E160000 Lc + the card's APDU; the answer goes back under an 80 header.
        Thread terminal = CardTerminal.start(device, payload -> CampusCard.answer(Arrays.copyOfRange(payload, 5, payload.length)));
        try {
            IcmLib icmLib = HBApplication.mIcmLib;
            // -1 means the callback has not run yet; any code it reports replaces it.
            AtomicInteger connected = new AtomicInteger(-1);
            icmLib.connect(app, 262144, 10, MAC, (code, data) -> connected.set(code));
            // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all,
            // wait for the connect callback.
            for (int i = 0; i < 1000 && connected.get() < 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0, connected.get());

            ReadCardOperatorImpl card = new ReadCardOperatorImpl(app);
            // The expected 50.00 is the card's 5000 cents as returned by GET BALANCE.
            assertEquals(50.00f, card.getBlanceResult(CampusCard.AID), 0.001f);
            CardHolderInfo holder = card.getCardholderMessage(CampusCard.AID);
            assertEquals("张伟", holder.getName());
            assertEquals("01", holder.getCertType());
            // The card's file 15 holds zero at offset 1C, hence state "00".
            assertEquals("00", card.getStateResult(CampusCard.AID));
            assertEquals(CampusCard.serial, card.getCardSerialNo(CampusCard.AID));
            List<TradeLog> trades = card.getRecord(CampusCard.AID);
            assertEquals(2, trades.size());
            // Record 1 has type 02 and comes first; record 2 supplies the expected date and time.
            assertEquals("充值", trades.get(0).tradeType);
            assertEquals("2024-03-16 12:05:07", trades.get(1).tradeDate);
            // A card without the org's application: nothing is read.
            assertNull(card.getCardholderMessage("A0000003330199"));

            AtomicInteger closed = new AtomicInteger(-1);
            icmLib.disConnect((code, data) -> closed.set(code));
            // Checked right after disConnect returns, so the callback must have run before that
            // return.
            assertEquals(0, closed.get());
        } finally {
            // Stops the polling thread even when an assertion fails.
            terminal.interrupt();
        }
    }
}
