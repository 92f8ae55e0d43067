/*
 * Forwards BLE GATT callbacks for one GattClient into that client's fields and handler messages.
 * It posts what 1 for connection state, what 2 for received values, what 3 for write status and
 * what 6 when service discovery finishes.
 */
package com.seltarix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

final class GattCallback extends BluetoothGattCallback
 {
    private GattClient client;

    GattCallback(GattClient c)
    {
        super();
        client = c;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic characteristic)
    {
        characteristic.getValue();
        client.deliverValue(characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic characteristic, int i)
    {
        // Status 0 is a successful read; a failed read delivers nothing.
        if (i == 0)
            client.deliverValue(characteristic);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic characteristic, int i)
    {
        Log.e(GattClient.logTag, (new StringBuilder("onCharacteristicWrite status =")).append(i).toString());
        client.writeStatus = i;
        client.handler.obtainMessage(3, client.writeStatus, -1).sendToTarget();
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothgatt, int i, int j)
    {
        // Platform state 2 (connected) maps to the client's 0, and platform state 0 (disconnected)
        // maps to its 1. Other states, such as connecting, change nothing.
        if (j == 2)
        {

            client.connectionState = 0;
            client.handler.obtainMessage(1, client.connectionState, -1).sendToTarget();
        } else
        if (j == 0)
        {
            client.connectionState = 1;
            // A disconnect the client did not ask for is finished locally. close then frees the
            // GATT object so the next connect opens a new one.
            if (!client.disconnectRequested)
                client.disconnect();
            client.close();
            client.handler.obtainMessage(1, client.connectionState, -1).sendToTarget();
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt bluetoothgatt, BluetoothGattDescriptor bluetoothgattdescriptor, int i)
    {
        // The flag is set whatever the write status was.
        GattClient.descriptorWritten = true;
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothgatt, int i)
    {
        // This is posted even when discovery failed, because the status argument is not checked.
        client.handler.obtainMessage(6, client.connectionState, -1).sendToTarget();
    }
}
