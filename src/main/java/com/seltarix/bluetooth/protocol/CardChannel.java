package com.seltarix.bluetooth.protocol;

import com.seltarix.icm.icmlib.tspdatastructure.TspDataConstant;

import java.util.UUID;

/**
 * A BLE card channel: the GATT services and characteristics of the terminal, in two variants
 * (the second is used when the terminal offers the second notify service); the same terminal that
 * icmlib's BleTsp reaches, so the same values as TspDataConstant's RX (notify) and TX (write) sets.
 */
public interface CardChannel
{
    UUID NOTIFY_SERVICE_UUID = TspDataConstant.UUID_CLIENT_RX_SERVICES_CONFIG;
    UUID NOTIFY_CHAR_UUID = TspDataConstant.UUID_CLIENT_RX_CHARACTERISTIC_CONFIG;
    UUID WRITE_SERVICE_UUID = TspDataConstant.UUID_CLIENT_TX_SERVICES_CONFIG;
    UUID WRITE_CHAR_UUID = TspDataConstant.UUID_CLIENT_TX_CHARACTERISTIC_CONFIG;
    UUID NOTIFY_SERVICE_UUID_2 = TspDataConstant.UUID_CLIENT_RX_SERVICES_CONFIG_CEB;
    UUID NOTIFY_CHAR_UUID_2 = TspDataConstant.UUID_CLIENT_RX_CHARACTERISTIC_CONFIG_CEB;
    UUID WRITE_SERVICE_UUID_2 = TspDataConstant.UUID_CLIENT_TX_SERVICES_CONFIG_CEB;
    UUID WRITE_CHAR_UUID_2 = TspDataConstant.UUID_CLIENT_TX_CHARACTERISTIC_CONFIG_CEB;
}
