/*
 * Plays a bracelet reader for Robolectric tests. adapter() readies a phone with Bluetooth on.
 * near() makes a device whose GATT connection either fails or exposes a FEE1 service. The Gatt
 * shadow collects written pieces until a frame is whole, then sends answer()'s result as one
 * notification. The static gatt, notify and frame are set by near()'s interceptor and read by the
 * shadow, so only one bracelet link is live at a time.
 */
package com.seltarix.icm.icmlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.seltarix.icm.blelib.proltrol.LepaoProtocalImpl;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The bracelet ("手环") of the tests, holding the campus card: its GATT link takes frames 90 01/90 00
 * (power) and 91 + CLA INS P1 P2 (00 Le | Lc 00 body), has {@link CampusCard} answer the APDU and
 * notifies 91 00 00 00 00 + SW + data + 2 trailing bytes.
 */
public class Bracelet {
    /** Its advertisement: flags, then the 16-bit service FEE1 at bytes 5-6. */
    public static final byte[] ADVERT = {2, 1, 6, 3, 3, (byte) 0xE1, (byte) 0xFE};
    /**
     * Link that the shadow passes to the notification callback; replaced on each accepted
     * connection.
     */
    private static BluetoothGatt gatt;
    /**
     * Characteristic that carries each answer to the client; replaced on each accepted connection.
     */
    private static BluetoothGattCharacteristic notify;
    /**
     * Bytes written so far toward the current frame; emptied on connect and after each answered
     * frame.
     */
    private static byte[] frame = new byte[0];

    /** The phone's adapter, on, with the Bluetooth permissions granted. */
    public static BluetoothAdapter adapter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Enables the default adapter too, so code that asks for it instead of the manager's
        // adapter also sees Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LepaoProtocalImpl.QUIET_MS = 20;
        return adapter;
    }

    /** A bracelet at mac that accepts the GATT link, or refuses it. */
    public static BluetoothDevice near(String mac, boolean accepts) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        // The interceptor runs when the code under test opens a GATT connection to this device.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            if (!accepts) {
                // A refusal reports status 133 with STATE_DISCONNECTED and returns before any
                // service is added or connect() is called.
                shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb"), 0);
            // The notify characteristic gets a random UUID, so the client cannot look it up by a
            // fixed UUID.
            notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The 2902 descriptor is the one a client writes to turn notifications on.
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(g).addDiscoverableService(service);
            gatt = g;
            // Drops bytes left over from an earlier link before the new link starts.
            frame = new byte[0];
            g.connect();
        });
        return device;
    }

    /**
     * Turns a whole frame into the notification value. A power frame 90 xx is echoed as 90 xx 00
     * 00 00 90 00 00 00. Otherwise byte 5 picks the APDU form. When it is 0, Le is in byte 6, so
     * 91 00 B0 95 0A 00 04 gives 00 B0 95 0A 04. When it is nonzero, it is Lc and byte 6 is
     * skipped, so 91 00 D6 95 0A 04 00 plus four data bytes gives 00 D6 95 0A 04 plus that data.
     */
    static byte[] answer(byte[] f) {
        if (f[0] == (byte) 0x90) {
            return new byte[] {(byte) 0x90, f[1], 0, 0, 0, (byte) 0x90, 0, 0, 0};
        }
        byte[] apdu = f[5] == 0 ? new byte[] {f[1], f[2], f[3], f[4], f[6]}
                : CardTerminal.concat(Arrays.copyOfRange(f, 1, 6), Arrays.copyOfRange(f, 7, f.length));
        byte[] r = CampusCard.answer(apdu);
        // The status words move to the front: a card answer of 12 34 90 00 becomes 91 00 00 00 00
        // 90 00 12 34 00 00.
        byte[] head = {(byte) 0x91, 0, 0, 0, 0, r[r.length - 2], r[r.length - 1]};
        return CardTerminal.concat(CardTerminal.concat(head, Arrays.copyOf(r, r.length - 2)), new byte[2]);
    }


    /** The bracelet's side of the link: a whole frame written is answered by a notification. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        /**
         * Which characteristic is written does not matter; every value is appended to the shared
         * frame.
         */
        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
            frame = CardTerminal.concat(frame, c.getValue());
            // A power frame is whole at 2 bytes. Otherwise it is whole at 7 bytes when byte 5 is
            // 0, else at 7 plus Lc; for example, Lc 4 needs 11 bytes. Shorter writes wait for the
            // next piece.
            boolean whole = frame[0] == (byte) 0x90 ? frame.length >= 2
                    : frame.length >= 7 && frame.length >= (frame[5] == 0 ? 7 : 7 + (frame[5] & 0xFF));
            if (whole) {
                notify.setValue(answer(frame));
                // Cleared before the callback, so a write made from inside the callback starts a
                // new frame.
                frame = new byte[0];
                getGattCallback().onCharacteristicChanged(gatt, notify);
            }
            // The write is reported as accepted whether or not the frame is whole yet.
            return true;
        }
    }
}
