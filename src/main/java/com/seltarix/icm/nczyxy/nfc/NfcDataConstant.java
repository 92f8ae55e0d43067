package com.seltarix.icm.nczyxy.nfc;

/** Marker of the NFC screens' constants (none is read). */
public interface NfcDataConstant {
}
