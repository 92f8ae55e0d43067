package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Whether the device has NFC, and whether it is on.
 */
public class NFCUtils {

	public static boolean isNFCSupported(Context context) {
		return NfcAdapter.getDefaultAdapter(context) != null;
	}

	public static boolean isNFCOpen(Context context) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		return adapter != null && adapter.isEnabled();
	}
}
