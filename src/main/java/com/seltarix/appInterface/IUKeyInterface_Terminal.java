package com.seltarix.appInterface;

import android.bluetooth.BluetoothDevice;

/**
 * A card terminal: found by scan, opened by its address, exchanging APDUs (data + status word).
 */
public interface IUKeyInterface_Terminal
{
    BluetoothDevice[] scan(int timeout);

    boolean openWithAddress(String address, int outLen);

    boolean reopen();

    boolean isOpened();

    byte[] exchangeWithData(byte[] apdu, int outLen);

    void close();

    String softwareVersion();
}
