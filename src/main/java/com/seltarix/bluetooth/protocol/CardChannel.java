package com.seltarix.bluetooth.protocol;

import java.util.UUID;

/**
 * A BLE card channel: the GATT services and characteristics of the terminal, in two variants
 * (the second is used when the terminal offers the second notify service).
 */
public interface CardChannel
{
    UUID NOTIFY_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHAR_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    UUID WRITE_SERVICE_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHAR_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_SERVICE_UUID_2 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHAR_UUID_2 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    UUID WRITE_SERVICE_UUID_2 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHAR_UUID_2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
