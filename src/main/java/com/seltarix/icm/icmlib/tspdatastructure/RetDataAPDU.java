package com.seltarix.icm.icmlib.tspdatastructure;

/** The reply of one APDU: data, its length, the status word and the wait in ms. */
public class RetDataAPDU {
	public byte[] retData = new byte[4096];
	public int retDataLen;
	public int SW;
	public int timer_ms;
}
