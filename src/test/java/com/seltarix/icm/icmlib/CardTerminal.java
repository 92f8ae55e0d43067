/*
 * Plays a CCID-style BLE card reader. start() adds a service to the device's GATT and runs a
 * polling thread. The thread rebuilds each written frame, hands its payload to the card function
 * and sends the answer back as notifications. The interceptor and the thread share the connection
 * through an AtomicReference, so the thread idles until the code under test connects. Callbacks
 * are raised on the terminal thread, not on the main looper.
 */
package com.seltarix.icm.icmlib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The BLE card-reader terminal, played on Robolectric's GATT shadows: one service with a notify and a write
 * characteristic; a CCID-style frame written in pieces (10-byte header, little-endian length at 1..2) is handed
 * to the card, whose answer goes back under an 80 header in 20-byte notifications.
 */
public final class CardTerminal {

    private CardTerminal() {
    }

    /** Serves the device's GATT; card gets each frame's payload and gives the answer. Interrupt the thread to stop. */
    public static Thread start(BluetoothDevice device, UnaryOperator<byte[]> card) {
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(
                TspDataConstant.UUID_CLIENT_RX_CHARACTERISTIC_CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(
                TspDataConstant.UUID_CLIENT_TX_CHARACTERISTIC_CONFIG, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        BluetoothGattService service = new BluetoothGattService(TspDataConstant.UUID_CLIENT_RX_SERVICES_CONFIG, 0);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        // Written by the interceptor on the connecting thread and read by the terminal thread,
        // hence the atomic reference.
        AtomicReference<BluetoothGatt> gatt = new AtomicReference<>();
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            gatt.set(g);
        });
        Thread terminal = new Thread(() -> {
            byte[] last = null;
            byte[] frame = new byte[0];
            while (!Thread.currentThread().isInterrupted()) {
                ShadowBluetoothGatt shadowGatt = gatt.get() == null ? null : shadowOf(gatt.get());
                byte[] written = shadowGatt == null ? null : shadowGatt.getLatestWrittenBytes();
                // The same array as the last one handled means no new write; yield keeps the busy
                // loop from hogging the CPU.
                if (written == null || written == last || written.length == 2) { // 2: the descriptor
                    Thread.yield();
                    continue;
                }
                last = written;
                frame = concat(frame, written);
                // The payload length is little-endian in bytes 1..2; for example, 0A 00 gives 10,
                // so 20 bytes are needed before the frame is handled.
                int len = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
                if (frame.length < 10 + len) {
                    continue;
                }
                // Only the payload after the 10-byte header reaches the card; any bytes past 10 +
                // len are dropped with the frame.
                byte[] answer = card.apply(Arrays.copyOfRange(frame, 10, 10 + len));
                frame = new byte[0];
                // The reply header is 80, then the answer length as a single byte, then eight
                // zeros.
                byte[] reply = concat(new byte[] {(byte) 0x80, (byte) answer.length, 0, 0, 0, 0, 0, 0, 0, 0}, answer);
                // Sent in 20-byte pieces: a 12-byte answer makes a 22-byte reply, notified as 20
                // bytes and then 2.
                for (int i = 0; i < reply.length; i += 20) {
                    rx.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                    shadowGatt.getGattCallback().onCharacteristicChanged(gatt.get(), rx);
                }
            }
        });
        terminal.start();
        return terminal;
    }

    /**
     * Returns a new array holding a's bytes followed by b's; neither input is changed.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
