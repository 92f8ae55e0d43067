package com.seltarix.icm.icmlib.tspdatastructure;

import android.nfc.Tag;

/** A reader link: type 262144 BLE terminal, 524288 NFC; state 1 idle, 2 connecting, 3 connected. */
public class DEVICE {
	public int iType;
	public boolean bValid;
	public int iState;
	public String strDeviceName;
	public Tag nfctag;
	public int iInUse;
	public int iFlags;
	public int iRevered1;
	public int iCardType;
	public int iScanTimerOut;
	public int iConnectTimerOut;
	public String strSessionKey;
}
