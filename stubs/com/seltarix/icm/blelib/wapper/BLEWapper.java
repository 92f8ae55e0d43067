package com.seltarix.icm.blelib.wapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.seltarix.icm.blelib.exception.BLENotBounded;
import com.seltarix.icm.blelib.exception.BLENotEnabledException;
import com.seltarix.icm.blelib.exception.BLENotSupportException;
import com.seltarix.icm.blelib.exception.BLErrCode;
import com.seltarix.icm.blelib.exception.BLException;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the bracelet maker's BLE wrapper SDK (not served by any registry): owns the LE scan
 * and the GATT link on Android's Bluetooth API, broadcasts the com.example.bluetooth.le.ACTION_GATT_*
 * states, writes frames to the bracelet's first writable characteristic and queues what its first
 * notifying characteristic sends. connect returns once the link is up and its services are found
 * (true), or once it fails or CONNECT_TIMEOUT_MS passes (false).
 */
public class BLEWapper {
    public static final String PREFIX = "com.example.bluetooth.le.";
    public static long CONNECT_TIMEOUT_MS = 10000;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BLEWapper instance;
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    public final LinkedBlockingQueue<byte[]> notified = new LinkedBlockingQueue<>();

    public static synchronized BLEWapper getInstence() {
        if (instance == null) instance = new BLEWapper();
        return instance;
    }

    public void init(Context ctx) throws BLENotSupportException, BLENotEnabledException, BLENotBounded {
        context = ctx.getApplicationContext();
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = m == null ? null : m.getAdapter();
        if (adapter == null) throw new BLENotSupportException(BLErrCode.NOT_SUPPORT);
        if (!adapter.isEnabled()) throw new BLENotEnabledException(BLErrCode.NOT_ENABLED);
    }

    private void check() throws BLException {
        if (adapter == null) throw new BLENotBounded(BLErrCode.NOT_BOUNDED);
    }

    public void scan(Handler handler, BluetoothAdapter.LeScanCallback callback) throws BLException {
        check();
        scanCallback = callback;
        if (!adapter.startLeScan(callback)) throw new BLException(BLErrCode.SCAN_FAILED);
    }

    public void stopScan() throws BLException {
        check();
        if (scanCallback != null) adapter.stopLeScan(scanCallback);
        scanCallback = null;
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(PREFIX + action));
    }

    public boolean connect(String mac) {
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return false;
        disconnect();
        send("ACTION_GATT_CONNECTING");
        final CountDownLatch done = new CountDownLatch(1);
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    send("ACTION_GATT_CONNECTED");
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    send(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_GATT_DISCONNECTED" : "ACTION_GATT_CONNECTED_FAILED");
                    done.countDown();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                for (BluetoothGattService s : g.getServices()) {
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        int p = c.getProperties();
                        if (writeChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) writeChar = c;
                        if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            g.setCharacteristicNotification(c, true);
                            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                            if (d != null) {
                                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                g.writeDescriptor(d);
                            }
                        }
                    }
                }
                send("ACTION_GATT_SERVICES_DISCOVERED");
                done.countDown();
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                notified.add(c.getValue());
                send("ACTION_DATA_NOTIFY");
            }
        });
        try {
            done.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (gatt == null || writeChar == null) {
            disconnect();
            return false;
        }
        return true;
    }

    /** Writes one chunk to the bracelet; false when there is no link. */
    public boolean write(byte[] chunk) {
        if (gatt == null || writeChar == null) return false;
        writeChar.setValue(chunk);
        return gatt.writeCharacteristic(writeChar);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        writeChar = null;
        notified.clear();
    }

    public void release() {
        disconnect();
        instance = null;
    }
}
