package com.seltarix.icm.icmlib.asp;

public interface pbocProcessInterface {
	/** Sends a hex APDU to the connected card and returns the hex reply with its status word. */
	String adpuCommand(String hexApdu);
}
