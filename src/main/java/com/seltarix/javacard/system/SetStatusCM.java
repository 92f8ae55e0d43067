/*
 * Extends the base SET STATUS handling with Card Manager and applet rules. Card Manager state
 * values that the base class rejects are applied here. On the applet path, only bit 0x80 of the
 * target register's state byte is toggled.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class SetStatusCM extends SetStatus {

	public static final short CODE = (short) 0x02F0;

	@Override
	public short processCMCriteria(byte p1) 
		throws ISOException 
	{
		try {
			return super.processCMCriteria(p1);
		} catch(ISOException ex) {
		// Reached only when the base class rejects P1; P1 is then taken as the new Card Manager
		// state, and any value outside the five listed is refused.
		switch(p1) {
		case 1:
		case 7:
		case 15:
		case 127:
		case -1:
			RegistryMgr.getCardManager().setState((short)p1);
			// Entry 9 of the SD's oaINS table is cleared only when the resulting state is 15 and
			// bit 0 of config item 1 is set.
			if (OPSystem.getCardManagerState() == 15
					&& (GSystem.getConfigCard((short) 1) & 1) != 0) {
				GINS.getSD().oaINS[9] = null;
			}
			return 0;
		default:
			GSystem.throwISOExceptionIncorrectP1P2();
			break;
	}
	}
		return 0;
	}

	@Override
	public short processAppletCriteria(byte[] criterionData, byte p1) {
		
		Register rPkg = RegistryMgr.getRegister((short) 4, (short) 1, (short) 27272);
		byte oldState = (byte) rPkg.getState();
		
		if (p1 < 0) {							// high bit of P1 requests a lock
			p1 = (byte) (oldState | 0x80);
		}
		
		// The Card Manager's own entry can never be locked or unlocked. Example: old state 0x07
		// with P1 0x80 becomes 0x87; old state 0x87 with P1 0x00 becomes 0x07; relocking or
		// re-unlocking is refused.
		if (rPkg == RegistryMgr.getCardManager()) {
			GSystem.throwISOExceptionConditionOfUse();
		} else {
			if (oldState < 0) {
				if (p1 < 0) {
					//Try to lock when the applet is locked
					GSystem.throwISOExceptionConditionOfUse();
				} else {
					// unlock the applet
					p1 = (byte) (oldState & 0x7F); //Remove 1000 0000 
				}
			} else if (p1 >= 0) {
				//Try to unlock when the applet is not locked
				GSystem.throwISOExceptionConditionOfUse();
				
			}
			
			((AppletReg) rPkg).setState((short) p1);
			 
		}
		
		return 0;
	}
	
}
