package com.seltarix.icm.nczyxy.util;

/** How a card screen reaches the campus card: an NFC tap, a Bluetooth pay terminal, or neither. */
public enum EnumDeviceType {
    isNFC, isDevice, isNotNFCDevice
}
