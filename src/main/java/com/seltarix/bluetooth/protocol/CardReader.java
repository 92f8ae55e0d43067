package com.seltarix.bluetooth.protocol;

/** Marks a card reader: DeviceManager, its transports and the terminal facade. */
public interface CardReader
{
}
